/*
 * Holds one service event under the snake_case keys service_id, event_id, event_type and
 * event_time, plus paras. InnerServiceClient routes incoming events by serviceId, and
 * sendServiceEvent wraps an outgoing one in an Event. eventTime is kept as a plain string, so no
 * format is checked here.
 */
package com.taldenex.sdk.iot.module.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One event of a service; paras is the event's own DTO going up, and a JSON tree coming down.
 */
public class ServiceEvent {
    @JsonProperty("service_id")
    private String serviceId;
    @JsonProperty("event_id")
    private String eventId;
    @JsonProperty("event_type")
    private String eventType;
    @JsonProperty("event_time")
    private String eventTime;
    /**
     * Untyped, so Jackson writes whatever object is set, and the receiver decides how to read it
     * from the service id and event type.
     */
    private Object paras;

    /**
     * A no-argument constructor for Jackson decoding.
     */
    public ServiceEvent() {
    }

    public ServiceEvent(String serviceId, String eventId, String eventType, String eventTime, Object paras) {
        this.serviceId = serviceId;
        this.eventId = eventId;
        this.eventType = eventType;
        this.eventTime = eventTime;
        this.paras = paras;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getEventTime() {
        return eventTime;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public Object getParas() {
        return paras;
    }

    public void setParas(Object paras) {
        this.paras = paras;
    }
}
