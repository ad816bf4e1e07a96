package com.fendatro.android.smartretail.enumerators;

/**
 * Outcome of a tag access operation; UNDEFINED when the reader could not complete it.
 */
public enum TAG_ACCESS_OPERATION_RESULT {
    /**
     * There is no separate failure code; any incomplete operation reports UNDEFINED.
     */
    OK,
    UNDEFINED
}
