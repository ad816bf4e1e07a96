package com.fendatro.android.smartretail.core;

import com.fendatro.android.smartretail.entities.ExpeditionPackageEpc;

import java.util.concurrent.ConcurrentHashMap;

/**
 * State of the expedition in progress: the closed packages not yet saved, keyed by package tag,
 * each with its EPCs. The expedition and outbound despatch note managers share this one map, so
 * the packages outlive the screen that filled them.
 */
public class ExpeditionInfo {
    /**
     * Both levels are ConcurrentHashMaps, so a single get or put needs no outside lock; neither
     * level accepts null keys or values.
     */
    public final ConcurrentHashMap<String, ConcurrentHashMap<String, ExpeditionPackageEpc>> packages = new ConcurrentHashMap<>();
}
