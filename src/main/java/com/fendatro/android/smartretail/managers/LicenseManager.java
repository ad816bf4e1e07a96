package com.fendatro.android.smartretail.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.Tenant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The licensed client's settings, kept in the preferences as one JSON document: the server's base
 * URL ("BaseUrl"), the client ("ClientId"), the EPC layout ("EpcHeader", "PackageEpcHeader" and the
 * inclusive character ranges "GroupCharStart"/"GroupCharEnd", "ProductModelCharStart"/"...End",
 * "ColorCharStart"/"...End", "SizeCharStart"/"...End"; a negative group range means the EPC carries
 * no group) and the tenant's flags that Tenant reads. A store may set a local server URL that
 * replaces the base URL.
 */
public class LicenseManager {
    private static final String PREFERENCES_NAME = "LICENSE";
    private static final String PREF_SETTINGS = "PREF_SETTINGS";
    private static final String PREF_LOCAL_URL = "PREF_LOCAL_URL";

    private final SharedPreferences preferences;

    public LicenseManager(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores the licensed client's settings; load() then applies them.
     */
    public void setSettings(JSONObject settings) {
        // apply() updates the in-memory preferences at once, so a load() right after this already
        // sees the new settings.
        preferences.edit().putString(PREF_SETTINGS, settings.toString()).apply();
    }

    /**
     * Applies the stored settings to Application (server URL, client) and Tenant.
     */
    public void load() {
        JSONObject settings = getSettings();
        // -1 when the settings carry no client, as before any settings were stored.
        Application.CLIENT_ID = settings.optLong("ClientId", -1);
        Tenant.load(settings);
        // Passing true lets the store's local URL, when set, win over the licensed BaseUrl.
        Application.BASE_URL = getBaseUrl(true);
    }

    /**
     * Sets the store's local server URL; an empty one goes back to the licensed base URL.
     */
    public void setLocalUrl(String localUrl) {
        preferences.edit().putString(PREF_LOCAL_URL, localUrl).apply();
        // Takes effect at once, without another load().
        Application.BASE_URL = getBaseUrl(true);
    }

    /**
     * The server's URL: the store's local one when asked for and set, else the licensed one.
     */
    public String getBaseUrl(boolean local) {
        String localUrl = preferences.getString(PREF_LOCAL_URL, "");
        // Null when no local URL applies and the settings carry no BaseUrl.
        return local && !TextUtils.isEmpty(localUrl) ? localUrl : getSettings().optString("BaseUrl", null);
    }

    private JSONObject getSettings() {
        try {
            // Reparsed on every call, so each getter reflects the last setSettings. With nothing
            // stored, the document is empty and every getter returns its default.
            return new JSONObject(preferences.getString(PREF_SETTINGS, "{}"));
        } catch (JSONException e) {
            // Unparsable settings count as none, so every getter returns its default instead of
            // throwing.
            return new JSONObject();
        }
    }

    public int getClient() {
        return getSettings().optInt("ClientId", -1);
    }

    public String getEpcHeader() {
        return getSettings().optString("EpcHeader", "");
    }

    public String getPackageEpcHeader() {
        return getSettings().optString("PackageEpcHeader", "");
    }

    public int getGroupCharStart() {
        // -1 when missing. A negative group range means the EPC carries no group.
        return getSettings().optInt("GroupCharStart", -1);
    }

    public int getGroupCharEnd() {
        return getSettings().optInt("GroupCharEnd", -1);
    }

    public int getProductModelCharStart() {
        return getSettings().optInt("ProductModelCharStart", -1);
    }

    public int getProductModelCharEnd() {
        return getSettings().optInt("ProductModelCharEnd", -1);
    }

    public int getColorCharStart() {
        return getSettings().optInt("ColorCharStart", -1);
    }

    public int getColorCharEnd() {
        return getSettings().optInt("ColorCharEnd", -1);
    }

    public int getSizeCharStart() {
        return getSettings().optInt("SizeCharStart", -1);
    }

    public int getSizeCharEnd() {
        return getSettings().optInt("SizeCharEnd", -1);
    }
}
