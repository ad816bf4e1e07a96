package com.fendatro.android.smartretail.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.fendatro.android.smartretail.core.Application;

/**
 * The store the device works in, kept in the preferences so that it outlives the process.
 */
public class StoreManager {
    private static final String PREFERENCES_NAME = "STORE";
    private static final String PREF_STORE_ID = "PREF_STORE_ID";
    private static final String PREF_STORE_NAME = "PREF_STORE_NAME";

    private final SharedPreferences preferences;

    public StoreManager(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Puts the stored store back into Application.
     */
    public void load() {
        // 0 when no store was chosen, or after reset().
        Application.STORE_ID = preferences.getLong(PREF_STORE_ID, 0);
    }

    /**
     * Called by the store selection.
     */
    public void setStore(long storeId, String storeName) {
        // Id and name go in one edit, so they are stored together.
        preferences.edit().putLong(PREF_STORE_ID, storeId).putString(PREF_STORE_NAME, storeName).apply();
        Application.STORE_ID = storeId;
    }

    public String getStoreName() {
        return preferences.getString(PREF_STORE_NAME, "");
    }

    /**
     * Leaves the store, as on a change of store or a logout.
     */
    public void reset() {
        // clear() removes every key of the STORE preferences, including the name.
        preferences.edit().clear().apply();
        Application.STORE_ID = 0;
    }
}
