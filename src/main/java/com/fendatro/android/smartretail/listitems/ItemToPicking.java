/*
 * Immutable picking id and code; toString returns the bare code, so a list adapter that renders
 * items by toString shows just it.
 */
package com.fendatro.android.smartretail.listitems;

/**
 * A picking in the pending or prepared lists.
 */
public class ItemToPicking {
    private final long id;
    private final String code;

    public ItemToPicking(long id, String code) {
        this.id = id;
        this.code = code;
    }

    public long getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return code;
    }
}
