/*
 * Checked exception for each failed daemon request, carrying a message alone or a message with its
 * underlying cause.
 */
package com.huawei.m2m.edge.daemon.client;

public class DaemonHttpException extends Exception{
    private static final long serialVersionUID = 4367146366801317442L;

    public DaemonHttpException(String message) {
        super(message);
    }

    public DaemonHttpException(String message, Throwable cause) {
        super(message, cause);
    }

}
