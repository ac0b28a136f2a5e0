/*
 * Holds one certificate entry from a daemon JSON response: the certificate text, its expiry and
 * its private key, all as plain strings.
 */
package com.huawei.m2m.edge.daemon.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

public class NodeCert{
    private String certificate;
    /**
     * Jackson maps the snake_case keys expires_at and private_key onto these fields, while
     * certificate binds by its own field name.
     */
    @JsonProperty("expires_at")
    private String expiresAt;
    @JsonProperty("private_key")
    private String privateKey;

    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public String getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(String expiresAt) {
        this.expiresAt = expiresAt;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }
}
