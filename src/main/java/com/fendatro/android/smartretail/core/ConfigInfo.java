package com.fendatro.android.smartretail.core;

import android.content.SharedPreferences;

/**
 * The app's reader and notification settings, loaded from the settings preferences.
 */
public class ConfigInfo {
    /** Let the reader itself drop tags without the configured EPC header. */
    public boolean USE_HARDWARE_FILTER = true;
    /** The reader must stay within the restricted (Chilean) region and power. */
    public boolean RFID_RESTRICTED;
    public final PowerConfig POWER_CONFIG = new PowerConfig();
    /** Alert the user of new pickups for the store. */
    public boolean RECEIVE_PICKUP_NOTIFICATIONS = true;
    /** Offer the outlet price (price 3) on price labels. */
    public boolean SHOW_OUTLET_PRICE;
    /** Offer to mail the restocker when a picking detail is paused for missing stock. */
    public boolean MISSING_STOCK_MAIL;
    /** The settings last loaded, where the setters store their values. */
    private SharedPreferences preferences;

    /**
     * Each missing key keeps the field's current value: its default, or what an earlier load set.
     * The preferences are kept for the setters.
     */
    public void load(SharedPreferences preferences) {
        this.preferences = preferences;
        USE_HARDWARE_FILTER = preferences.getBoolean("use_hardware_filter", USE_HARDWARE_FILTER);
        RFID_RESTRICTED = preferences.getBoolean("rfid_restricted", RFID_RESTRICTED);
        POWER_CONFIG.load(preferences);
        RECEIVE_PICKUP_NOTIFICATIONS = preferences.getBoolean("receive_pickup_notifications", RECEIVE_PICKUP_NOTIFICATIONS);
        SHOW_OUTLET_PRICE = preferences.getBoolean("show_outlet_price", SHOW_OUTLET_PRICE);
        MISSING_STOCK_MAIL = preferences.getBoolean("missing_stock_mail", MISSING_STOCK_MAIL);
    }

    public void setReceivePickupNotifications(boolean receive) {
        RECEIVE_PICKUP_NOTIFICATIONS = receive;
        store("receive_pickup_notifications", receive);
    }

    /**
     * Only stored; no field here holds this value.
     */
    public void setReceiveInterstoreShipmentPickingNotifications(boolean receive) {
        store("receive_interstore_shipment_picking_notifications", receive);
    }

    /**
     * Before the first load there are no preferences, so the setters save nothing.
     */
    private void store(String key, boolean value) {
        if (preferences != null) {
            // apply() writes in the background and does not report failure.
            preferences.edit().putBoolean(key, value).apply();
        }
    }
}
