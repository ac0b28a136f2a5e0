/*
 * Declares two certificate listing calls, each taking an authorization string, and hands out one
 * shared CertImpl through getInstance.
 */
package com.huawei.m2m.edge.daemon.service;

import com.huawei.m2m.edge.daemon.client.DaemonHttpException;
import com.huawei.m2m.edge.daemon.dto.ModuleTrustCerts;
import com.huawei.m2m.edge.daemon.dto.NodeCerts;
import com.huawei.m2m.edge.daemon.service.impl.CertImpl;

public interface Cert {
    static Cert getInstance() {
        return StaticSingletonHolder.INSTANCE;
    }

    /**
     * list All type Node certs
     */
    NodeCerts listNodeCerts(String authorization) throws DaemonHttpException;

    /**
     * list all type Node trust certs
     */
    ModuleTrustCerts listNodeTrustCerts(String authorization) throws DaemonHttpException;

    /**
     * single instance
     */
    class StaticSingletonHolder {
        /**
         * Created on the first getInstance call, since the nested holder is initialized only when
         * first used. Being declared inside an interface, the holder class is implicitly public
         * and static.
         */
        private static final Cert INSTANCE = new CertImpl();
    }
}
