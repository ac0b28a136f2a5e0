/*
 * Jackson reads cipher_text into cipherText, which Example copies into a DecryptRequestBody.
 */
package com.huawei.m2m.edge.daemon.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Cipher text made by the daemon.
 */
public class EncryptResponseBody {
    @JsonProperty("cipher_text")
    private String cipherText;

    public String getCipherText() {
        return cipherText;
    }

    public void setCipherText(String cipherText) {
        this.cipherText = cipherText;
    }
}
