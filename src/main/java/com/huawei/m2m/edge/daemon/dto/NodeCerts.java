/*
 * Wraps the certs JSON array as a list of NodeCert; a missing array leaves the list null.
 */
package com.huawei.m2m.edge.daemon.dto;

import java.util.List;

public class NodeCerts {
    List<NodeCert> certs;

    public List<NodeCert> getCerts() {
        return certs;
    }

    public void setCerts(List<NodeCert> certs) {
        this.certs = certs;
    }
}
