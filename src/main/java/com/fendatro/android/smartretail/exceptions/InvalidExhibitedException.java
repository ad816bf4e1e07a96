package com.fendatro.android.smartretail.exceptions;

/**
 * The exhibited stock check cannot start or go on: the store has no exhibition or no stock, or
 * the exhibition is already finished. The message says which, for the user.
 */
public class InvalidExhibitedException extends Exception {
    /**
     * The message goes to the user, so it must be readable text.
     */
    public InvalidExhibitedException(String message) {
        super(message);
    }
}
