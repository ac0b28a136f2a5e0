/*
 * Declares two calls that both return a BindResponseBody and exposes a shared implementation
 * through getInstance.
 */
package com.huawei.m2m.edge.daemon.service;

import com.huawei.m2m.edge.daemon.client.DaemonHttpException;
import com.huawei.m2m.edge.daemon.dto.BindResponseBody;
import com.huawei.m2m.edge.daemon.service.impl.TokenImpl;

/**
 * getInstance always returns one TokenImpl. bind takes no authorization, unlike sign.
 */
public interface Token {
    static Token getInstance() {
        return StaticSingletonHolder.INSTANCE;
    }

    BindResponseBody bind() throws DaemonHttpException;

    BindResponseBody sign(String authorization) throws DaemonHttpException;

    class StaticSingletonHolder {
        /**
         * Created lazily, on the first getInstance call.
         */
        private static final Token INSTANCE = new TokenImpl();
    }
}
