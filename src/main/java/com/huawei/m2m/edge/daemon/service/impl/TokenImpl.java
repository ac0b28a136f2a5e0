/*
 * Gets tokens from the daemon. bind POSTs the module's verify code to obtain a first token with
 * its expiry. sign sends an existing token as the Authorization header and receives a renewed one
 * in the same BindResponseBody shape. These are the two calls InitSDK and AutoRefreshToken make
 * through the Token interface, and both read the module id and verify code from environment
 * variables at class load.
 */
package com.huawei.m2m.edge.daemon.service.impl;

import com.huawei.m2m.edge.daemon.client.DaemonHttpClient;
import com.huawei.m2m.edge.daemon.client.DaemonHttpException;
import com.huawei.m2m.edge.daemon.dto.BindRequestBody;
import com.huawei.m2m.edge.daemon.dto.BindResponseBody;
import com.huawei.m2m.edge.daemon.service.Token;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * token自动绑定的接口
 */
public class TokenImpl implements Token {
    private static final Logger log = LoggerFactory.getLogger(TokenImpl.class);
    private static final String MODULE_ID = System.getenv("module_id");
    private static final String VERIFY_CODE = System.getenv("daemon_verify_code");

    private final DaemonHttpClient httpClient = DaemonHttpClient.getInstance();

    @Override
    public BindResponseBody bind() throws DaemonHttpException {
        log.info("start bind to daemon.");
        String bindUrl = String.format("/v2/modules/%s/bind", MODULE_ID);
        BindRequestBody bindRequestBody = new BindRequestBody();
        bindRequestBody.setVerifyCode(VERIFY_CODE);

        // No headers are passed because no token exists yet at bind time; the verify code in the
        // body is what the daemon receives instead.
        return httpClient.postJson(bindUrl, bindRequestBody, null, BindResponseBody.class);
    }

    @Override
    public BindResponseBody sign(String authorization) throws DaemonHttpException {
        log.info("start sign to daemon.");
        String signUrl = String.format("/v2/modules/%s/sign", MODULE_ID);
        Map<String, String> headerMap = new HashMap<>(1);
        headerMap.put("Authorization", authorization);
        return httpClient.getJson(signUrl, headerMap, BindResponseBody.class);
    }
}
