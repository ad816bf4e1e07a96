package com.fendatro.android.smartretail.listitems;

import java.text.DateFormat;
import java.util.Date;

/**
 * A pickup in the pickups list.
 */
public class ItemToPickup {
    private final long id;
    private final String orderNote;
    private final long stateId;
    private final Date date;

    public ItemToPickup(long id, String orderNote, long stateId, Date date) {
        this.id = id;
        this.orderNote = orderNote;
        this.stateId = stateId;
        this.date = date;
    }

    public long getId() {
        return id;
    }

    public String getOrderNote() {
        return orderNote;
    }

    /**
     * The row's text: the order note, and its date when it has one.
     */
    @Override
    public String toString() {
        // A new formatter is made on each call, using the device's default locale with a short
        // date and time. Without a date the bare note is returned; with a date, a null note prints
        // as "null".
        return date == null ? orderNote
                : orderNote + " - " + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date);
    }
}
