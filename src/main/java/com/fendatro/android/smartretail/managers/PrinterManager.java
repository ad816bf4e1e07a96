package com.fendatro.android.smartretail.managers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The printer the device prints to, as chosen in the settings; its code also names the
 * checkpoint of a delivery.
 */
public class PrinterManager {
    private static final String PREFERENCES_NAME = "PRINTER";
    private static final String PREF_PRINTER_DEFAULT = "PREF_PRINTER_DEFAULT";

    private final SharedPreferences preferences;

    public PrinterManager(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String getPrinterDefault() {
        // Empty until a printer is chosen in the settings. Nothing in this class writes the key.
        return preferences.getString(PREF_PRINTER_DEFAULT, "");
    }
}
