package com.fendatro.android.smartretail.listitems;

/**
 * Totals of a picking: units ordered, EPCs read, and what is left to read.
 */
public class ItemToPickingDetailTotal {
    private int total;
    private int readed;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getReaded() {
        return readed;
    }

    public void setReaded(int readed) {
        this.readed = readed;
    }

    public int getPending() {
        // The result is not clamped. With 10 units ordered and 12 EPCs read, this returns -2.
        return total - readed;
    }
}
