package com.fendatro.android.smartretail.enumerators;

/**
 * Tag access operation reported to an AccessTagListener.
 */
public enum TAG_ACCESS_OPERATION {
    /**
     * The reads return the TID or EPC bank; WRITE and LOCK change the tag.
     */
    READ_TID,
    READ_EPC,
    WRITE,
    LOCK
}
