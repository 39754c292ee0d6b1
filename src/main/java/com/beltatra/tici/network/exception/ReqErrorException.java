/*
 * Checked exception with no extra state; the constructors forward an optional message and cause to
 * Exception.
 */
package com.beltatra.tici.network.exception;

/**
 * 请求错误
 */
public class ReqErrorException extends Exception {
    public ReqErrorException() {

    }

    public ReqErrorException(String message) {
        super(message);
    }

    public ReqErrorException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
