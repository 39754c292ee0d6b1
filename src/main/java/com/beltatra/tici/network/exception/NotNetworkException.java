/*
 * Checked exception adding no state; its constructors hand an optional message and cause straight
 * to Exception.
 */
package com.beltatra.tici.network.exception;

public class NotNetworkException extends Exception {
    public NotNetworkException() {

    }

    public NotNetworkException(String message) {
        super(message);
    }

    public NotNetworkException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
