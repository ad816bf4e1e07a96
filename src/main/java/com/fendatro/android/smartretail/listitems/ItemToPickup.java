package com.fendatro.android.smartretail.listitems;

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
}
