/*
 * Serialized with the single key data, taken from the field and getter names.
 */
package com.huawei.m2m.edge.daemon.dto;

/**
 * Data for the daemon to digest with its key.
 */
public class DigestRequestBody {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
