/*
 * With no annotations, the JSON keys are the field names timestamp and signature. Both can be
 * null, the timestamp being a boxed Long.
 */
package com.huawei.m2m.edge.daemon.dto;

/**
 * The device's signature of a timestamp (epoch milliseconds).
 */
public class DeviceSignRespBody {
    private Long timestamp;
    private String signature;

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
