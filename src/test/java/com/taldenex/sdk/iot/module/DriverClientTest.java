/*
 * Drives one DriverClient, built from the environment, against a broker and checks what it
 * publishes and what it hands to its GatewayCallback. A HubWatcher on the same broker reads the
 * module's topics to see each upward message and publishes downward events. The client and watcher
 * are opened once for all tests, so each test reads only the next message on its own topic.
 * Gateway callbacks push short strings into RECEIVED, which tests poll with a 10 second limit.
 */
package com.taldenex.sdk.iot.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.taldenex.sdk.iot.module.dto.AddSubDevicesEvent;
import com.taldenex.sdk.iot.module.dto.DeleteSubDevicesEvent;
import com.taldenex.sdk.iot.module.dto.DeviceInfo;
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
import com.taldenex.sdk.iot.module.exception.TransportException;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * DriverClient, as createFromEnv builds it, against the broker stand-in.
 */
class DriverClientTest {
    /**
     * Topic prefix for module-1; it must match the module id in the environment, because the
     * watcher subscribes by config.getModuleId().
     */
    private static final String MODULE = "/modules/module-1";

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Callback results as eventId:detail strings; for example a:dev-9@7 means event a added dev-9
     * at version 7.
     */
    private static final BlockingQueue<Object> RECEIVED = new LinkedBlockingQueue<>();

    private static DriverClient client;

    private static HubWatcher watcher;

    @BeforeAll
    static void open() throws Exception {
        client = DriverClient.createFromEnv();
        // Subscribed before the client opens, so messages sent at open are already watched.
        watcher = HubWatcher.watch(client.config);
        // Set before open, so gateway events that arrive right after connecting reach it.
        client.setGatewayCallback(new GatewayCallback() {
            @Override
            public void onSubDevicesAdded(String eventId, AddSubDevicesEvent event) {
                RECEIVED.add(eventId + ":" + event.getDevices().get(0).getDeviceId() + "@" + event.getVersion());
            }

            @Override
            public void onSubDevicesDeleted(String eventId, DeleteSubDevicesEvent event) {
                RECEIVED.add(eventId + ":" + event.getDevices().get(0).getDeviceId());
            }

            @Override
            public void onGetProductsResponse(String eventId, GetProductsRspEvent event) {
                RECEIVED.add(eventId + ":" + event.getProducts().get(0).getName());
            }

            @Override
            public void onStartScan(String eventId, StartScanEvent event) {
                RECEIVED.add(eventId + ":" + event.getProtocol() + event.getSettings());
            }
        });
        client.open();
    }

    @AfterAll
    static void close() throws Exception {
        client.close();
        watcher.close();
    }

    /**
     * Blocks up to 10 s for the next message on MODULE plus topic, discarding messages on other
     * topics, and parses it as JSON.
     */
    private static JsonNode next(String topic) throws Exception {
        return MAPPER.readTree(watcher.next(MODULE + topic));
    }

    /**
     * Service events go up on /events/up under node-1 in a services array; only the first service
     * is returned.
     */
    private static JsonNode nextServiceEvent() throws Exception {
        JsonNode event = next("/events/up");
        assertEquals("node-1", event.get("device_id").asText());
        return event.get("services").get(0);
    }

    private static DeviceInfo device(String deviceId) {
        DeviceInfo device = new DeviceInfo();
        device.setDeviceId(deviceId);
        return device;
    }

    /**
     * Builds the down event by joining strings; paras is inserted raw, so it must already be valid
     * JSON.
     */
    private void publishEvent(String serviceId, String eventId, String eventType, String paras) throws Exception {
        watcher.publish(MODULE + "/events/down", "{\"device_id\":\"node-1\",\"services\":[{\"service_id\":\""
                + serviceId + "\",\"event_id\":\"" + eventId + "\",\"event_type\":\"" + eventType
                + "\",\"paras\":" + paras + "}]}");
    }

    @Test
    void deviceMessagesEventsAndShadowRequestsArriveOnTheirTopics() throws Exception {
        Message message = new Message();
        message.setDeviceId("dev-1");
        message.setContent(Collections.singletonMap("temp", 21));
        client.sendDeviceMessage(message);
        // The content map goes out as is, so temp comes back as a JSON number.
        assertEquals(21, next("/messages/up").get("content").get("temp").asInt());

        client.sendDeviceEvent(new Event("node-1", new ServiceEvent("svc", "e1", "alarm", null, null)));
        assertEquals("alarm", nextServiceEvent().get("event_type").asText());

        ShadowGet shadowGet = new ShadowGet();
        shadowGet.setDeviceId("dev-1");
        client.getDeviceShadow("r1", shadowGet);
        // The request id r1 travels in the topic, not in the body.
        assertEquals("dev-1", next("/devices/shadow/get/request_id=r1").get("device_id").asText());
    }

