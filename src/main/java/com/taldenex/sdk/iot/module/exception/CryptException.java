/*
 * A checked failure that carries only a message and is caught along with every other
 * GeneraException.
 */
package com.taldenex.sdk.iot.module.exception;

public class CryptException extends GeneraException {
    private static final long serialVersionUID = 1L;

    public CryptException(String message) {
        super(message);
    }
}
