/*
 * Records one locate as a row that the five-argument constructor builds in one go and that is then
 * only read back, since there are no setters. The store id is a plain number rather than a foreign
 * key. Targets is a single string column, so the caller must join any list of searched items into
 * one string.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * The result of one product locate: when it ran, the best RSSI reached and what was searched.
 */
@DatabaseTable(tableName = "LocateResult")
public class LocateResult {
    @DatabaseField(columnName = "id", generatedId = true)
    private long id;
    /**
     * Start and finish are kept apart, so a locate's duration is their difference: a start at
     * 10:00:00 and a finish at 10:00:30 give 30 seconds.
     */
    @DatabaseField(columnName = "start_locating_date")
    private Date startLocatingDate;
    @DatabaseField(columnName = "finish_locating_date")
    private Date finishLocatingDate;
    @DatabaseField(columnName = "max_rssi")
    private int maxRssi;
    @DatabaseField(columnName = "store_id")
    private long storeId;
    @DatabaseField(columnName = "targets")
    private String targets;

    public LocateResult() {
    }

    public LocateResult(Date startLocatingDate, Date finishLocatingDate, int maxRssi, long storeId, String targets) {
        this.startLocatingDate = startLocatingDate;
        this.finishLocatingDate = finishLocatingDate;
        this.maxRssi = maxRssi;
        this.storeId = storeId;
        this.targets = targets;
    }

    public Date getStartLocatingDate() {
        return startLocatingDate;
    }

    public Date getFinishLocatingDate() {
        return finishLocatingDate;
    }

    public int getMaxRssi() {
        return maxRssi;
    }

    public long getStoreId() {
        return storeId;
    }

    public String getTargets() {
        return targets;
    }
}
