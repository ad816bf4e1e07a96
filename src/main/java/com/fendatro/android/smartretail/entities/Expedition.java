package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A shipment prepared on the device from this store to another, made of packages. The shipping
 * type names the activity (e.g. "ACTIVIDAD DE ENVIO", "ACTIVIDAD DE ENVIO A CD").
 */
@DatabaseTable(tableName = "Expedition")
public class Expedition {
    /**
     * Assigned by the database on create, so it is 0 until the row is saved. Packages point to it
     * through expedition_id.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private long id;
    @DatabaseField(columnName = "origin_store_id")
    private long originStoreId;
    @DatabaseField(columnName = "destination_store_id")
    private long destinationStoreId;
    @DatabaseField(columnName = "creation_date")
    private Date creationDate;
    /**
     * Stored as given, with no check against the activity names in the class comment.
     */
    @DatabaseField(columnName = "shipping_type")
    private String shippingType;

    /**
     * ORMLite needs this no-argument constructor to build rows it reads back.
     */
    public Expedition() {
    }

    public long getId() {
        return id;
    }

    public long getOriginStoreId() {
        return originStoreId;
    }

    public void setOriginStoreId(long originStoreId) {
        this.originStoreId = originStoreId;
    }

    public long getDestinationStoreId() {
        return destinationStoreId;
    }

    public void setDestinationStoreId(long destinationStoreId) {
        this.destinationStoreId = destinationStoreId;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public void setShippingType(String shippingType) {
        this.shippingType = shippingType;
    }
}
