/*
 * Wraps service events for one device under the keys device_id and services. The no-argument
 * constructor lets Jackson decode events/down payloads. The two-argument constructor starts a new
 * mutable list holding one event, as sendServiceEvent uses.
 */
package com.taldenex.sdk.iot.module.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Service events of one device.
 */
public class Event {
    @JsonProperty("device_id")
    private String deviceId;
    private List<ServiceEvent> services;

    public Event() {
    }

    public Event(String deviceId, ServiceEvent serviceEvent) {
        this.deviceId = deviceId;
        this.services = new ArrayList<>();
        this.services.add(serviceEvent);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public List<ServiceEvent> getServices() {
        return services;
    }

    public void setServices(List<ServiceEvent> services) {
        this.services = services;
    }
}
