/*
 * desired holds arbitrary key-value settings decoded into a map. version is a boxed Long that
 * stays null when absent.
 */
package com.taldenex.sdk.iot.module.dto;

import java.util.Map;

/**
 * The desired state of the module and its version.
 */
public class ModuleShadow {
    private Map<String, Object> desired;
    private Long version;

    public Map<String, Object> getDesired() {
        return desired;
    }

    public void setDesired(Map<String, Object> desired) {
        this.desired = desired;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }
}
