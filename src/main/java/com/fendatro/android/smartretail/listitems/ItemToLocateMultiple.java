package com.fendatro.android.smartretail.listitems;

import java.util.Date;

/**
 * A product listed on the locate-multiple screen, with how close its nearest tag was last heard
 * (0 to 100). The value decays while no read of the product arrives.
 */
public class ItemToLocateMultiple {

    /**
     * Points lost per decay pass (the screen runs one every 100 ms, so a full bar empties in
     * 2.5 seconds without reads).
     */
    private static final int PROGRESS_DECAY = 4;

    private final long id;
    private final String code;
    private final long colorId;
    private final long sizeId;
    private final long productModelId;
    private final String description;
    private int progress;
    private Date dateTime;

    public ItemToLocateMultiple(long id, String code, long colorId, long sizeId, long productModelId, String description) {
        this.id = id;
        this.code = code;
        this.colorId = colorId;
        this.sizeId = sizeId;
        this.productModelId = productModelId;
        this.description = description;
    }

    public long getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public long getColorId() {
        return colorId;
    }

    public long getSizeId() {
        return sizeId;
    }

    public long getProductModelId() {
        return productModelId;
    }

    public String getDescription() {
        return description;
    }

    public synchronized int getProgress() {
        return progress;
    }

    public synchronized void setProgress(int progress) {
        // Any value is clamped into 0..100 before it is stored, so 130 is kept as 100 and -5 as 0.
        this.progress = Math.max(0, Math.min(100, progress));
    }

    /**
     * Lowers the progress by one decay step.
     *
     * @return true when the value changed, false when it was already 0
     */
    public synchronized boolean decreaseProgress() {
        if (progress <= 0) {
            return false;
        }
        // From 2 the step lands on 0, not -2. The next call then returns false, so a caller can
        // tell when the bar is already empty.
        progress = Math.max(0, progress - PROGRESS_DECAY);
        return true;
    }

    /**
     * When a read of the product last moved its progress; null until the first one.
     */
    public Date getDateTime() {
        return dateTime;
    }

    /**
     * Unlike progress, dateTime is not guarded by the object's lock.
     */
    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }
}
