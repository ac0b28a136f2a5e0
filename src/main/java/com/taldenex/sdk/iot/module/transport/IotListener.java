/*
 * Implemented by IotTransport; the connection id passed on a loss lets the listener ignore losses
 * of connections it has already replaced.
 */
package com.taldenex.sdk.iot.module.transport;

import com.taldenex.sdk.iot.module.exception.TransportException;

/**
 * Told by a connection of what arrives on it and of its loss.
 */
public interface IotListener {
    void onConnectionLost(String connectionId, TransportException cause);

    void onMessageReceived(InnerMessage message);
}
