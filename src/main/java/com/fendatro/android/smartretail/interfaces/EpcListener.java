package com.fendatro.android.smartretail.interfaces;

/**
 * Receives every tag the reader reports during an inventory.
 */
public interface EpcListener {
    /**
     * @param epc  the tag's EPC, in hex
     * @param rssi the peak signal strength the reader measured for it
     */
    void onEpcListened(String epc, String rssi);
}
