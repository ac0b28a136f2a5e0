/*
 * Both fields use their own names as JSON keys, so the request carries data and signature side by
 * side.
 */
package com.huawei.m2m.edge.daemon.dto;

/**
 * Data and the signature to check against it.
 */
public class VerifyRequestBody {
    private String data;
    private String signature;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
