/*
 * A single hub link that IotTransport builds, registers itself on as listener, and then opens with
 * a topic list. Messages are sent either without waiting or by waiting up to a timeout, and
 * getConnectionId is checked against the id given on a loss so that losses of replaced links are
 * ignored.
 */
package com.taldenex.sdk.iot.module.transport;

import com.taldenex.sdk.iot.module.exception.TransportException;

import java.util.List;

/**
 * One connection to the hub, subscribed to the given topics when opened.
 */
public interface IotConnection {
    void setListener(IotListener listener);

    void open(List<String> topics) throws TransportException;

    void close() throws TransportException;

    void sendMessage(InnerMessage message) throws TransportException;

    void sendSyncMessage(InnerMessage message, long timeout) throws TransportException;

    String getConnectionId();
}