    @Test
    void subDeviceEventsGoUpAsServiceEvents() throws Exception {
        SyncSubDevicesEvent sync = new SyncSubDevicesEvent();
        sync.setDevices(Collections.singletonList(device("dev-1")));
        client.syncSubDevices("e1", sync);
        JsonNode event = nextServiceEvent();
        // Joins service id, event id and event type so one assertion checks that the caller's e1
        // was kept under $sub_device_manager.
        assertEquals("$sub_device_manager/e1/sub_device_sync_request", event.get("service_id").asText() + "/"
                + event.get("event_id").asText() + "/" + event.get("event_type").asText());
        assertEquals("dev-1", event.get("paras").get("devices").get(0).get("device_id").asText());

        UpdateSubDevicesStatusEvent status = new UpdateSubDevicesStatusEvent();
        UpdateSubDevicesStatusEvent.DeviceStatus deviceStatus = new UpdateSubDevicesStatusEvent.DeviceStatus();
        deviceStatus.setStatus("ONLINE");
        status.setDeviceStatuses(Collections.singletonList(deviceStatus));
        client.updateSubDevicesStatus("e2", status);
        // device_id was never set, so only the status is checked.
        assertEquals("ONLINE", nextServiceEvent().get("paras").get("device_statuses").get(0).get("status").asText());

        GetProductsEvent products = new GetProductsEvent();
        products.setProductIds(Collections.singletonList("p1"));
        client.getProducts("e3", products);
        assertEquals("get_products", nextServiceEvent().get("event_type").asText());

        // An empty scan result still goes up, and the client fills in module_id.
        client.reportScanResult("e4", new ScanResultEvent());
        event = nextServiceEvent();
        assertEquals("$sub_device_discovery", event.get("service_id").asText());
        assertEquals("module-1", event.get("paras").get("module_id").asText());
    }

    @Test
    void gatewayEventsReachTheCallbackAndBadParasAreDropped() throws Exception {
        String devices = "{\"devices\":[{\"device_id\":\"dev-9\"}],\"version\":7}";
        // The callback string shows that both the device id and the version 7 were mapped.
        publishEvent("$sub_device_manager", "a", "add_sub_device_notify", devices);
        assertEquals("a:dev-9@7", RECEIVED.poll(10, TimeUnit.SECONDS));
        // Here devices is a string, so mapping fails. Event b must not reach the callback, which
        // the next poll proves by getting c rather than b.
        publishEvent("$sub_device_manager", "b", "add_sub_device_notify", "{\"devices\":\"none\"}");
        publishEvent("$sub_device_manager", "c", "delete_sub_device_notify", devices);
        assertEquals("c:dev-9", RECEIVED.poll(10, TimeUnit.SECONDS));
        publishEvent("$sub_device_manager", "d", "get_products_response", "{\"products\":[{\"name\":\"lamp\"}]}");
        assertEquals("d:lamp", RECEIVED.poll(10, TimeUnit.SECONDS));
        publishEvent("$sub_device_discovery", "e", "start_scan", "{\"protocol\":\"modbus\",\"settings\":{\"port\":1}}");
        // The settings map prints as {port=1}, showing the number survived mapping.
        assertEquals("e:modbus{port=1}", RECEIVED.poll(10, TimeUnit.SECONDS));
    }

    @Test
    void propertiesAreReportedAsyncAndSyncAndSyncFailureIsThrown() throws Exception {
        SubDevicesPropsReport report = new SubDevicesPropsReport();
        // A single empty DeviceProperties entry is enough to check that the report is published.
        report.setDevices(Collections.singletonList(new SubDevicesPropsReport.DeviceProperties()));
        // The mode is switched on the shared client and stays SYNC afterwards; both modes must
        // publish on /properties/report.
        client.setReportMode(ClientConfig.ReportMode.ASYNC);
        client.reportSubDevicesProperties(report);
        next("/properties/report");
        client.setReportMode(ClientConfig.ReportMode.SYNC);
        client.reportSubDevicesProperties(report);
        next("/properties/report");

        // A second client on the same config, opened and then closed; reporting through it must
        // throw TransportException rather than be accepted.
        DriverClient closed = new DriverClient(client.config);
        closed.open();
        closed.close();
        assertThrows(TransportException.class, () -> closed.reportSubDevicesProperties(report));
    }

    @Test
    void nullArgumentsAreRefused() {
        // A null argument must fail at once with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> client.sendDeviceMessage(null));
        assertThrows(IllegalArgumentException.class, () -> client.getDeviceShadow("r", null));
        assertThrows(IllegalArgumentException.class, () -> client.reportSubDevicesProperties(null));
    }
}
