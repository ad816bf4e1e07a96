package com.fendatro.android.smartretail.listitems;

/**
 * A dispatch road map row of the chosen mail company: its packages and garments, how many were
 * read, and whether it takes part in the current read. total and read count packages, or garments
 * when the tenant completes EPC reads.
 */
public class ItemRoadMapDispatch {
    private final long id;
    private final int packages;
    private final int readPackages;
    private final int total;
    private final int read;
    /**
     * Only the checked state can change after construction, as the user picks or drops the row
     * from the read.
     */
    private boolean checked;

    public ItemRoadMapDispatch(long id, int packages, int readPackages, int total, int read, boolean checked) {
        this.id = id;
        this.packages = packages;
        this.readPackages = readPackages;
        this.total = total;
        this.read = read;
        this.checked = checked;
    }

    public long getId() {
        return id;
    }

    public int getPackages() {
        return packages;
    }

    public int getReadPackages() {
        return readPackages;
    }

    public int getTotal() {
        return total;
    }

    public int getRead() {
        return read;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
