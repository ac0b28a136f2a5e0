/*
 * A primitive boolean exposed through isResult under the key result; a reply without that key
 * reads as false.
 */
package com.huawei.m2m.edge.daemon.dto;

/**
 * Whether the signature matches the data.
 */
public class VerifyResponseBody {
    private boolean result;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
