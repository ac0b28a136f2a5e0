/*
 * Read from JSON under the key signature; null when the reply omits it.
 */
package com.huawei.m2m.edge.daemon.dto;

/**
 * The keyed digest (signature) of the data.
 */
public class DigestResponseBody {
    private String signature;

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
