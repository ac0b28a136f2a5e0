/*
 * Opens and runs one TLS MQTT session with the hub: open builds a fresh client, authenticates,
 * blocks until connected and then subscribes; sendMessage and sendSyncMessage publish; inbound
 * callbacks are turned into InnerMessage objects for the listener. A request id travels as a
 * suffix on the topic, added on publish and split off on receipt. All MQTT and crypto failures
 * leave as TransportException, flagged retryable unless the reason code marks a permanent fault.
 * Call setListener before open, because the callbacks use the listener without a null check.
 */
package com.taldenex.sdk.iot.module.transport.mqtt;

import com.huawei.m2m.edge.daemon.util.ExceptionUtil;
import com.huawei.m2m.edge.daemon.util.StringUtil;
import com.huawei.m2m.edge.daemon.util.TokenHolder;
import com.taldenex.sdk.iot.module.ClientConfig;
import com.taldenex.sdk.iot.module.exception.CryptException;
import com.taldenex.sdk.iot.module.exception.TransportException;
import com.taldenex.sdk.iot.module.transport.InnerMessage;
import com.taldenex.sdk.iot.module.transport.IotConnection;
import com.taldenex.sdk.iot.module.transport.IotListener;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import org.apache.commons.codec.Charsets;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MQTT based connection to the edge hub.
 */
public class MqttConnection implements IotConnection, MqttCallback {
    private static final Logger LOG = LoggerFactory.getLogger(MqttConnection.class);
    /**
     * Marker between topic and request id, for example "a/b" plus id "42" is published as
     * "a/b/request_id=42".
     */
    private static final String REQUEST_ID = "/request_id=";
    /**
     * Paho reads the connect timeout in seconds.
     */
    private static final int DEFAULT_CONNECTION_TIMEOUT = 1000;
    /**
     * Used only for subscriptions; publishes keep the default QoS of the new MqttMessage.
     */
    private static final int DEFAULT_QOS = 0;
    private static final int DEFAULT_KEEP_ALIVE_TIME = 60; // seconds
    public static final int MAX_INFLIGHT = 2000;

    /**
     * Replaced on every open and used by all other methods, so they need a prior open.
     */
    private MqttAsyncClient client;

    /**
     * The client config
     */
    private ClientConfig config;

    /**
     * The connection listener
     */
    private IotListener listener;

    /**
     * The connection identify
     */
    private String connectionId;


    /**
     * @param config The client configuration
     */
    public MqttConnection(ClientConfig config) {
        this.config = config;
    }


    @Override
    public void setListener(IotListener listener) {
        this.listener = listener;
        // A new id is drawn on each call and is what onConnectionLost reports.
        this.connectionId = UUID.randomUUID().toString();
    }

    @Override
    public void open(List<String> topics) throws TransportException {
        try {
            String clientId = config.getClientId();
            // In-memory persistence keeps no in-flight state across client instances.
            client = new MqttAsyncClient(config.getMqttServerURI(), clientId, new MemoryPersistence());
            client.setCallback(this);

            MqttConnectOptions options = new MqttConnectOptions();
            // With a clean session the broker keeps no subscriptions, which is why every open
            // subscribes again.
            options.setCleanSession(true);
            options.setKeepAliveInterval(DEFAULT_KEEP_ALIVE_TIME);
            options.setConnectionTimeout(DEFAULT_CONNECTION_TIMEOUT);
            // Auto reconnect is off, so a dropped link only reaches the listener through
            // connectionLost, with its retryable flag.
            options.setAutomaticReconnect(false);
            options.setHttpsHostnameVerificationEnabled(true);
            options.setMaxInflight(MAX_INFLIGHT);
            options.setSocketFactory(config.getSslContext().getSocketFactory());
            options.setUserName(config.getModuleId());
            if (StringUtil.isNotEmpty(config.getDaemonVerifyCode())) {
                options.setPassword(TokenHolder.getToken().get().toCharArray());
            } else {
                // 计算HmacSHA256时，password使用clientId
                options.setPassword(config.hmacHex(clientId).toCharArray());
            }

            LOG.debug("To connect mqtt server {}", config.getMqttServerURI());
            IMqttToken token = this.client.connect(options);
            // Blocks until the connect finishes or fails, so subscribing never starts on an
            // unconnected client.
            token.waitForCompletion();

            for (String topic : topics) {
                // Subscribe tokens are not awaited; only errors thrown at once reach the catch.
                client.subscribe(topic, DEFAULT_QOS);
                LOG.debug("Subscribe topic {}", topic);
            }
        } catch (MqttException | CryptException e) {
            LOG.error("Open MQTT connection fail, error = {}", e.getMessage());
            // The failed attempt's client is released; a retry opens a new one.
            try {
                // Errors from the cleanup are swallowed so that the caller sees the original
                // cause.
                close();
            } catch (TransportException ignored) {
            }
            throw convertException(e);
        }
    }

