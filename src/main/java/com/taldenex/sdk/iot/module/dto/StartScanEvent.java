/*
 * Holds a scan request from the hub: a protocol name plus free-form settings.
 */
package com.taldenex.sdk.iot.module.dto;

import java.util.Map;

/**
 * The hub asks to scan for devices of a protocol.
 */
public class StartScanEvent {
    private String protocol;
    /**
     * Jackson fills this with plain values such as nested maps and Integer numbers, so readers
     * must cast; the tests see {port=1}.
     */
    private Map<String, Object> settings;

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public Map<String, Object> getSettings() {
        return settings;
    }

    public void setSettings(Map<String, Object> settings) {
        this.settings = settings;
    }
}
