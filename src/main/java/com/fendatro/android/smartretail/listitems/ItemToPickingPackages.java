package com.fendatro.android.smartretail.listitems;

/**
 * A package of a picking with the number of EPCs put into it.
 */
public class ItemToPickingPackages {
    private final long id;
    private final String epc;
    private final long state;
    private final int quantity;

    public ItemToPickingPackages(long id, String epc, long state, int quantity) {
        this.id = id;
        this.epc = epc;
        this.state = state;
        this.quantity = quantity;
    }

    public long getId() {
        return id;
    }

    @Override
    public String toString() {
        // The row text is the package EPC followed by its count, such as "<epc> (3)"; id and state
        // are not shown.
        return epc + " (" + quantity + ")";
    }
}
