package com.fendatro.android.smartretail.enumerators;

/**
 * What started the current RFID reading on a screen: nothing yet, the handheld trigger or the
 * screen's button.
 */
public enum RFID_METHOD {
    /**
     * UNDEFINED is the state before any reading has started.
     */
    UNDEFINED,
    TRIGGER,
    BUTTON
}
