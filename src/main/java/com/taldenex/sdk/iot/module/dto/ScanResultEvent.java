/*
 * Reports scan findings under the keys module_id, protocol and results. results is a list of
 * free-form maps whose keys this class does not fix.
 */
package com.taldenex.sdk.iot.module.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

/**
 * The devices found by a scan.
 */
public class ScanResultEvent {
    @JsonProperty("module_id")
    private String moduleId;
    private String protocol;
    private List<Map<String, Object>> results;

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public List<Map<String, Object>> getResults() {
        return results;
    }

    public void setResults(List<Map<String, Object>> results) {
        this.results = results;
    }
}
