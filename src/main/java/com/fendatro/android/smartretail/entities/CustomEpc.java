package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An EPC that the client assigned to a product outside the EPC layout. update_date is the
 * server's "yyyyMMddHHmmss" stamp of the last change, which sorts as text.
 */
@DatabaseTable(tableName = "CustomEpc")
public class CustomEpc {
    /**
     * The server's Id is the key, so a newer version of the same row replaces the old one on
     * createOrUpdate.
     */
    @DatabaseField(columnName = "id", id = true)
    private long id;
    @DatabaseField(columnName = "epc")
    private String epc;
    @DatabaseField(columnName = "product_id")
    private long productId;
    @DatabaseField(columnName = "update_date")
    private String updateDate;

    public CustomEpc() {
    }

    public CustomEpc(JSONObject json) throws JSONException {
        this.id = json.getLong("Id");
        // Epc and ProductId are required. UpdateDate may be missing or null and then stays null.
        this.epc = json.getString("Epc");
        this.productId = json.getLong("ProductId");
        this.updateDate = json.isNull("UpdateDate") ? null : json.getString("UpdateDate");
    }

    public long getProductId() {
        return productId;
    }
}
