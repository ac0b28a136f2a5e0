/*
 * Jackson fills devices and version by their field names. Each entry uses DeviceInfo's snake_case
 * keys, and a missing version stays null.
 */
package com.taldenex.sdk.iot.module.dto;

import java.util.List;

/**
 * Sub-devices deleted by the hub, with the version of the list.
 */
public class DeleteSubDevicesEvent {
    private List<DeviceInfo> devices;
    private Long version;

    public List<DeviceInfo> getDevices() {
        return devices;
    }

    public void setDevices(List<DeviceInfo> devices) {
        this.devices = devices;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }
}