    /**
     * Only an MqttException can be retryable: for example FAILED_AUTHENTICATION stays
     * non-retryable, while any other reason code sets the flag. A CryptException or runtime error
     * is never retryable.
     */
    private TransportException convertException(Throwable e) {
        LOG.error("MqttConnection occur exception, {}", ExceptionUtil.getBriefExceptionStackTrace(e));
        TransportException transportException = new TransportException(e.getMessage(), e);
        if (e instanceof MqttException) {
            MqttException mqttException = (MqttException) e;
            LOG.error("MqttException, reasonCode = {}, message = {}", mqttException.getReasonCode(), mqttException.getMessage());
            switch (mqttException.getReasonCode()) {
                // 不可重试错误
                case MqttException.REASON_CODE_INVALID_PROTOCOL_VERSION:
                case MqttException.REASON_CODE_INVALID_CLIENT_ID:
                case MqttException.REASON_CODE_FAILED_AUTHENTICATION:
                    break;
                // 其余错误认为是可重试
                default:
                    transportException.setRetryable(true);
                    break;
            }
        }
        return transportException;
    }

    private InnerMessage convertMessage(String topic, MqttMessage mqttMessage) {
        InnerMessage message = new InnerMessage(topic, new String(mqttMessage.getPayload(), StandardCharsets.UTF_8));
        if (topic == null || topic.isEmpty()) {
            return null;
        }

        int pos = topic.indexOf(REQUEST_ID);
        // The strict greater-than keeps a topic that begins with the marker whole. For
        // "a/b/request_id=42", pos is 3, so the topic becomes "a/b" and the id "42".
        if (pos > 0) {
            message.setTopic(topic.substring(0, pos));
            message.setRequestId(topic.substring(pos + REQUEST_ID.length()));
        }
        return message;
    }

    @Override
    public void close() throws TransportException {
        try {
            // A connected client cannot be closed before it disconnects.
            if (client.isConnected()) {
                client.disconnect().waitForCompletion();
            }
            client.close();
            LOG.error("Close MQTT connection success");
        } catch (MqttException e) {
            LOG.error("Close MQTT connection fail, error = {}", e.getMessage());
            throw convertException(e);
        }
    }

    @Override
    public void sendMessage(InnerMessage message) throws TransportException {
        try {
            if (message.getTopic() == null || message.getPayload() == null) {
                LOG.error("Invalid mqtt message, topic or payload is null");
                return;
            }

            String topic = message.getTopic();
            if (message.getRequestId() != null) {
                topic = topic + REQUEST_ID + message.getRequestId();
            }
            client.publish(topic, new MqttMessage(message.getPayload().getBytes(Charsets.UTF_8)));
        } catch (Throwable e) {
            // Catching Throwable turns runtime errors too into non-retryable TransportExceptions.
            throw convertException(e);
        }
    }

    @Override
    public void sendSyncMessage(InnerMessage message, long timeout) throws TransportException {
        try {
            if (message.getTopic() == null || message.getPayload() == null) {
                LOG.error("Invalid mqtt message, topic or payload is null");
                return;
            }

            String topic = message.getTopic();
            if (message.getRequestId() != null) {
                topic = topic + REQUEST_ID + message.getRequestId();
            }
            // Waits up to timeout milliseconds. If the token does not complete in time, Paho
            // throws an MqttException, which is mapped to a retryable failure.
            client.publish(topic, new MqttMessage(message.getPayload().getBytes(Charsets.UTF_8))).waitForCompletion(timeout);
        } catch (Throwable e) {
            throw convertException(e);
        }
    }

    @Override
    public String getConnectionId() {
        return connectionId;
    }

    @Override
    public void connectionLost(Throwable throwable) {
        // Called by Paho when the session drops; the cause passes through the same retry
        // classification as the other failures.
        this.listener.onConnectionLost(connectionId, convertException(throwable));
    }

    @Override
    public void messageArrived(String topic, MqttMessage mqttMessage) {
        InnerMessage message = convertMessage(topic, mqttMessage);
        // A message with a null or empty topic yields null and is never passed to the listener.
        if (message != null) {
            this.listener.onMessageReceived(message);
        }
    }

    /**
     * Delivery is tracked through the publish tokens instead, so this callback has nothing to do.
     */
    @Override
    public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
        // DO NOTHING
    }

}
