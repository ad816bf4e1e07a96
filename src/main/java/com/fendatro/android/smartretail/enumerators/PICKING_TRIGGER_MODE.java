package com.fendatro.android.smartretail.enumerators;

/**
 * How many EPCs one trigger press adds to a picking: only the first one read, or every one read.
 */
public enum PICKING_TRIGGER_MODE {
    /**
     * MODE_ONE_EPC keeps only the first EPC read in each trigger press.
     */
    MODE_ONE_EPC,
    MODE_MORE_EPCS
}
