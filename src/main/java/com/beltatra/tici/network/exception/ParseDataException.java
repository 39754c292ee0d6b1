/*
 * Plain checked exception; catching it by type is its only distinction, as constructors just
 * forward message and cause.
 */
package com.beltatra.tici.network.exception;

/**
 * 解析错误
 */
public class ParseDataException extends Exception {
    public ParseDataException() {

    }

    public ParseDataException(String message) {
        super(message);
    }

    public ParseDataException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
