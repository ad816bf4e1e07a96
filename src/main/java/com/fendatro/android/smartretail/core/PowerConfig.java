/*
 * Holds one POWER_LEVEL for each reading process, starting from built-in defaults. load replaces
 * them when ConfigInfo.load hands over the settings preferences. Each getter returns the level
 * that was last loaded, and nothing here writes the settings back.
 */
package com.fendatro.android.smartretail.core;

import android.content.SharedPreferences;

import com.fendatro.android.smartretail.enumerators.POWER_LEVEL;

/**
 * The reader power each process reads at, taken from the settings (the name of a POWER_LEVEL
 * under each process's key).
 */
public class PowerConfig {
    private POWER_LEVEL powerForLocating = POWER_LEVEL.MAX;
    private POWER_LEVEL powerForQuickRead = POWER_LEVEL.HIGH;
    private POWER_LEVEL powerForPicking = POWER_LEVEL.MEDIUM;
    private POWER_LEVEL powerForIntermediateReception = POWER_LEVEL.HIGH;
    private POWER_LEVEL powerForRoadMapDispatch = POWER_LEVEL.HIGH;
    private POWER_LEVEL powerForAudit = POWER_LEVEL.MAX;
    private POWER_LEVEL powerForReadingInWriting = POWER_LEVEL.VERY_LOW;
    private POWER_LEVEL powerForWriting = POWER_LEVEL.LOW;

    /**
     * Package-private, so only code in this package, such as ConfigInfo.load, reloads the levels.
     * Each field is passed as its own fallback. A key missing from the settings therefore keeps
     * the current level, whether that is the built-in default or one from an earlier load.
     */
    void load(SharedPreferences preferences) {
        powerForLocating = read(preferences, "power_for_locating", powerForLocating);
        powerForQuickRead = read(preferences, "power_for_quick_read", powerForQuickRead);
        powerForPicking = read(preferences, "power_for_picking", powerForPicking);
        powerForIntermediateReception = read(preferences, "power_for_intermediate_reception", powerForIntermediateReception);
        powerForRoadMapDispatch = read(preferences, "power_for_road_map_dispatch", powerForRoadMapDispatch);
        powerForAudit = read(preferences, "power_for_audit", powerForAudit);
        powerForReadingInWriting = read(preferences, "power_for_reading_in_writing", powerForReadingInWriting);
        powerForWriting = read(preferences, "power_for_writing", powerForWriting);
    }

    /**
     * valueOf needs the exact constant name. A stored "high" where the constant is HIGH throws
     * IllegalArgumentException, which ends load and leaves the later fields unchanged. A key
     * stored as a non-string makes getString throw ClassCastException.
     */
    private static POWER_LEVEL read(SharedPreferences preferences, String key, POWER_LEVEL defaultLevel) {
        return POWER_LEVEL.valueOf(preferences.getString(key, defaultLevel.name()));
    }

    public POWER_LEVEL getPowerForLocating() {
        return powerForLocating;
    }

    public POWER_LEVEL getPowerForQuickRead() {
        return powerForQuickRead;
    }

    public POWER_LEVEL getPowerForPicking() {
        return powerForPicking;
    }

    public POWER_LEVEL getPowerForIntermediateReception() {
        return powerForIntermediateReception;
    }

    public POWER_LEVEL getPowerForRoadMapDispatch() {
        return powerForRoadMapDispatch;
    }

    public POWER_LEVEL getPowerForAudit() {
        return powerForAudit;
    }

    public POWER_LEVEL getPowerForReadingInWriting() {
        return powerForReadingInWriting;
    }

    public POWER_LEVEL getPowerForWriting() {
        return powerForWriting;
    }
}
