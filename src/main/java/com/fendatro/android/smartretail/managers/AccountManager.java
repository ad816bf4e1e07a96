package com.fendatro.android.smartretail.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.fendatro.android.smartretail.core.Application;

/**
 * The logged-in user's session, kept in the preferences so that it outlives the process: the
 * server's token, the user name, the permissions and the stores the log-in answer gave.
 */
public class AccountManager {
    private static final String PREFERENCES_NAME = "ACCOUNT";
    private static final String PREF_USER_TOKEN = "PREF_USER_TOKEN";
    private static final String PREF_USER_NAME = "PREF_USER_NAME";
    private static final String PREF_PERMISSIONS = "PREF_PERMISSIONS";
    private static final String PREF_STORES = "PREF_STORES";
    private static final String PREF_EXPEDITION_STORE = "PREF_EXPEDITION_STORE";

    private final SharedPreferences preferences;

    public AccountManager(Context context) {
        // This is a file of its own, separate from the "SYNC" preferences, so reset() clears only
        // the session.
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Puts the stored session (user name and permissions) back into Application.
     */
    public void load() {
        // Both values come back null when no session is stored. The Application fields are static,
        // so they have to be refilled after the process restarts.
        Application.USER_NAME = preferences.getString(PREF_USER_NAME, null);
        Application.PERMISSIONS.set(preferences.getString(PREF_PERMISSIONS, null));
    }

    public String getUserToken() {
        return preferences.getString(PREF_USER_TOKEN, null);
    }

    public void setUserToken(String userToken) {
        // apply() writes to disk in the background, but the new value is visible at once to later
        // reads of these preferences.
        preferences.edit().putString(PREF_USER_TOKEN, userToken).apply();
    }

    public void setUserName(String userName) {
        preferences.edit().putString(PREF_USER_NAME, userName).apply();
        Application.USER_NAME = userName;
    }

    public void setPermissions(String permissions) {
        preferences.edit().putString(PREF_PERMISSIONS, permissions).apply();
        Application.PERMISSIONS.set(permissions);
    }

    /**
     * The stores the user may work in, as the log-in answer lists them.
     */
    public void setStores(String stores) {
        preferences.edit().putString(PREF_STORES, stores).apply();
    }

    public String getStores() {
        // This returns an empty string, not null, until a log-in has stored the stores.
        return preferences.getString(PREF_STORES, "");
    }

    /**
     * The stores an expedition of the user may go to, as the log-in answer lists them.
     */
    public String getExpeditionStore() {
        return preferences.getString(PREF_EXPEDITION_STORE, "");
    }

    public void setExpeditionStore(String expeditionStore) {
        preferences.edit().putString(PREF_EXPEDITION_STORE, expeditionStore).apply();
    }

    /**
     * Logs out: forgets the whole session.
     */
    public void reset() {
        // clear() drops every key of this file, including the token and the store lists. The
        // Application fields are cleared as well, so they don't keep the old user until a restart.
        preferences.edit().clear().apply();
        Application.USER_NAME = null;
        Application.PERMISSIONS.set(null);
    }
}
