/*
 * Carries the device and service ids of a shadow request; Jackson writes them as device_id and
 * service_id, so renaming the Java fields leaves the JSON unchanged.
 */
package com.taldenex.sdk.iot.module.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Request for the shadow of a device's service.
 */
public class ShadowGet {
    @JsonProperty("device_id")
    private String deviceId;
    @JsonProperty("service_id")
    private String serviceId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }
}
