/*
 * Wraps the DeviceInfo list of the module's sub-devices; the tests see it sent up as the paras of
 * a sub_device_sync_request service event.
 */
package com.taldenex.sdk.iot.module.dto;

import java.util.List;

/**
 * The sub-devices the module has, to sync with the hub.
 */
public class SyncSubDevicesEvent {
    private List<DeviceInfo> devices;

    public List<DeviceInfo> getDevices() {
        return devices;
    }

    public void setDevices(List<DeviceInfo> devices) {
        this.devices = devices;
    }
}
