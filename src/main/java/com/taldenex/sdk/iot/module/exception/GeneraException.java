/*
 * Common checked base, so callers can catch JSON, transport and crypt failures in one clause; the
 * two constructors keep or leave out the cause.
 */
package com.taldenex.sdk.iot.module.exception;

/**
 * Base of the module client's checked exceptions.
 */
public class GeneraException extends Exception {
    private static final long serialVersionUID = 1L;

    public GeneraException(String message) {
        super(message);
    }

    public GeneraException(String message, Throwable cause) {
        super(message, cause);
    }
}
