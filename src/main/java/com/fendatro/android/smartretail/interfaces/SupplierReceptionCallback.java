package com.fendatro.android.smartretail.interfaces;

/**
 * Told when a row of a reading list is tapped.
 */
public interface SupplierReceptionCallback {
    /**
     * position is the index of the tapped row in the list's adapter.
     */
    void onItemClick(int position);
}
