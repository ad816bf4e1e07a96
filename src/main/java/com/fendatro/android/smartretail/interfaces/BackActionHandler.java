package com.fendatro.android.smartretail.interfaces;

/**
 * Marks a screen whose action bar shows the Up arrow; Up then acts as the Back key.
 */
public interface BackActionHandler {
}
