/*
 * Carries one field, serialized under the snake_case key cipher_text, as the decrypt request;
 * Example fills it from an encrypt reply.
 */
package com.huawei.m2m.edge.daemon.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Cipher text for the daemon to decrypt.
 */
public class DecryptRequestBody {
    @JsonProperty("cipher_text")
    private String cipherText;

    public String getCipherText() {
        return cipherText;
    }

    public void setCipherText(String cipherText) {
        this.cipherText = cipherText;
    }
}
