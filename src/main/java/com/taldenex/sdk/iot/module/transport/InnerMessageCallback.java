/*
 * Handler for messages whose topic matches a registered filter; IotTransport logs and drops
 * whatever it throws.
 */
package com.taldenex.sdk.iot.module.transport;

import com.taldenex.sdk.iot.module.exception.JsonException;

public interface InnerMessageCallback {
    void onMessageReceived(InnerMessage message) throws JsonException;
}
