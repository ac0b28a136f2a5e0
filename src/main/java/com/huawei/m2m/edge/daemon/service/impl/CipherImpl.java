/*
 * Encrypts and decrypts data through the daemon. Each method POSTs the given request body as JSON
 * to a path scoped to this module and parses the JSON reply into the matching response type. The
 * caller supplies the value sent as the Authorization header. The module id is read from the
 * module_id environment variable when the class loads.
 */
package com.huawei.m2m.edge.daemon.service.impl;

import com.huawei.m2m.edge.daemon.client.DaemonHttpClient;
import com.huawei.m2m.edge.daemon.client.DaemonHttpException;
import com.huawei.m2m.edge.daemon.dto.DecryptRequestBody;
import com.huawei.m2m.edge.daemon.dto.DecryptResponseBody;
import com.huawei.m2m.edge.daemon.dto.EncryptRequestBody;
import com.huawei.m2m.edge.daemon.dto.EncryptResponseBody;
import com.huawei.m2m.edge.daemon.service.Cipher;

import java.util.HashMap;
import java.util.Map;

/**
 * 加密解密接口定义
 */
public class CipherImpl implements Cipher {
    /**
     * Read once per class load, so later changes to the environment are not seen; if the variable
     * is unset, String.format writes the text null into each path.
     */
    private static final String MODULE_ID = System.getenv("module_id");
    private final DaemonHttpClient httpClient = DaemonHttpClient.getInstance();

    @Override
    public EncryptResponseBody encrypt(String authorization, EncryptRequestBody encryptRequestBody)
            throws DaemonHttpException {
        String encryptUrl = String.format("/v2/modules/%s/encrypt", MODULE_ID);
        Map<String, String> headerMap = new HashMap<>(1);
        headerMap.put("Authorization", authorization);
        return httpClient.postJson(encryptUrl, encryptRequestBody, headerMap, EncryptResponseBody.class);
    }

    @Override
    public DecryptResponseBody decrypt(String authorization, DecryptRequestBody decryptRequestBody)
            throws DaemonHttpException {
        String decryptUrl = String.format("/v2/modules/%s/decrypt", MODULE_ID);
        Map<String, String> headerMap = new HashMap<>(1);
        headerMap.put("Authorization", authorization);
        return httpClient.postJson(decryptUrl, decryptRequestBody, headerMap, DecryptResponseBody.class);
    }
}
