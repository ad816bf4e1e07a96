package com.fendatro.android.smartretail.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

/**
 * Keeps the dates that decide when the master tables are due for a new download (they expire
 * MASTER_TABLES_DAYS after the last one) and when the files of saved EPCs are deleted (the
 * expiration date set at the last master download or deletion).
 */
public class UpdateMasterTablesHelper {
    private static final String PREFERENCES_NAME = "UpdateMasterTables";
    private static final String KEY_LAST_UPDATE = "last_update";
    private static final String KEY_EPCS_IN_TXT_EXPIRATION = "epcs_in_txt_expiration";
    private static final long MASTER_TABLES_DAYS = 7;
    private static final long EPCS_IN_TXT_DAYS = 30;

    private final SharedPreferences preferences;

    public UpdateMasterTablesHelper(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Whether the master tables were never downloaded or their last download is
     * MASTER_TABLES_DAYS old.
     */
    public boolean haveTheDaysExpired() {
        long lastUpdate = preferences.getLong(KEY_LAST_UPDATE, 0);
        // A stored 0 means never downloaded. 7 days is 604,800,000 ms. If the clock is set back,
        // the difference is negative and the tables count as current.
        return lastUpdate == 0 || System.currentTimeMillis() - lastUpdate >= TimeUnit.DAYS.toMillis(MASTER_TABLES_DAYS);
    }

    public void saveLastUpdate() {
        // apply() writes asynchronously; the new value is readable from these preferences at once.
        preferences.edit().putLong(KEY_LAST_UPDATE, System.currentTimeMillis()).apply();
    }

    /**
     * Whether the saved EPC files are due for deletion; with no expiration date stored they are.
     */
    public boolean haveTheSaveOfEpcsInTxtExpired() {
        long expiration = preferences.getLong(KEY_EPCS_IN_TXT_EXPIRATION, 0);
        // The default 0 makes the first check true, so deletion happens before any expiration is
        // stored.
        return System.currentTimeMillis() >= expiration;
    }

    /**
     * The saved EPC files expire EPCS_IN_TXT_DAYS from now.
     */
    public void saveExpirationDateOfSavingEpcsInTxt() {
        // 30 days is 2,592,000,000 ms, which is too large for an int but fits this long.
        long expiration = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(EPCS_IN_TXT_DAYS);
        preferences.edit().putLong(KEY_EPCS_IN_TXT_EXPIRATION, expiration).apply();
    }
}
