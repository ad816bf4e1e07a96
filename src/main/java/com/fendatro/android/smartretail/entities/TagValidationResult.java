/*
 * Stores one tag check as a row of TagValidationResult: when it happened, in which store, the
 * barcode, the tag's EPC and TID, and whether the check failed. The constructor takes every value
 * at once and the class offers only getters, so code cannot change a result after building it. The
 * database generates the id.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * The result of checking a tag against the barcode of its product; kept until it is uploaded.
 */
@DatabaseTable(tableName = "TagValidationResult")
public class TagValidationResult {
    @DatabaseField(columnName = "id", generatedId = true)
    private long id;
    @DatabaseField(columnName = "date")
    private Date date;
    @DatabaseField(columnName = "store_id")
    private long storeId;
    @DatabaseField(columnName = "barcode")
    private String barcode;
    @DatabaseField(columnName = "epc")
    private String epc;
    @DatabaseField(columnName = "tid")
    private String tid;
    /**
     * True marks a check where the tag did not match the barcode.
     */
    @DatabaseField(columnName = "validation_error")
    private boolean validationError;

    public TagValidationResult() {
    }

    public TagValidationResult(Date date, long storeId, String barcode, String epc, String tid, boolean validationError) {
        this.date = date;
        this.storeId = storeId;
        this.barcode = barcode;
        this.epc = epc;
        this.tid = tid;
        this.validationError = validationError;
    }

    public Date getDate() {
        return date;
    }

    public long getStoreId() {
        return storeId;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getEpc() {
        return epc;
    }

    public String getTid() {
        return tid;
    }

    public boolean isValidationError() {
        return validationError;
    }
}
