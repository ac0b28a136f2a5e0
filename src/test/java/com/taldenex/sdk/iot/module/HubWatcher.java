/*
 * An extra MQTT client that plays the hub side on the module's broker. watch subscribes to every
 * topic under the module and queues each message as a topic and payload pair, next reads that
 * queue for a given topic, and publish sends text downward. Tests also create one with a client id
 * already in use to make the broker drop that connection.
 */
package com.taldenex.sdk.iot.module;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * A client of the broker stand-in that watches the module's topics and publishes to them.
 */
class HubWatcher implements AutoCloseable {
    private final MqttClient client;

    /**
     * Each entry is {topic, UTF-8 payload}, added on the MQTT client's callback thread.
     */
    private final BlockingQueue<String[]> received = new LinkedBlockingQueue<>();

    HubWatcher(ClientConfig config, String clientId) throws MqttException {
        client = new MqttClient(config.getMqttServerURI(), clientId, new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        // Connects over TLS using the config's SSL context.
        options.setSocketFactory(config.getSslContext().getSocketFactory());
        client.connect(options);
    }

    static HubWatcher watch(ClientConfig config) throws MqttException {
        // A random id, so it does not clash with the module's own client id.
        HubWatcher watcher = new HubWatcher(config, "watcher-" + UUID.randomUUID());
        watcher.client.subscribe("/modules/" + config.getModuleId() + "/#", (topic, message) ->
                watcher.received.add(new String[] {topic, new String(message.getPayload(), StandardCharsets.UTF_8)}));
        return watcher;
    }

    /**
     * The payload of the next message on the topic, skipping others; fails after 10 s.
     */
    String next(String topic) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        String[] message;
        do {
            // Polls with the time left, so skipped messages do not extend the 10 s limit; with 3 s
            // left, each poll waits at most 3 s. Skipped messages are discarded and no later call
            // sees them.
            message = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        } while (message != null && !message[0].equals(topic));
        assertNotNull(message, "nothing on " + topic);
        return message[1];
    }

    void publish(String topic, String payload) throws MqttException {
        client.publish(topic, new MqttMessage(payload.getBytes(StandardCharsets.UTF_8)));
    }

    @Override
    public void close() throws MqttException {
        client.disconnect();
        client.close();
    }
}
