/*
 * Holds a component EPC row with a generated id, indexed by picking so all of a picking's stored
 * halves can be fetched together. Each row is written once through the constructor and only read
 * back, as there are no setters. The component column holds a COMPONENT constant, which ORMLite
 * stores by the constant's name by default, so renaming a constant breaks rows that are already
 * stored.
 */
package com.fendatro.android.smartretail.entities;

import com.fendatro.android.smartretail.enumerators.COMPONENT;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An EPC of one component of a product read during a picking, kept until the EPC of the other
 * component is read.
 */
@DatabaseTable(tableName = "PickingComplementEpc")
public class PickingComplementEpc {
    @DatabaseField(columnName = "id", generatedId = true)
    private long id;
    @DatabaseField(columnName = "picking_id", index = true)
    private long pickingId;
    @DatabaseField(columnName = "picking_detail_id")
    private long pickingDetailId;
    @DatabaseField(columnName = "epc")
    private String epc;
    @DatabaseField(columnName = "product_id")
    private long productId;
    @DatabaseField(columnName = "component")
    private COMPONENT component;

    public PickingComplementEpc() {
    }

    public PickingComplementEpc(long pickingId, long pickingDetailId, String epc, long productId, COMPONENT component) {
        this.pickingId = pickingId;
        this.pickingDetailId = pickingDetailId;
        this.epc = epc;
        this.productId = productId;
        this.component = component;
    }

    public String getEpc() {
        return epc;
    }

    public long getProductId() {
        return productId;
    }

    public COMPONENT getComponent() {
        return component;
    }
}
