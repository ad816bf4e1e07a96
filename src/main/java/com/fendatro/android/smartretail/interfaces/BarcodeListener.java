package com.fendatro.android.smartretail.interfaces;

/**
 * Receives each barcode the scanner decodes.
 */
public interface BarcodeListener {
    /**
     * @param barcode the decoded data
     * @param type    the symbology code the scanner reports; DataWedge names the symbology only
     *                as text, so its scans carry the data length here
     */
    void onBarcodeListened(String barcode, int type);
}
