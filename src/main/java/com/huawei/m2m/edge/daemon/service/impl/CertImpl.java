/*
 * Fetches this module's certificates from the daemon through the shared DaemonHttpClient. One GET
 * returns the node certificates and another returns the trusted certificates, each mapped onto its
 * response class. Both send the caller's authorization value as the only header. The module id
 * comes from the module_id environment variable, read once when the class loads.
 */
package com.huawei.m2m.edge.daemon.service.impl;

import com.huawei.m2m.edge.daemon.client.DaemonHttpClient;
import com.huawei.m2m.edge.daemon.client.DaemonHttpException;
import com.huawei.m2m.edge.daemon.dto.ModuleTrustCerts;
import com.huawei.m2m.edge.daemon.dto.NodeCerts;
import com.huawei.m2m.edge.daemon.service.Cert;

import java.util.HashMap;
import java.util.Map;

/**
 * 模块证书接口定义
 */
public class CertImpl implements Cert {
    private static final String MODULE_ID = System.getenv("module_id");
    private final DaemonHttpClient httpClient = DaemonHttpClient.getInstance();

    @Override
    public NodeCerts listNodeCerts(String authorization) throws DaemonHttpException {
        // The module id is placed in the path, so module id m1 gives /v2/modules/m1/certs.
        String certsUrl = String.format("/v2/modules/%s/certs", MODULE_ID);
        Map<String, String> headerMap = new HashMap<>(1);
        headerMap.put("Authorization", authorization);
        return httpClient.getJson(certsUrl, headerMap, NodeCerts.class);
    }

    @Override
    public ModuleTrustCerts listNodeTrustCerts(String authorization) throws DaemonHttpException {
        String trustCertsUrl = String.format("/v2/modules/%s/trust-certs", MODULE_ID);
        Map<String, String> headerMap = new HashMap<>(1);
        headerMap.put("Authorization", authorization);
        return httpClient.getJson(trustCertsUrl, headerMap, ModuleTrustCerts.class);
    }
}
