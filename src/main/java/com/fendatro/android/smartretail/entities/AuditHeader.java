/*
 * Stores one audit as a database row, either parsed from the server's JSON or loaded by ORMLite
 * through the no-arg constructor. After parsing, only the finish date and the state id can be
 * changed, through their setters; every other field keeps what the server sent.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * An audit (stock count) of the store, as the server plans it.
 */
@DatabaseTable(tableName = "AuditHeader")
public class AuditHeader {
    /**
     * id = true makes the server's Id the primary key, so saving a header with an Id already
     * stored refers to that same row.
     */
    @DatabaseField(columnName = "id", id = true)
    private long id;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "store_id")
    private long storeId;
    @DatabaseField(columnName = "start_date")
    private Date startDate;
    @DatabaseField(columnName = "finish_date")
    private Date finishDate;
    @DatabaseField(columnName = "audit_time")
    private long auditTime;
    @DatabaseField(columnName = "audit_state_id")
    private int auditStateId;

    public AuditHeader() {
    }

    /**
     * Dates come as "yyyy-MM-dd'T'HH:mm:ss"; a null or missing date stays null.
     */
    public AuditHeader(JSONObject json) throws JSONException, ParseException {
        // A new formatter for each call, because SimpleDateFormat keeps parsing state; with no
        // time zone set, a value such as "T08:30:00" is read as local time on the device.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        this.id = json.getLong("Id");
        // isNull is true both for a missing key and for a JSON null, so either case gives a null
        // name instead of an exception.
        this.name = json.isNull("Name") ? null : json.getString("Name");
        this.storeId = json.getLong("StoreId");
        // A malformed date throws ParseException; text after the seconds, such as a fractional
        // part, is ignored by parse.
        this.startDate = json.isNull("StartDate") ? null : format.parse(json.getString("StartDate"));
        this.finishDate = json.isNull("FinishDate") ? null : format.parse(json.getString("FinishDate"));
        // optLong gives 0 when AuditTime is missing or not a number.
        this.auditTime = json.optLong("AuditTime");
        // Required: a missing AuditStateId throws JSONException.
        this.auditStateId = json.getInt("AuditStateId");
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getStoreId() {
        return storeId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getFinishDate() {
        return finishDate;
    }

    public void setFinishDate(Date finishDate) {
        this.finishDate = finishDate;
    }

    public long getAuditTime() {
        return auditTime;
    }

    public int getAuditStateId() {
        return auditStateId;
    }

    public void setAuditStateId(int auditStateId) {
        this.auditStateId = auditStateId;
    }
}
