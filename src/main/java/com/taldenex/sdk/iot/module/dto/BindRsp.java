/*
 * Decoded by BaseClient.bind from the hub's reply, with crypt_key mapped onto cryptKey.
 * ModuleSecret stores the whole object and hands out both values.
 */
package com.taldenex.sdk.iot.module.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The hub's reply to a bind: the module secret and its crypt key.
 */
public class BindRsp {
    private String secret;
    @JsonProperty("crypt_key")
    private String cryptKey;

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getCryptKey() {
        return cryptKey;
    }

    public void setCryptKey(String cryptKey) {
        this.cryptKey = cryptKey;
    }
}
