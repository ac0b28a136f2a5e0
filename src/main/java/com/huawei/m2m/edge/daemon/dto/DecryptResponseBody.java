/*
 * Jackson reads plain_text into plainText; the field stays null when the reply lacks that key.
 */
package com.huawei.m2m.edge.daemon.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Plain text given back by the daemon.
 */
public class DecryptResponseBody {
    @JsonProperty("plain_text")
    private String plainText;

    public String getPlainText() {
        return plainText;
    }

    public void setPlainText(String plainText) {
        this.plainText = plainText;
    }
}
