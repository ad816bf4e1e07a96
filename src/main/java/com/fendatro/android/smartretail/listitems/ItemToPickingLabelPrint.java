package com.fendatro.android.smartretail.listitems;

/**
 * A product code of a group picking and how many labels to print for it.
 */
public class ItemToPickingLabelPrint {
    /**
     * The code and label count are fixed at construction, and the count is stored as given,
     * unchecked.
     */
    private final String code;
    private final int count;

    public ItemToPickingLabelPrint(String code, int count) {
        this.code = code;
        this.count = count;
    }

    public String getCode() {
        return code;
    }

    public int getCount() {
        return count;
    }
}
