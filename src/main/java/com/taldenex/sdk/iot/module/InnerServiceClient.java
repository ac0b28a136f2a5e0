/*
 * Builds the module's topic names from its id and routes downstream service events. The
 * constructor subscribes to the events/down topic and installs a handler that decodes each payload
 * as an Event. For every service event in that payload, the handler calls the callback registered
 * under its service id. Upstream, a single service event is wrapped in an Event for the configured
 * device id and sent to events/up.
 */
package com.taldenex.sdk.iot.module;

import com.taldenex.sdk.iot.module.dto.Event;
import com.taldenex.sdk.iot.module.dto.ServiceEvent;
import com.taldenex.sdk.iot.module.exception.GeneraException;
import com.taldenex.sdk.iot.module.exception.JsonException;
import com.taldenex.sdk.iot.utils.JsonUtil;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adds the service events and the device topics to the module client. Events arriving on
 * events/down are handed to the callback of their service id.
 */
class InnerServiceClient extends InnerClient {
    private static final Logger LOG = LoggerFactory.getLogger(InnerServiceClient.class);

    private static final String MESSAGE_UP = "/modules/%s/messages/up";

    private static final String EVENT_UP = "/modules/%s/events/up";

    private static final String EVENT_DOWN = "/modules/%s/events/down";

    private static final String DEVICE_SHADOW_GET = "/modules/%s/devices/shadow/get";

    private static final String PROPERTIES_REPORT = "/modules/%s/properties/report";

    /**
     * A concurrent map, because registrations may happen while the message handler is reading it.
     * A second put for the same service id replaces the first.
     */
    private final Map<String, ServiceEventCallback> serviceEventCallbacks = new ConcurrentHashMap<>();

    InnerServiceClient(ClientConfig config) throws GeneraException {
        super(config);
        String eventDownTopic = String.format(EVENT_DOWN, config.getModuleId());
        addTopic(Collections.singletonList(eventDownTopic));
        setMessageCallback(eventDownTopic, message -> {
            for (ServiceEvent serviceEvent : JsonUtil.fromJson(message.getPayload(), Event.class).getServices()) {
                ServiceEventCallback callback = serviceEventCallbacks.get(serviceEvent.getServiceId());
                // Events for unregistered services are logged and skipped, so the rest of the list
                // is still delivered.
                if (callback == null) {
                    LOG.warn("No callback for service event, ServiceId = {}", serviceEvent.getServiceId());
                } else {
                    callback.onServiceEventReceived(serviceEvent);
                }
            }
        });
    }

    void setServiceEventCallback(String serviceId, ServiceEventCallback callback) {
        serviceEventCallbacks.put(serviceId, callback);
    }

    /**
     * Nothing is kept here: DriverClient keeps the callback and registers its service callbacks.
     */
    void setGatewayCallback(GatewayCallback gatewayCallback) {
    }

    /**
     * The event goes to events/up as a one-element services list tagged with the configured device
     * id.
     */
    void sendServiceEvent(ServiceEvent serviceEvent) throws JsonException {
        sendMessage(buildEventUpTopic(), new Event(config.getDeviceId(), serviceEvent));
    }

    /**
     * Each builder fills in the module id; for example, module m1 gives /modules/m1/messages/up.
     */
    String buildMessageUpTopic() {
        return String.format(MESSAGE_UP, config.getModuleId());
    }

    String buildEventUpTopic() {
        return String.format(EVENT_UP, config.getModuleId());
    }

    String buildGetShadowReqTopic() {
        return String.format(DEVICE_SHADOW_GET, config.getModuleId());
    }

    String buildSubDevicesPropertiesTopic() {
        return String.format(PROPERTIES_REPORT, config.getModuleId());
    }
}
