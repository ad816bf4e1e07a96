package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An EPC (or a "BARCODE..." read, with its decimal quantity) packed in an expedition package.
 * The EPCs that the server excludes from audits are kept here too, with no package
 * (expedition_package_id 0).
 */
@DatabaseTable(tableName = "ExpeditionPackageEpc")
public class ExpeditionPackageEpc {
    @DatabaseField(columnName = "id", generatedId = true)
    private long id;
    /**
     * 0 for the EPCs excluded from audits, which belong to no package. The JSON constructor never
     * sets it, so those rows keep 0.
     */
    @DatabaseField(columnName = "expedition_package_id")
    private long expeditionPackageId;
    @DatabaseField(columnName = "product_id")
    private long productId;
    @DatabaseField(columnName = "epc")
    private String epc;
    /**
     * Quantity for the BARCODE reads. A float, so fractional amounts such as 1.5 fit.
     */
    @DatabaseField(columnName = "quantity_decimal")
    private float quantityDecimal;

    public ExpeditionPackageEpc() {
    }

    /**
     * An EPC excluded from audits, as the server sends it.
     */
    public ExpeditionPackageEpc(JSONObject json) throws JSONException {
        // Epc is required: getString throws JSONException when it is missing. A missing ProductId
        // falls back to 0.
        this.epc = json.getString("Epc");
        this.productId = json.optLong("ProductId");
    }

    public long getExpeditionPackageId() {
        return expeditionPackageId;
    }

    public void setExpeditionPackageId(long expeditionPackageId) {
        this.expeditionPackageId = expeditionPackageId;
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public String getEpc() {
        return epc;
    }

    public void setEpc(String epc) {
        this.epc = epc;
    }

    public float getQuantityDecimal() {
        return quantityDecimal;
    }

    public void setQuantityDecimal(float quantityDecimal) {
        this.quantityDecimal = quantityDecimal;
    }
}
