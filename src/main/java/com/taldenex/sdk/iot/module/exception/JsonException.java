/*
 * Wraps a JSON mapping failure and always keeps its cause; JsonUtil raises it from Jackson's
 * processing errors.
 */
package com.taldenex.sdk.iot.module.exception;

public class JsonException extends GeneraException {
    private static final long serialVersionUID = 1L;

    public JsonException(String message, Throwable cause) {
        super(message, cause);
    }
}
