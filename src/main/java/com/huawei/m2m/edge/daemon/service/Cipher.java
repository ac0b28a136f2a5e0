/*
 * Declares encrypt and decrypt. Each sends an authorization string and a request body and returns
 * a response body, and getInstance exposes one shared CipherImpl.
 */
package com.huawei.m2m.edge.daemon.service;

import com.huawei.m2m.edge.daemon.client.DaemonHttpException;
import com.huawei.m2m.edge.daemon.dto.DecryptRequestBody;
import com.huawei.m2m.edge.daemon.dto.DecryptResponseBody;
import com.huawei.m2m.edge.daemon.dto.EncryptRequestBody;
import com.huawei.m2m.edge.daemon.dto.EncryptResponseBody;
import com.huawei.m2m.edge.daemon.service.impl.CipherImpl;

public interface Cipher {
    static Cipher getInstance() {
        return StaticSingletonHolder.INSTANCE;
    }

    EncryptResponseBody encrypt(String authorization, EncryptRequestBody reqBody) throws DaemonHttpException;

    DecryptResponseBody decrypt(String authorization, DecryptRequestBody reqBody) throws DaemonHttpException;

    class StaticSingletonHolder {
        /**
         * Built lazily when getInstance first touches the holder, so all callers share this one
         * instance.
         */
        private static final Cipher INSTANCE = new CipherImpl();
    }
}
