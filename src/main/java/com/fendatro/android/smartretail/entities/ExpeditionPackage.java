/*
 * Stores one package of an expedition, named by its tag EPC, with a packing date, an optional
 * remark and a delivery date. All fields come from setters.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A package of an expedition, named by the EPC of its package tag.
 */
@DatabaseTable(tableName = "ExpeditionPackage")
public class ExpeditionPackage {
    /**
     * Generated on insert; ExpeditionPackageEpc rows point to it, so the package must be stored
     * first.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private long id;
    /**
     * Holds the value of Expedition.getId, which is 0 until the expedition row is inserted.
     */
    @DatabaseField(columnName = "expedition_id")
    private long expeditionId;
    @DatabaseField(columnName = "epc")
    private String epc;
    @DatabaseField(columnName = "date")
    private Date date;
    @DatabaseField(columnName = "remark")
    private String remark;
    /**
     * Kept as text, unlike date, which is a Date column.
     */
    @DatabaseField(columnName = "delivery_date")
    private String deliveryDate;

    public ExpeditionPackage() {
    }

    public long getId() {
        return id;
    }

    public long getExpeditionId() {
        return expeditionId;
    }

    public void setExpeditionId(long expeditionId) {
        this.expeditionId = expeditionId;
    }

    public String getEpc() {
        return epc;
    }

    public void setEpc(String epc) {
        this.epc = epc;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }
}
