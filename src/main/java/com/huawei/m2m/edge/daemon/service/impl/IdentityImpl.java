/*
 * Wraps the daemon's identity calls: a cloud token, verification, a digest and a device signature.
 * Each method builds a one-entry header map holding the caller's authorization and sends it
 * through the shared DaemonHttpClient. Calls without a body use GET, and calls with a request body
 * POST it as JSON. Each reply is parsed into its response class, and failures reach the caller as
 * DaemonHttpException.
 */
package com.huawei.m2m.edge.daemon.service.impl;

import com.huawei.m2m.edge.daemon.client.DaemonHttpClient;
import com.huawei.m2m.edge.daemon.client.DaemonHttpException;
import com.huawei.m2m.edge.daemon.dto.CloudTokenRespBody;
import com.huawei.m2m.edge.daemon.dto.DeviceSignRespBody;
import com.huawei.m2m.edge.daemon.dto.DigestRequestBody;
import com.huawei.m2m.edge.daemon.dto.DigestResponseBody;
import com.huawei.m2m.edge.daemon.dto.VerifyRequestBody;
import com.huawei.m2m.edge.daemon.dto.VerifyResponseBody;
import com.huawei.m2m.edge.daemon.service.Identity;

import java.util.HashMap;
import java.util.Map;

/**
 * 数字签名和摘要和本体token的接口定义
 */
public class IdentityImpl implements Identity {
    /**
     * Taken from the module_id environment variable at class load and used in every path here
     * except the device signature path.
     */
    private static final String MODULE_ID = System.getenv("module_id");
    private final DaemonHttpClient httpClient = DaemonHttpClient.getInstance();

    @Override
    public CloudTokenRespBody cloudToken(String authorization) throws DaemonHttpException {
        String cloudTokenUrl = String.format("/v2/modules/%s/cloud-token", MODULE_ID);
        Map<String, String> headerMap = new HashMap<>(1);
        headerMap.put("Authorization", authorization);
        return httpClient.getJson(cloudTokenUrl, headerMap, CloudTokenRespBody.class);
    }

    @Override
    public VerifyResponseBody verify(String authorization, VerifyRequestBody verifyRequestBody)
            throws DaemonHttpException {
        String verifyUrl = String.format("/v2/modules/%s/verify", MODULE_ID);
        Map<String, String> headerMap = new HashMap<>(1);
        headerMap.put("Authorization", authorization);
        return httpClient.postJson(verifyUrl, verifyRequestBody, headerMap, VerifyResponseBody.class);
    }

    @Override
    public DigestResponseBody digest(String authorization, DigestRequestBody digestRequestBody)
            throws DaemonHttpException {
        String digestUrl = String.format("/v2/modules/%s/digest", MODULE_ID);
        Map<String, String> headerMap = new HashMap<>(1);
        headerMap.put("Authorization", authorization);
        return httpClient.postJson(digestUrl, digestRequestBody, headerMap, DigestResponseBody.class);
    }

    @Override
    public DeviceSignRespBody deviceSign(String authorization) throws DaemonHttpException {
        Map<String, String> headerMap = new HashMap<>(1);
        headerMap.put("Authorization", authorization);
        // Unlike the other calls, this path carries no module id, so it does not depend on
        // module_id being set.
        return httpClient.getJson("/v2/device/sign", headerMap, DeviceSignRespBody.class);
    }
}
