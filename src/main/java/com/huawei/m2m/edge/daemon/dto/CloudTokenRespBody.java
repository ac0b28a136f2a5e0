/*
 * token keeps its field name as its JSON key, and expires_at is mapped onto expiresAt. Being a
 * boxed Long, the expiry is null when the reply omits it.
 */
package com.huawei.m2m.edge.daemon.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Token for the cloud and its expiry in epoch milliseconds.
 */
public class CloudTokenRespBody {
    private String token;
    @JsonProperty("expires_at")
    private Long expiresAt;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Long getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(Long expiresAt) {
        this.expiresAt = expiresAt;
    }
}
