package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A tag written as a copy of another: the source EPC and the TID of the tag that received it.
 */
@DatabaseTable(tableName = "CloneTag")
public class CloneTag {
    /**
     * Generated key, so the same EPC cloned twice gives two rows.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private long id;
    @DatabaseField(columnName = "epc")
    private String epc;
    @DatabaseField(columnName = "tid")
    private String tid;
    @DatabaseField(columnName = "date")
    private Date date;

    public CloneTag() {
    }

    /**
     * Nothing is checked. The Date reference is stored as passed, so changing that object later
     * changes this record.
     */
    public CloneTag(String epc, String tid, Date date) {
        this.epc = epc;
        this.tid = tid;
        this.date = date;
    }

    public String getEpc() {
        return epc;
    }

    public String getTid() {
        return tid;
    }

    public Date getDate() {
        return date;
    }
}
