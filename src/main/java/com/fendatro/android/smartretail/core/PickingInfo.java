package com.fendatro.android.smartretail.core;

import android.content.SharedPreferences;

import com.fendatro.android.smartretail.enumerators.OPERATING_MODE;
import com.fendatro.android.smartretail.enumerators.ORDER_MODE;
import com.fendatro.android.smartretail.enumerators.PICKING_TRIGGER_MODE;

/**
 * The picking settings, loaded from the settings preferences: what the trigger reads (RFID or
 * barcode), whether details are read in order, whether a repeated tag blocks the reading and how
 * many EPCs one trigger press adds.
 */
public class PickingInfo {
    /**
     * A public field other code can change; the other three settings change only through load.
     */
    public OPERATING_MODE OperatingMode = OPERATING_MODE.MODE_RFID;
    private ORDER_MODE orderMode = ORDER_MODE.MODE_WITHOUT_ORDER;
    private boolean blockOnRepeated;
    private PICKING_TRIGGER_MODE triggerMode = PICKING_TRIGGER_MODE.MODE_MORE_EPCS;

    /**
     * Each missing key keeps the current value. A stored name that is not a constant of its enum
     * makes valueOf throw and stops the load part way.
     */
    public void load(SharedPreferences preferences) {
        OperatingMode = OPERATING_MODE.valueOf(preferences.getString("picking_operating_mode", OperatingMode.name()));
        orderMode = ORDER_MODE.valueOf(preferences.getString("picking_order_mode", orderMode.name()));
        blockOnRepeated = preferences.getBoolean("picking_block_on_repeated", blockOnRepeated);
        triggerMode = PICKING_TRIGGER_MODE.valueOf(preferences.getString("picking_trigger_mode", triggerMode.name()));
    }

    public ORDER_MODE getOrderMode() {
        return orderMode;
    }

    public boolean getBlockOnRepeated() {
        return blockOnRepeated;
    }

    public PICKING_TRIGGER_MODE getTriggerMode() {
        return triggerMode;
    }
}
