package com.fendatro.android.smartretail.exceptions;

/**
 * The store has no audit to work on: none was downloaded, or the one stored is no longer open.
 */
public class InvalidAuditException extends Exception {
    /**
     * The message is passed unchanged to Exception.
     */
    public InvalidAuditException(String message) {
        super(message);
    }
}
