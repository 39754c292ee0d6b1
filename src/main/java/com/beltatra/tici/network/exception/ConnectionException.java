/*
 * Checked exception with no state of its own; its constructors forward an optional message and
 * cause to Exception.
 */
package com.beltatra.tici.network.exception;

public class ConnectionException extends Exception {
    public ConnectionException() {

    }

    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
