/*
 * Owns the module's single hub link. open builds an MQTT connection subscribed to the topic list,
 * starts one scheduler thread that drains the bounded send queue each period, and reports
 * CONNECTED. Incoming messages come back through the listener methods and go to every callback
 * whose filter matches. A loss of the current connection nulls it, reports DISCONNECTED and starts
 * a thread that retries with a doubling delay. The connection field is volatile and read once per
 * use, while open, close and the reconnect's swap lock on the instance.
 */
package com.taldenex.sdk.iot.module.transport;

import com.taldenex.sdk.iot.module.ClientConfig;
import com.taldenex.sdk.iot.module.ConnectionStatusChangeCallback;
import com.taldenex.sdk.iot.module.exception.TransportException;
import com.taldenex.sdk.iot.module.transport.mqtt.MqttConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttTopic;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps one connection to the hub: dispatches what arrives by topic filter, sends queued messages
 * at the configured rate, and reconnects after a loss.
 */
public class IotTransport implements IotListener {
    private static final Logger LOG = LoggerFactory.getLogger(IotTransport.class);

    private final ClientConfig config;

    /**
     * Shared with the caller and grown by addTopic; each connect takes a copy, so added topics
     * take effect only at the next open or reconnect.
     */
    private final List<String> topics;

    /**
     * Filter to callback; registering the same filter again replaces the earlier callback.
     * Concurrent, so callbacks can be registered while messages arrive.
     */
    private final Map<String, InnerMessageCallback> messageCallbacks = new ConcurrentHashMap<>();

    /**
     * Messages sent before open, or while disconnected, wait here until a connection exists.
     */
    private final BlockingQueue<InnerMessage> sendQueue;

    /**
     * Called with no null check on open, on loss and after a reconnect, so it has to be set before
     * open.
     */
    private ConnectionStatusChangeCallback connectionStatusChangeCallback;

    /**
     * Null before open and while reconnecting, so queued messages wait for the next connection.
     */
    private volatile IotConnection connection;

    /**
     * Created by the first open after construction or close, and set back to null by close.
     */
    private ScheduledExecutorService sender;

    /**
     * Set by close so that late losses and the reconnect loop stop; cleared again by open.
     */
    private volatile boolean closed;

    public IotTransport(ClientConfig config, List<String> topics) {
        this.config = config;
        this.topics = topics;
        // LinkedBlockingQueue rejects a capacity below 1 with IllegalArgumentException, so
        // sendQueueSize must be at least 1.
        this.sendQueue = new LinkedBlockingQueue<>(config.getSendQueueSize());
    }

    public void addTopic(List<String> topics) {
        this.topics.addAll(topics);
    }

    /**
     * @param topicFilter topic, MQTT wildcards allowed
     */
    public void setMessageCallback(String topicFilter, InnerMessageCallback callback) {
        messageCallbacks.put(topicFilter, callback);
    }

    public void setConnectionStatusChangeCallback(ConnectionStatusChangeCallback callback) {
        this.connectionStatusChangeCallback = callback;
    }

    public synchronized void open() throws TransportException {
        // Cleared before connecting so that a loss of the new connection is acted on.
        closed = false;
        // A failure throws here, before the sender starts or CONNECTED is reported.
        connection = connect();
        // A second open without close keeps the running sender instead of starting another one.
        if (sender == null) {
            // At most maxPerPeriod messages leave every sendPeriod ms.
            sender = Executors.newSingleThreadScheduledExecutor();
            // The initial delay is 0, so messages queued before open leave on the first run.
            // sendQueued catches TransportException, so a failed send does not cancel the
            // fixed-rate task.
            sender.scheduleAtFixedRate(this::sendQueued, 0, config.getSendPeriod(), TimeUnit.MILLISECONDS);
        }
        connectionStatusChangeCallback.onConnectionStatusChanged(ConnectionStatus.CONNECTED);
    }

    public synchronized void close() throws TransportException {
        closed = true;
        if (sender != null) {
            // shutdownNow interrupts a sendQueued run in progress; messages still queued stay in
            // the queue for a later open.
            sender.shutdownNow();
            sender = null;
        }
        // The closed flag set above makes onConnectionLost ignore any loss reported for this
        // connection.
        if (connection != null) {
            connection.close();
        }
    }

