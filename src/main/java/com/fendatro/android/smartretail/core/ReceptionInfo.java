package com.fendatro.android.smartretail.core;

import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * State of the receptions: the EPCs read and expected, the percentage of a package that must be
 * read before it may be received, and the date the store's packages were last downloaded (kept
 * in the preferences, sent as the reception date by tenants that report that date).
 */
public class ReceptionInfo {
    private static final String PREF_DOWNLOAD_DATE = "reception_download_date";
    private static final String PREF_BLOCK_RECEIVE_PERCENTAGE = "block_receive_percentage";

    public Set<String> TagsReadByEpc = new HashSet<>();
    public Set<String> SupplierReceptionEpcs = new HashSet<>();
    /**
     * 0 until load runs, and load keeps the current value when the preferences lack the key.
     */
    public int BlockReceivePercentage;

    private SharedPreferences preferences;
    private String prefDownloadDate;

    public void load(SharedPreferences preferences) {
        this.preferences = preferences;
        // Null until a download date has been saved, and getPrefDownloadDate then returns that
        // null.
        prefDownloadDate = preferences.getString(PREF_DOWNLOAD_DATE, null);
        BlockReceivePercentage = preferences.getInt(PREF_BLOCK_RECEIVE_PERCENTAGE, BlockReceivePercentage);
    }

    /**
     * The last download date as the server takes dates: yyyyMMddHHmmss.
     */
    public String getPrefDownloadDate() {
        return prefDownloadDate;
    }

    public void setPrefDownloadDate(Date date) {
        // Locale.US keeps the 14 digits ASCII whatever the device locale. The time is written in
        // the device's default time zone.
        prefDownloadDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(date);
        // Before load there are no preferences, so the date is kept only in memory.
        if (preferences != null) {
            preferences.edit().putString(PREF_DOWNLOAD_DATE, prefDownloadDate).apply();
        }
    }
}
