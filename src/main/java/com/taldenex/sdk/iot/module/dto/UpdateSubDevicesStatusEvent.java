/*
 * Lists status changes of sub-devices, each a device id and a status string, mapped by Jackson
 * under device_statuses and device_id.
 */
package com.taldenex.sdk.iot.module.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * New statuses (such as ONLINE, OFFLINE) of sub-devices.
 */
public class UpdateSubDevicesStatusEvent {
    @JsonProperty("device_statuses")
    private List<DeviceStatus> deviceStatuses;

    public List<DeviceStatus> getDeviceStatuses() {
        return deviceStatuses;
    }

    public void setDeviceStatuses(List<DeviceStatus> deviceStatuses) {
        this.deviceStatuses = deviceStatuses;
    }

    /**
     * Static, so Jackson can build entries without an outer instance.
     */
    public static class DeviceStatus {
        @JsonProperty("device_id")
        private String deviceId;
        /**
         * A free string with no check on its value; the tests send ONLINE.
         */
        private String status;

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
