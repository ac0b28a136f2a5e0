/*
 * Converts between objects and JSON with one shared ObjectMapper. Every processing error is
 * wrapped in DaemonHttpException, keeping the original message and cause.
 */
package com.huawei.m2m.edge.daemon.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.m2m.edge.daemon.client.DaemonHttpException;

/**
 * JSON mapping of the daemon's bodies; fields the DTOs do not know are ignored.
 */
public class JacksonUtil {
    /**
     * Configured once at class load and never changed afterwards, so all threads can share the one
     * mapper.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private JacksonUtil() {
    }

    public static String pojo2Json(Object obj) throws DaemonHttpException {
        try {
            return MAPPER.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            throw new DaemonHttpException("to json fail: " + e.getMessage(), e);
        }
    }

    /**
     * JSON that lacks some keys leaves the matching fields at their defaults.
     */
    public static <T> T json2Pojo(String json, Class<T> cls) throws DaemonHttpException {
        try {
            return MAPPER.readValue(json, cls);
        } catch (JsonProcessingException e) {
            throw new DaemonHttpException("from json fail: " + e.getMessage(), e);
        }
    }
}
