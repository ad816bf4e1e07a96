package com.fendatro.android.smartretail.core;

/**
 * State of the exhibited stock check in progress.
 */
public class ExhibitedInfo {
    public long CurrentExhibitedStockId;
    public long StockTime;
    public long LookupTime;

    /**
     * Sets every field back to 0.
     */
    public void reset() {
        CurrentExhibitedStockId = 0;
        StockTime = 0;
        LookupTime = 0;
    }
}
