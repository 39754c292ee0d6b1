/*
 * Plain checked exception whose constructors pass an optional message and cause unchanged to the
 * Exception superclass.
 */
package com.beltatra.tici.network.exception;

/**
 * 请求超时异常
 */
public class ReqTimeoutException extends Exception {
    public ReqTimeoutException() {

    }

    public ReqTimeoutException(String message) {
        super(message);
    }

    public ReqTimeoutException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
