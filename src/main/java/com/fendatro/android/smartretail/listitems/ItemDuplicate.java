package com.fendatro.android.smartretail.listitems;

import java.util.ArrayList;

/**
 * An EPC read on the quick-read screen, numbered in the order it was first seen, with every
 * distinct TID read under it. More than one TID means several tags share the EPC.
 */
public class ItemDuplicate {

    /**
     * What the EPC decodes to.
     */
    public enum EpcType {
        PRODUCT,
        PACKAGE,
        INVALID
    }

    private final int index;
    private final String epc;
    private final ArrayList<String> tids = new ArrayList<>();
    /**
     * The EPC counts as INVALID until the caller sets what it decodes to.
     */
    private EpcType type = EpcType.INVALID;

    public ItemDuplicate(int index, String epc) {
        this.index = index;
        this.epc = epc;
    }

    public int getIndex() {
        return index;
    }

    public String getEpc() {
        return epc;
    }

    /**
     * This is the live list, and callers add to it. Nothing here keeps its entries distinct.
     */
    public ArrayList<String> getTids() {
        return tids;
    }

    public EpcType getType() {
        return type;
    }

    public void setType(EpcType type) {
        this.type = type;
    }

    /**
     * A single TID, or none, means no other tag shares the EPC.
     */
    public boolean isDuplicate() {
        return tids.size() > 1;
    }
}
