package com.fendatro.android.smartretail.interfaces;

/**
 * Told when the RFD8500's scanner session ends.
 */
public interface RFD8500DisconnectHandler {
    /**
     * Called once the reader's scanner session is over.
     */
    void onRFD8500Disconnected();
}
