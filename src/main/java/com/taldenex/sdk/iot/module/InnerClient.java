/*
 * Base MQTT layer built on one IotTransport that this class creates, subscribes to the module's
 * two shadow notify topics and customized-input wildcard, and listens to for connection status.
 * open blocks until the transport connects, retrying every 10 seconds and, when a daemon verify
 * code is set, first waiting for a daemon token. On every CONNECTED status both shadow variants
 * are requested again before the status is passed to any user callback. Package code sends JSON
 * payloads through sendMessage, or through reportMessage, which picks a synchronous or plain send
 * from the config's report mode.
 */
package com.taldenex.sdk.iot.module;

import com.huawei.m2m.edge.daemon.util.StringUtil;
import com.huawei.m2m.edge.daemon.util.TokenHolder;
import com.taldenex.sdk.iot.module.dto.ModuleShadow;
import com.taldenex.sdk.iot.module.dto.ModuleShadowNotification;
import com.taldenex.sdk.iot.module.exception.GeneraException;
import com.taldenex.sdk.iot.module.exception.JsonException;
import com.taldenex.sdk.iot.module.exception.TransportException;
import com.taldenex.sdk.iot.module.transport.ConnectionStatus;
import com.taldenex.sdk.iot.module.transport.InnerMessage;
import com.taldenex.sdk.iot.module.transport.InnerMessageCallback;
import com.taldenex.sdk.iot.module.transport.IotTransport;
import com.taldenex.sdk.iot.utils.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class InnerClient extends BaseClient implements ConnectionStatusChangeCallback {
    private static final Logger LOG = LoggerFactory.getLogger(InnerClient.class);

    /**
     * Plural "shadows" topics serve the deprecated startShadow/getShadow path; the singular
     * "shadow" topics serve startModuleShadow and getModuleShadow.
     */
    private static final String SHADOW_GET_REQ = "/modules/%s/shadows/get";

    private static final String SHADOW_GET_REQUEST = "/modules/%s/shadow/get";

    private static final String SHADOW_NOTIFY = "/modules/%s/shadows/notify";

    private static final String SHADOW_NOTIFICATION = "/modules/%s/shadow/notify";

    /**
     * Marker that InnerCustomizedMsgCallback splits incoming topics on, together with SLASH, to
     * recover the sub-path after it.
     */
    private static final String CUSTOMIZED_INPUTS = "customized/inputs";

    private static final String CUSTOMIZED_OUTPUT = "customized/outputs";

    private static final String MODULE_CUSTOMIZED_MESSAGE_INPUT = "/modules/%s/customized/inputs";

    private static final String MODULE_CUSTOMIZED_MESSAGE_OUTPUT = "/modules/%s/customized/outputs";
    public static final String SLASH = "/";

    public static final String MATCHER = SLASH + "+";

    /**
     * Owned by this client: created in the constructor and closed in close.
     */
    private final IotTransport iotTransport;

    private CustomizedMessageCallback customizedMessageCallback;

    private ConnectionStatusChangeCallback connectionStatusChangeCallback;

    InnerClient(ClientConfig config) throws GeneraException {
        super(config);
        // Both shadow notify topics and the customized-input wildcard are subscribed from the
        // start; the list is copied into an ArrayList because Arrays.asList returns a fixed-size
        // list.
        List<String> topics = Arrays.asList(buildModuleShadowNotifyTopic(),
                buildModuleShadowNotificationTopic(), buildCustomizedTopic());
        this.iotTransport = new IotTransport(config, new ArrayList<>(topics));
        // Registered before any open, so the shadow requests in onConnectionStatusChanged also
        // fire on the first connect.
        iotTransport.setConnectionStatusChangeCallback(this);
    }

    void addTopic(List<String> topics) {
        iotTransport.addTopic(topics);
    }

    void setMessageCallback(final String topic, final InnerMessageCallback sdkMessageCallback) {
        iotTransport.setMessageCallback(topic, sdkMessageCallback);
    }

    @Override
    public void onConnectionStatusChanged(ConnectionStatus connectionStatus) {
        try {
            if (connectionStatus.equals(ConnectionStatus.CONNECTED)) {
                // Both shadow requests go out on every CONNECTED status, including reconnects,
                // whether or not startShadow or startModuleShadow was ever called.
                getShadow();
                getModuleShadow();
            }

            if (this.connectionStatusChangeCallback != null) {
                this.connectionStatusChangeCallback.onConnectionStatusChanged(connectionStatus);
            }
        } catch (Exception exception) {
            LOG.error(exception.getMessage());
        }
    }

    @Override
    public void open() throws GeneraException {
        super.open();
        LOG.info("Open mqtt connection begin");
        openConnectionWithRetry();

        LOG.info("Module client is opened");
    }

    /**
     * Blocks until the transport opens or the thread is interrupted, retrying every 10 seconds.
     * When a daemon verify code is set, each attempt first waits for TokenHolder to hold a token.
     */
    private void openConnectionWithRetry() throws TransportException {
        while (true) {
            // With a non-empty daemon verify code, no connection is attempted while TokenHolder
            // holds no token; the loop sleeps 10 seconds and checks again, with no limit on the
            // number of waits.
            if (StringUtil.isNotEmpty(config.getDaemonVerifyCode()) && !TokenHolder.getToken().isPresent()) {
                LOG.warn("waiting get token from daemon.");
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag before converting the interruption into a
                    // TransportException, so callers can still see it.
                    Thread.currentThread().interrupt();
                    throw new TransportException(e.getMessage(), e);
                }
                continue;
            }
            try {
                iotTransport.open();
                break;
            } catch (TransportException e) {
                LOG.error("Open mqtt connection exception {}", e.getMessage());
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                    throw new TransportException(interrupted.getMessage(), interrupted);
                }
            }
        }
    }

    @Override
    public void close() throws TransportException {
        // The transport is closed before the parent, and a transport failure skips the parent's
        // close.
        iotTransport.close();
        super.close();
        LOG.info("Module client is closed");
    }

    /**
     * Get shadows
     *
     * @param sdkModuleShadowCallback sdk module shadow callback
     * @throws IllegalArgumentException if the callback is null
     * @deprecated please use {@link #startModuleShadow(ModuleShadowNotificationCallback)} instead.
     */
    @Deprecated
    public void startShadow(final ModuleShadowCallback sdkModuleShadowCallback) throws IllegalArgumentException {
        if (sdkModuleShadowCallback == null) {
            throw new IllegalArgumentException();
        }

        // Payloads on the plural notify topic are parsed as ModuleShadow; a parse failure raises
        // JsonException from inside the transport callback.
        iotTransport.setMessageCallback(buildModuleShadowNotifyTopic(), message -> {
            sdkModuleShadowCallback
                    .onShadowReceived(JsonUtil.fromJson(message.getPayload(), ModuleShadow.class));
        });

        // The callback is registered before the request, so it is already in place for a reply
        // arriving on the subscribed notify topic.
        getShadow();

        LOG.info("Module shadow started");
    }

    /**
     * 设置module shadow回调，并发送对应的get获取request请求
     *
     * @param moduleShadowCallback module shadow回调
     * @throws IllegalArgumentException 回调为null时
     */
    public void startModuleShadow(final ModuleShadowNotificationCallback moduleShadowCallback)
            throws IllegalArgumentException {
        if (moduleShadowCallback == null) {
            throw new IllegalArgumentException();
        }
        iotTransport.setMessageCallback(buildModuleShadowNotificationTopic(), message ->
                moduleShadowCallback.onModuleShadowReceived(
                        JsonUtil.fromJson(message.getPayload(), ModuleShadowNotification.class)));
        this.getModuleShadow();

        LOG.info("Module shadow started");
    }

    @Deprecated
    private void getShadow() {
        // The request carries an empty string, not JSON, and uses the two-argument InnerMessage
        // without a request id.
        iotTransport.sendMessage(new InnerMessage(buildModuleShadowGetTopic(), ""));
    }

    /**
     * 发送module shadow get请求
     */
    private void getModuleShadow() {
        iotTransport.sendMessage(new InnerMessage(buildModuleShadowGetRequestTopic(), ""));
    }

    private String buildModuleShadowNotifyTopic() {
        return String.format(SHADOW_NOTIFY, config.getModuleId());
    }

    private String buildModuleShadowGetTopic() {
        return String.format(SHADOW_GET_REQ, config.getModuleId());
    }

    /**
     * 构建module shadow notification topic
     *
     * @return module shadow notification topic
     */
    private String buildModuleShadowNotificationTopic() {
        return String.format(SHADOW_NOTIFICATION, config.getModuleId());
    }

    /**
     * 构建发送module get请求的topic
     *
     * @return module shadow get请求的topic
     */
    String buildModuleShadowGetRequestTopic() {
        return String.format(SHADOW_GET_REQUEST, config.getModuleId());
    }

    /**
     * For module "m1" this gives "/modules/m1/customized/inputs/#".
     */
    private String buildCustomizedTopic() {
        // "#" subscribes every path below customized/inputs.
        return String.format(MODULE_CUSTOMIZED_MESSAGE_INPUT, config.getModuleId()) + SLASH + "#";
    }

    void sendMessage(String topic, Object payload) throws JsonException {
        sendMessage(topic, payload, null);
    }

    void sendMessage(String topic, Object payload, String requestId) throws JsonException {
        // The payload is serialized first, so an unserializable object raises JsonException before
        // anything reaches the transport.
        InnerMessage message = new InnerMessage(topic, JsonUtil.toJson(payload), requestId);

        iotTransport.sendMessage(message);
    }

    void reportMessage(String topic, Object payload) throws JsonException, TransportException {
        reportMessage(topic, payload, null);
    }

    void reportMessage(String topic, Object payload, String requestId) throws JsonException, TransportException {
        InnerMessage message = new InnerMessage(topic, JsonUtil.toJson(payload), requestId);
        // Reads the config's volatile report mode on each call, so a switch through setReportMode
        // takes effect on the next report.
        if (config.isSyncReport()) {
            iotTransport.sendSyncMessage(message);
        } else {
            iotTransport.sendMessage(message);
        }
    }

    public void setReportMode(ClientConfig.ReportMode reportMode) {
        config.setReportMode(reportMode);
    }


    /**
     * build topic and send customized message
     * @param path  customized path
     * @param payload payload
     */
    public void sendCustomizedMessage(String path, String payload){
        String topic = String.format(MODULE_CUSTOMIZED_MESSAGE_OUTPUT, config.getModuleId());
        // Adds a slash only when path lacks one, so "temp" and "/temp" both give
        // "/modules/m1/customized/outputs/temp" for module "m1"; the payload is sent as given, not
        // JSON-encoded.
        topic += path.startsWith(SLASH) ? path : SLASH + path;

        InnerMessage message = new InnerMessage(topic, payload, null);
        iotTransport.sendMessage(message);
    }

    /**
     * set connection status change callback
     * @param callback connection status change callback
     */
    public void setConnectionStatusChangeCallback(ConnectionStatusChangeCallback callback){
        // May be left null; onConnectionStatusChanged checks before calling it.
        this.connectionStatusChangeCallback = callback;
    }

    /**
     * set customized message callback
     * @param customizedMessageCallback customized message callback
     */
    public void setCustomizedMessageCallback(CustomizedMessageCallback customizedMessageCallback){
        // The field is read by InnerCustomizedMsgCallback when a message arrives, and each call
        // registers a new such instance for the customized-input wildcard topic.
        this.customizedMessageCallback = customizedMessageCallback;
        iotTransport.setMessageCallback(buildCustomizedTopic(), new InnerCustomizedMsgCallback());
    }

        class InnerCustomizedMsgCallback implements InnerMessageCallback{

            @Override
            public void onMessageReceived(InnerMessage message) throws JsonException{
                // Keeps the part after "customized/inputs/"; for topic
                // "/modules/m1/customized/inputs/a/b" the callback receives "a/b" together with
                // the raw payload.
                String topic = message.getTopic().split(CUSTOMIZED_INPUTS+SLASH)[1];
                customizedMessageCallback.onCustomizedMessage(topic, message.getPayload());
            }
        }
}
