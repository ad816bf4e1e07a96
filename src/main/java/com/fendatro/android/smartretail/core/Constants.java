package com.fendatro.android.smartretail.core;

/**
 * Fixed values of the app.
 */
public class Constants {
    /** How long, in milliseconds, a dropped reader link may take to be reported disconnected */
    public static final long CONNECT_TIMEOUT = 5000;
}
