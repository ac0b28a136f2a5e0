/*
 * Converts objects to and from JSON text with one shared Jackson mapper and turns Jackson's
 * processing errors into the checked JsonException. A configured ObjectMapper is thread-safe, so
 * every caller shares the static instance.
 */
package com.taldenex.sdk.iot.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.taldenex.sdk.iot.module.exception.JsonException;

/**
 * JSON mapping of the messages exchanged with the hub; unknown fields are ignored.
 */
public class JsonUtil {
    /**
     * Extra fields in incoming JSON are skipped instead of failing, so payloads with more fields
     * still map.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private JsonUtil() {
    }

    public static String toJson(Object obj) throws JsonException {
        try {
            return MAPPER.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            throw new JsonException(e.getMessage(), e);
        }
    }

    public static <T> T fromJson(String json, Class<T> cls) throws JsonException {
        try {
            return MAPPER.readValue(json, cls);
        } catch (JsonProcessingException e) {
            throw new JsonException(e.getMessage(), e);
        }
    }
}
