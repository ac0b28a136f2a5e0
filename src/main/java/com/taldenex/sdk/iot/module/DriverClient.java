/*
 * Gateway driver client that sends device messages, events, shadow get requests and sub-device
 * property reports, and wraps sub-device sync, status, product and scan-result payloads into
 * ServiceEvents. Once setGatewayCallback has run, incoming service events under
 * $sub_device_manager and $sub_device_discovery reach GatewayEventCallback. That callback turns
 * their params into typed DTOs and calls the matching GatewayCallback method. Every send method
 * rejects a null payload with IllegalArgumentException before serializing.
 */
package com.taldenex.sdk.iot.module;

import com.taldenex.sdk.iot.module.dto.AddSubDevicesEvent;
import com.taldenex.sdk.iot.module.dto.DeleteSubDevicesEvent;
import com.taldenex.sdk.iot.module.dto.Event;
import com.taldenex.sdk.iot.module.dto.GetProductsEvent;
import com.taldenex.sdk.iot.module.dto.GetProductsRspEvent;
import com.taldenex.sdk.iot.module.dto.Message;
import com.taldenex.sdk.iot.module.dto.ScanResultEvent;
import com.taldenex.sdk.iot.module.dto.ServiceEvent;
import com.taldenex.sdk.iot.module.dto.ShadowGet;
import com.taldenex.sdk.iot.module.dto.StartScanEvent;
import com.taldenex.sdk.iot.module.dto.SubDevicesPropsReport;
import com.taldenex.sdk.iot.module.dto.SyncSubDevicesEvent;
import com.taldenex.sdk.iot.module.dto.UpdateSubDevicesStatusEvent;
import com.taldenex.sdk.iot.module.exception.GeneraException;
import com.taldenex.sdk.iot.module.exception.JsonException;
import com.taldenex.sdk.iot.module.exception.TransportException;
import com.taldenex.sdk.iot.utils.JsonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DriverClient extends InnerServiceClient {
    private static final Logger LOG = LoggerFactory.getLogger(DriverClient.class);

    /**
     * Service ids under which GatewayEventCallback is registered for incoming events;
     * SUB_DEVICE_MANAGER also labels the outgoing sync, status and product requests.
     */
    static final String SUB_DEVICE_MANAGER = "$sub_device_manager";
    static final String SUB_DEVICE_DISCOVERY = "$sub_device_discovery";
    static final String SYNC_SUB_DEVICE = "sub_device_sync_request";
    static final String SUB_DEVICE_UPDATE_STATUS = "sub_device_update_status";
    static final String GET_PRODUCTS = "get_products";
    /**
     * Incoming event types matched by GatewayEventCallback, together with START_SCAN; SCAN_RESULT
     * is the one discovery type this class sends.
     */
    static final String ADD_SUB_DEVICE_NOTIFY = "add_sub_device_notify";
    static final String DELETE_SUB_DEVICE_NOTIFY = "delete_sub_device_notify";
    static final String GET_PRODUCTS_RESPONSE = "get_products_response";
    static final String START_SCAN = "start_scan";
    static final String SCAN_RESULT = "scan_result";

    /**
     * Set only through setGatewayCallback and read by GatewayEventCallback on every incoming
     * event.
     */
    private GatewayCallback gatewayCallback;

    public static DriverClient createFromEnv() throws GeneraException {
        return new DriverClient(createConfigFromEnv());
    }

    DriverClient(ClientConfig config) throws GeneraException {
        super(config);
    }

    /**
     * Stores the callback, passes it to the parent, then registers a new GatewayEventCallback for
     * each of the two service ids; until this runs no sub-device events reach this class's
     * handler, and a later call replaces the stored callback that both registrations read.
     */
    @Override
    public void setGatewayCallback(GatewayCallback gatewayCallback) {
        this.gatewayCallback = gatewayCallback;
        super.setGatewayCallback(gatewayCallback);
        super.setServiceEventCallback(SUB_DEVICE_MANAGER, new GatewayEventCallback());
        super.setServiceEventCallback(SUB_DEVICE_DISCOVERY, new GatewayEventCallback());
    }

    public void sendDeviceMessage(Message message) throws IllegalArgumentException, JsonException {
        if (message == null) {
            throw new IllegalArgumentException();
        }
        sendMessage(buildMessageUpTopic(), message);
    }

    public void sendDeviceEvent(Event event) throws IllegalArgumentException, JsonException {
        if (event == null) {
            throw new IllegalArgumentException();
        }
        sendMessage(buildEventUpTopic(), event);
    }

    public void getDeviceShadow(String requestId, ShadowGet shadowGet) throws IllegalArgumentException, JsonException {
        if (requestId == null || shadowGet == null) {
            throw new IllegalArgumentException();
        }
        // Unlike the other sends here, this one passes requestId into the outgoing InnerMessage;
        // the others leave it null.
        sendMessage(buildGetShadowReqTopic(), shadowGet, requestId);
    }

    public void reportSubDevicesProperties(SubDevicesPropsReport subDevicesPropsReport)
            throws IllegalArgumentException, JsonException, TransportException {
        if (subDevicesPropsReport == null) {
            throw new IllegalArgumentException();
        }
        // Goes through reportMessage, so a SYNC report mode uses the transport's synchronous send
        // and may throw TransportException, while ASYNC uses the same plain send as sendMessage.
        reportMessage(buildSubDevicesPropertiesTopic(), subDevicesPropsReport);
    }

    /**
     * Only the payload is null-checked; eventId is copied as given into the ServiceEvent.
     */
    public void syncSubDevices(String eventId, SyncSubDevicesEvent syncSubDevicesEvent)
            throws IllegalArgumentException, JsonException {
        if (syncSubDevicesEvent == null) {
            throw new IllegalArgumentException();
        }

        // Wraps the payload as a SUB_DEVICE_MANAGER service event for the configured device id,
        // with the fourth ServiceEvent argument left null, and sends it on the event-up topic.
        Event event = new Event(config.getDeviceId(),
                new ServiceEvent(SUB_DEVICE_MANAGER, eventId, SYNC_SUB_DEVICE, null, syncSubDevicesEvent));

        sendMessage(buildEventUpTopic(), event);
    }

    /**
     * Declares only JsonException, but a null payload still raises the unchecked
     * IllegalArgumentException like its siblings.
     */
    public void updateSubDevicesStatus(String eventId, UpdateSubDevicesStatusEvent updateSubDevicesStatusEvent) throws JsonException {
        if (updateSubDevicesStatusEvent == null) {
            throw new IllegalArgumentException();
        }

        Event event = new Event(config.getDeviceId(),
                new ServiceEvent(SUB_DEVICE_MANAGER, eventId, SUB_DEVICE_UPDATE_STATUS, null, updateSubDevicesStatusEvent));

        sendMessage(buildEventUpTopic(), event);
    }

    public void getProducts(String eventId, GetProductsEvent getProductsEvent)
            throws IllegalArgumentException, JsonException {
        if (getProductsEvent == null) {
            throw new IllegalArgumentException();
        }

        Event event = new Event(config.getDeviceId(),
                new ServiceEvent(SUB_DEVICE_MANAGER, eventId, GET_PRODUCTS, null, getProductsEvent));

        sendMessage(buildEventUpTopic(), event);
    }

    public void reportScanResult(String eventId, ScanResultEvent scanResultEvent) throws JsonException {
        if (scanResultEvent == null) {
            throw new IllegalArgumentException();
        }

        // Overwrites the moduleId on the caller's object with this client's module id before it is
        // sent.
        scanResultEvent.setModuleId(config.getModuleId());

        // Sent through the parent's sendServiceEvent rather than wrapped in an Event here as the
        // manager requests are.
        sendServiceEvent(new ServiceEvent(SUB_DEVICE_DISCOVERY, eventId, SCAN_RESULT, null, scanResultEvent));

    }

    class GatewayEventCallback implements ServiceEventCallback {
        @Override
        public void onServiceEventReceived(ServiceEvent serviceEvent) {
            try {
                // Round-trips the untyped paras through JSON so the same data can be read back as
                // the DTO class chosen by event type; for example, an add_sub_device_notify's
                // paras become an AddSubDevicesEvent.
                String paraStr = JsonUtil.toJson(serviceEvent.getParas());
                // Both service ids share this class, so a type is matched regardless of which
                // service it came under; a start_scan received under $sub_device_manager would
                // still reach onStartScan.
                switch (serviceEvent.getEventType()) {
                    case ADD_SUB_DEVICE_NOTIFY:
                        gatewayCallback.onSubDevicesAdded(
                                serviceEvent.getEventId(),
                                JsonUtil.fromJson(paraStr,
                                        AddSubDevicesEvent.class));
                        break;
                    case DELETE_SUB_DEVICE_NOTIFY:
                        gatewayCallback.onSubDevicesDeleted(
                                serviceEvent.getEventId(),
                                JsonUtil.fromJson(paraStr,
                                        DeleteSubDevicesEvent.class));
                        break;
                    case GET_PRODUCTS_RESPONSE:
                        gatewayCallback.onGetProductsResponse(serviceEvent.getEventId(),
                                JsonUtil.fromJson(paraStr, GetProductsRspEvent.class));
                        break;
                    case START_SCAN:
                        gatewayCallback.onStartScan(serviceEvent.getEventId(),
                                JsonUtil.fromJson(paraStr, StartScanEvent.class));
                        break;
                    // Unrecognized types are logged and dropped without calling the gateway
                    // callback.
                    default:
                        LOG.error("Error event type, ServiceId = {}, EventType = {}",
                                serviceEvent.getServiceId(), serviceEvent.getEventType());
                        break;
                }
            } catch (JsonException e) {
                LOG.error("Invalid ServiceEvent, ServiceId = {}, EventType = {}, error = {}",
                        serviceEvent.getServiceId(), serviceEvent.getEventType(), e.getMessage());
            }

        }
    }
}
