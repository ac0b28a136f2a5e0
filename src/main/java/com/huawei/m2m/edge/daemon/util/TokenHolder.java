/*
 * Shares the daemon token and its expiry through static volatile fields, so a value set on one
 * thread is seen by later reads on other threads.
 */
package com.huawei.m2m.edge.daemon.util;

import java.util.Optional;

/**
 * Process-wide holder of the daemon token and its expiry (epoch milliseconds).
 */
public class TokenHolder {
    private static volatile String token;

    private static volatile Long expiresAt;

    private TokenHolder() {
    }

    /**
     * Empty until setToken is called with a non-null value.
     */
    public static Optional<String> getToken() {
        return Optional.ofNullable(token);
    }

    public static void setToken(String token) {
        TokenHolder.token = token;
    }

    public static Optional<Long> getExpiresAt() {
        return Optional.ofNullable(expiresAt);
    }

    public static void setExpiresAt(Long expiresAt) {
        TokenHolder.expiresAt = expiresAt;
    }
}
