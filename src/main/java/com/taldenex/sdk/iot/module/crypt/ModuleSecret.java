/*
 * Holds one verify code and the bind reply it produced, shared by the whole process through a
 * lazily created singleton. The methods are synchronized so that the code and the reply are always
 * read and replaced as a pair.
 */
package com.taldenex.sdk.iot.module.crypt;

import com.taldenex.sdk.iot.module.dto.BindRsp;
import com.taldenex.sdk.iot.module.exception.CryptException;

import java.util.Objects;

/**
 * Process-wide store of the secret that the hub gave for a verify code.
 */
public class ModuleSecret {
    private String verifyCode;

    private BindRsp bindRsp;

    public static ModuleSecret getInstance() {
        return StaticSingletonHolder.INSTANCE;
    }

    public synchronized void save(String verifyCode, BindRsp bindRsp) {
        this.verifyCode = verifyCode;
        this.bindRsp = bindRsp;
    }

    /**
     * Returns false when nothing is saved or the stored code differs; Objects.equals makes two
     * null codes match.
     */
    public synchronized boolean secretExist(String verifyCode) {
        return bindRsp != null && Objects.equals(this.verifyCode, verifyCode);
    }

    public synchronized String getSecret() throws CryptException {
        return stored().getSecret();
    }

    public synchronized String getCryptKey() throws CryptException {
        return stored().getCryptKey();
    }

    /**
     * Reading before any save throws CryptException instead of returning null.
     */
    private BindRsp stored() throws CryptException {
        if (bindRsp == null) {
            throw new CryptException("No secret stored, bind first");
        }
        return bindRsp;
    }

    private static class StaticSingletonHolder {
        private static final ModuleSecret INSTANCE = new ModuleSecret();
    }
}
