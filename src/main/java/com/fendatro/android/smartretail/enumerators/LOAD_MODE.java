package com.fendatro.android.smartretail.enumerators;

/**
 * How dispatch road maps reach the dispatch screen: all downloaded ones at once, or each one only
 * when the user adds it by its barcode.
 */
public enum LOAD_MODE {
    /**
     * The manual mode needs each road map added by barcode before use.
     */
    MODE_AUTOMATIC,
    MODE_MANUAL
}
