/*
 * Maps a sale order to a table row keyed by the server Id, together with its client and store
 * destinations.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A sale order of the store, going to a client or to another store (a destination id of 0 means
 * none).
 */
@DatabaseTable(tableName = "SaleOrder")
public class SaleOrder {
    @DatabaseField(columnName = "id", id = true)
    private long id;
    @DatabaseField(columnName = "destination_client_id")
    private long destinationClientId;
    @DatabaseField(columnName = "destination_store_id")
    private long destinationStoreId;

    public SaleOrder() {
    }

    public SaleOrder(JSONObject json) throws JSONException {
        this.id = json.getLong("Id");
        // optLong gives 0 when a destination key is absent. For example, an order with only
        // DestinationClientId 12 has destinationClientId 12 and destinationStoreId 0.
        this.destinationClientId = json.optLong("DestinationClientId");
        this.destinationStoreId = json.optLong("DestinationStoreId");
    }

    public long getId() {
        return id;
    }

    public long getDestinationClientId() {
        return destinationClientId;
    }

    public long getDestinationStoreId() {
        return destinationStoreId;
    }
}