    /**
     * Queues the message; it is dropped, and logged, when the queue is full.
     */
    public void sendMessage(InnerMessage message) {
        // offer never blocks, so callers on any thread return at once even while the hub is
        // unreachable.
        if (!sendQueue.offer(message)) {
            LOG.error("Send queue is full, message to {} dropped", message.getTopic());
        }
    }

    public void sendSyncMessage(InnerMessage message) throws TransportException {
        // Read once, so a concurrent loss that nulls the field cannot strike between the null
        // check and the call.
        IotConnection current = connection;
        if (current == null) {
            throw new TransportException("Not connected");
        }
        // Waits up to reportTimeout; any failure comes back from the connection as a
        // TransportException.
        current.sendSyncMessage(message, config.getReportTimeout());
    }

    private IotConnection connect() throws TransportException {
        // Each connect makes a fresh MqttConnection and sets the listener before open subscribes.
        IotConnection newConnection = new MqttConnection(config);
        newConnection.setListener(this);
        // A copy, so later addTopic calls do not change the list the connection was given.
        newConnection.open(new ArrayList<>(topics));
        return newConnection;
    }

    private void sendQueued() {
        // Null while disconnected; the loop then sends nothing and messages stay queued.
        IotConnection current = connection;
        // Sends at most maxPerPeriod messages per run and stops early when the queue is empty.
        for (int i = 0; current != null && i < config.getMaxPerPeriod(); i++) {
            InnerMessage message = sendQueue.poll();
            if (message == null) {
                return;
            }
            try {
                current.sendMessage(message);
            } catch (TransportException e) {
                LOG.error("Send message to {} fail, error = {}", message.getTopic(), e.getMessage());
            }
        }
    }

    @Override
    public void onConnectionLost(String connectionId, TransportException cause) {
        // Suppose a reconnect has already swapped in connection B. A late loss report carrying A's
        // id then fails the id check and changes nothing.
        IotConnection lost = connection;
        // Only the loss of the current connection counts.
        if (closed || lost == null || !lost.getConnectionId().equals(connectionId)) {
            return;
        }
        // Nulled first, so sendQueued and sendSyncMessage stop using the lost link while the
        // reconnect runs.
        connection = null;
        connectionStatusChangeCallback.onConnectionStatusChanged(ConnectionStatus.DISCONNECTED);
        // Runs on its own thread so the connection's callback returns at once; a repeated report
        // for the same loss finds the field null and returns.
        new Thread(this::reconnect, "iot-transport-reconnect").start();
    }

    /**
     * Waits minReconnectPeriod before the first try, doubling up to maxReconnectPeriod.
     */
    private void reconnect() {
        // With a minimum of 1000 and a maximum of 8000, the waits before each try are 1000, 2000,
        // 4000, 8000, 8000 and so on, because each failure doubles the delay and the result is
        // capped.
        long delay = config.getMinReconnectPeriod();
        while (!closed) {
            try {
                Thread.sleep(delay);
                // The lock stops close from running between the closed check and the swap, so a
                // close either ends the loop here or waits and then closes the new connection.
                synchronized (this) {
                    if (closed) {
                        return;
                    }
                    connection = connect();
                }
                // Reported outside the lock, so the callback cannot hold up open or close.
                connectionStatusChangeCallback.onConnectionStatusChanged(ConnectionStatus.CONNECTED);
                return;
            } catch (TransportException e) {
                delay = Math.min(delay * 2, config.getMaxReconnectPeriod());
                LOG.warn("Reconnect fail, next try in {} ms", delay);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Override
    public void onMessageReceived(InnerMessage message) {
        // Every matching filter gets the message, so overlapping filters each see it; a topic that
        // matches no filter is dropped without a log.
        messageCallbacks.forEach((topicFilter, callback) -> {
            // Applies MQTT wildcards: the filter /modules/m/# matches /modules/m/a/b, and +
            // matches exactly one level.
            if (MqttTopic.isMatched(topicFilter, message.getTopic())) {
                try {
                    callback.onMessageReceived(message);
                } catch (Exception e) {
                    // Thrown back into the MQTT client it would drop the connection.
                    LOG.error("Handle message of {} fail, error = {}", message.getTopic(), e.getMessage());
                }
            }
        });
    }
}
