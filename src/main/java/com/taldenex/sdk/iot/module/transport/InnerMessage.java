/*
 * A topic and payload pair passed between the transport and a connection, with an optional request
 * id; the payload is fixed at construction, while the topic and request id can be reset later.
 */
package com.taldenex.sdk.iot.module.transport;

/**
 * A message on a topic; the request id, when set, travels on the topic.
 */
public class InnerMessage {
    private String topic;
    private final String payload;
    private String requestId;

    public InnerMessage(String topic, String payload) {
        // Leaves the request id null, so the message carries none.
        this(topic, payload, null);
    }

    public InnerMessage(String topic, String payload, String requestId) {
        this.topic = topic;
        this.payload = payload;
        this.requestId = requestId;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getPayload() {
        return payload;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
