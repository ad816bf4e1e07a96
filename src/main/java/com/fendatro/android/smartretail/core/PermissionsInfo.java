package com.fendatro.android.smartretail.core;

import com.fendatro.android.smartretail.enumerators.SYSTEM_MODULE;

import java.util.HashSet;
import java.util.Set;

/**
 * The modules the logged-in user may use, as the log-in answer lists them: module names
 * separated by commas (e.g. "PICKING,RECEPTION").
 */
public class PermissionsInfo {
    private final Set<SYSTEM_MODULE> modules = new HashSet<>();

    /**
     * Replaces the whole set; null leaves no module. Names are trimmed, so "PICKING, RECEPTION"
     * works, but case must match. An empty name matches nothing, and duplicates count once.
     */
    public void set(String permissions) {
        modules.clear();
        if (permissions == null) {
            return;
        }
        for (String name : permissions.split(",")) {
            try {
                modules.add(SYSTEM_MODULE.valueOf(name.trim()));
            } catch (IllegalArgumentException e) {
                // A module this app does not know opens nothing.
            }
        }
    }

    public boolean hasPermission(SYSTEM_MODULE module) {
        return modules.contains(module);
    }
}
