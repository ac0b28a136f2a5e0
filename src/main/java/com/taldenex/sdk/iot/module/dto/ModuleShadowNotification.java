/*
 * Pairs module_id with a nested ModuleShadow, giving the desired map and the version for that
 * module.
 */
package com.taldenex.sdk.iot.module.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A change of the module's shadow.
 */
public class ModuleShadowNotification {
    @JsonProperty("module_id")
    private String moduleId;
    private ModuleShadow shadow;

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public ModuleShadow getShadow() {
        return shadow;
    }

    public void setShadow(ModuleShadow shadow) {
        this.shadow = shadow;
    }
}
