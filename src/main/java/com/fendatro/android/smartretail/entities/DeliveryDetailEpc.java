/*
 * Records one EPC read against a delivery line, built on the device from the EPC and the line's
 * id. Its own id is generated on insert.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An EPC received against a delivery detail; backend_epc turns true once it is uploaded.
 */
@DatabaseTable(tableName = "DeliveryDetailEpc")
public class DeliveryDetailEpc {
    @DatabaseField(columnName = "id", generatedId = true)
    private long id;
    @DatabaseField(columnName = "epc")
    private String epc;
    /**
     * Holds the value of DeliveryDetail.getId for the line this EPC was received against.
     */
    @DatabaseField(columnName = "delivery_detail_id")
    private long deliveryDetailId;
    /**
     * No member here sets it, so rows built with the two-argument constructor hold false.
     */
    @DatabaseField(columnName = "backend_epc")
    private boolean backendEpc;

    public DeliveryDetailEpc() {
    }

    /**
     * Leaves id at 0 until ORMLite inserts the row and assigns it.
     */
    public DeliveryDetailEpc(String epc, long deliveryDetailId) {
        this.epc = epc;
        this.deliveryDetailId = deliveryDetailId;
    }

    public long getId() {
        return id;
    }

    public String getEpc() {
        return epc;
    }

    public long getDeliveryDetailId() {
        return deliveryDetailId;
    }
}
