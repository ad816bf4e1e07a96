package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A tag or barcode read for a pre-picking product. Barcode reads are kept as "BARCODE" followed
 * by the code, as the reader reports them.
 */
@DatabaseTable(tableName = "PrePickingEpc")
public class PrePickingEpc {
    /**
     * ORMLite assigns the id on create, so each read of one product becomes its own row.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private long id;
    @DatabaseField(columnName = "pre_picking_id", index = true)
    private long prePickingId;
    @DatabaseField(columnName = "epc")
    private String epc;

    public PrePickingEpc() {
    }

    /**
     * Nothing here stops the same EPC being stored twice for one product.
     */
    public PrePickingEpc(long prePickingId, String epc) {
        this.prePickingId = prePickingId;
        this.epc = epc;
    }
}
