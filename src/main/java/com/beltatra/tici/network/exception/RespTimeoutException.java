/*
 * Checked exception distinguished only by its type; each constructor forwards its message and
 * cause to Exception.
 */
package com.beltatra.tici.network.exception;

/**
 * 响应超时
 */
public class RespTimeoutException extends Exception {
    public RespTimeoutException() {

    }

    public RespTimeoutException(String message) {
        super(message);
    }

    public RespTimeoutException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
