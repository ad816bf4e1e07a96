package com.fendatro.android.smartretail.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fendatro.android.smartretail.interfaces.BarcodeListener;

/**
 * Receives the scans DataWedge broadcasts (its profile sends them as "com.fendatro.DWBARCODE"
 * intents) and hands each barcode to the listener.
 */
public class DataWedgeReceiver extends BroadcastReceiver {
    /**
     * The extra in which DataWedge carries the decoded data as text.
     */
    private static final String EXTRA_DATA = "com.symbol.datawedge.data_string";

    private final BarcodeListener barcodeListener;

    public DataWedgeReceiver(BarcodeListener barcodeListener) {
        this.barcodeListener = barcodeListener;
    }

    /**
     * DataWedge names the symbology only as text, so the barcode goes out with its length.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String barcode = intent.getStringExtra(EXTRA_DATA);
        // Intents without scan data never reach the listener.
        if (barcode != null) {
            barcodeListener.onBarcodeListened(barcode, barcode.length());
        }
    }
}
