/*
 * Has one abstract method, so a lambda can receive each connection status.
 */
package com.taldenex.sdk.iot.module;

import com.taldenex.sdk.iot.module.transport.ConnectionStatus;

public interface ConnectionStatusChangeCallback {
    void onConnectionStatusChanged(ConnectionStatus connectionStatus);
}
