/*
 * A null-safe check: null and zero-length strings count as empty, while whitespace does not.
 */
package com.huawei.m2m.edge.daemon.util;

public class StringUtil {
    private StringUtil() {
    }

    public static boolean isNotEmpty(String str) {
        return str != null && !str.isEmpty();
    }
}
