/*
 * Has one abstract method, so a lambda taking path and payload fits.
 */
package com.taldenex.sdk.iot.module;

public interface CustomizedMessageCallback {
    /**
     * @param path the topic below customized/inputs/, such as "x/y"
     */
    void onCustomizedMessage(String path, String payload);
}
