/*
 * Pairs a device_id with a content map that Jackson writes as a nested JSON object, with keys and
 * values as they are.
 */
package com.taldenex.sdk.iot.module.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * A message of a device, sent up as it is.
 */
public class Message {
    @JsonProperty("device_id")
    private String deviceId;
    private Map<String, Object> content;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Map<String, Object> getContent() {
        return content;
    }

    public void setContent(Map<String, Object> content) {
        this.content = content;
    }
}
