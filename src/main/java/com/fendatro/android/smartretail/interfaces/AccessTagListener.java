package com.fendatro.android.smartretail.interfaces;

import com.fendatro.android.smartretail.enumerators.TAG_ACCESS_OPERATION;
import com.fendatro.android.smartretail.enumerators.TAG_ACCESS_OPERATION_RESULT;

/**
 * Receives the outcome of tag access operations (reads, writes, locks).
 */
public interface AccessTagListener {
    /**
     * @param epc       the tag's EPC (the new one after a write)
     * @param tid       the bank data a read returned, or null
     * @param operation the operation that finished
     * @param result    OK, or UNDEFINED when the operation failed
     */
    void onAccessTagListened(String epc, String tid, TAG_ACCESS_OPERATION operation, TAG_ACCESS_OPERATION_RESULT result);
}
