/*
 * Report body listing sub-device property values; each DeviceProperties entry pairs one device and
 * service with a map of property names to values, written through Jackson with snake_case ids.
 */
package com.taldenex.sdk.iot.module.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

/**
 * Property values of sub-devices, one entry per device service.
 */
public class SubDevicesPropsReport {
    /**
     * One device with several services takes several entries; the list is stored as given.
     */
    private List<DeviceProperties> devices;

    public List<DeviceProperties> getDevices() {
        return devices;
    }

    public void setDevices(List<DeviceProperties> devices) {
        this.devices = devices;
    }

    public static class DeviceProperties {
        @JsonProperty("device_id")
        private String deviceId;
        @JsonProperty("service_id")
        private String serviceId;
        /**
         * Property name to value; with no annotation it keeps the JSON name properties.
         */
        private Map<String, Object> properties;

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

        public Map<String, Object> getProperties() {
            return properties;
        }

        public void setProperties(Map<String, Object> properties) {
            this.properties = properties;
        }
    }
}
