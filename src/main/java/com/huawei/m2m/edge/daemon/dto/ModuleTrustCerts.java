/*
 * Jackson maps the trust_certs array onto a list with one PEM string per certificate; the list is
 * null when the key is missing.
 */
package com.huawei.m2m.edge.daemon.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The trust (CA) certificates of the node, in PEM.
 */
public class ModuleTrustCerts {
    @JsonProperty("trust_certs")
    private List<String> trustCerts;

    public List<String> getTrustCerts() {
        return trustCerts;
    }

    public void setTrustCerts(List<String> trustCerts) {
        this.trustCerts = trustCerts;
    }
}
