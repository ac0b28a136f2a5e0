/*
 * The JSON keys are device_id, name and product_id; Jackson maps the two snake_case ones through
 * the annotated fields. Used inside the device lists of add and delete events.
 */
package com.taldenex.sdk.iot.module.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A sub-device, as added, deleted and synced.
 */
public class DeviceInfo {
    @JsonProperty("device_id")
    private String deviceId;
    private String name;
    @JsonProperty("product_id")
    private String productId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
