package com.fendatro.android.smartretail.interfaces;

/**
 * Receives the presses and releases of the reader's handheld trigger.
 */
public interface TriggerListener {
    /**
     * Each press is followed by onTriggerReleased when let go.
     */
    void onTriggerPressed();

    void onTriggerReleased();
}
