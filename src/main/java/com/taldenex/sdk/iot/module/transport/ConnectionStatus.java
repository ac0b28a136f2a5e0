/*
 * The two states IotTransport reports to its status callback on open, on loss and after a
 * reconnect.
 */
package com.taldenex.sdk.iot.module.transport;

public enum ConnectionStatus {
    CONNECTED, DISCONNECTED
}
