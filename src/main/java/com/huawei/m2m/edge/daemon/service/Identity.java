/*
 * Declares four calls, each taking an authorization string, with verify and digest also taking a
 * request body. getInstance returns one shared IdentityImpl, and failures surface as
 * DaemonHttpException.
 */
package com.huawei.m2m.edge.daemon.service;

import com.huawei.m2m.edge.daemon.client.DaemonHttpException;
import com.huawei.m2m.edge.daemon.dto.CloudTokenRespBody;
import com.huawei.m2m.edge.daemon.dto.DeviceSignRespBody;
import com.huawei.m2m.edge.daemon.dto.DigestRequestBody;
import com.huawei.m2m.edge.daemon.dto.DigestResponseBody;
import com.huawei.m2m.edge.daemon.dto.VerifyRequestBody;
import com.huawei.m2m.edge.daemon.dto.VerifyResponseBody;
import com.huawei.m2m.edge.daemon.service.impl.IdentityImpl;

public interface Identity {
    static Identity getInstance() {
        return StaticSingletonHolder.INSTANCE;
    }

    CloudTokenRespBody cloudToken(String authorization) throws DaemonHttpException;

    VerifyResponseBody verify(String authorization, VerifyRequestBody reqBody) throws DaemonHttpException;

    DigestResponseBody digest(String authorization, DigestRequestBody reqBody) throws DaemonHttpException;

    DeviceSignRespBody deviceSign(String authorization) throws DaemonHttpException;

    class StaticSingletonHolder {
        /**
         * The holder class is initialized on first use, so the instance is created once, on the
         * first getInstance call, under the JVM's class-initialization guarantee.
         */
        private static final Identity INSTANCE = new IdentityImpl();
    }
}
