/*
 * A checked failure of the hub connection with a retryable flag; both constructors leave the flag
 * false, so it becomes true only through setRetryable.
 */
package com.taldenex.sdk.iot.module.exception;

/**
 * A failure of the connection to the hub; retryable when trying again may succeed.
 */
public class TransportException extends GeneraException {
    private static final long serialVersionUID = 1L;

    private boolean retryable;

    public TransportException(String message) {
        super(message);
    }

    public TransportException(String message, Throwable cause) {
        super(message, cause);
    }

    public boolean isRetryable() {
        return retryable;
    }

    public void setRetryable(boolean retryable) {
        this.retryable = retryable;
    }
}
