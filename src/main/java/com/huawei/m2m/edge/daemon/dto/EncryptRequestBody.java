/*
 * Sent as JSON with the key plain_text; Example sets it to the text it wants encrypted.
 */
package com.huawei.m2m.edge.daemon.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Plain text for the daemon to encrypt.
 */
public class EncryptRequestBody {
    @JsonProperty("plain_text")
    private String plainText;

    public String getPlainText() {
        return plainText;
    }

    public void setPlainText(String plainText) {
        this.plainText = plainText;
    }
}
