/*
 * Holds one device-side check of an exhibition, filled only through setters while the check runs.
 * The start date opens the stock phase and the start lookup date closes it and opens the lookup
 * phase. The finish date ends the check, and the two durations record how long each phase took.
 * ExhibitedStockResultEpc rows point to this id, so the result must be inserted first.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * The check of an exhibition made on the device: the stock phase starts it, the lookup phase
 * follows, and a finish date closes it for upload. Times are in seconds.
 */
@DatabaseTable(tableName = "ExhibitedStockResult")
public class ExhibitedStockResult {
    /**
     * Generated on insert and 0 before, so child EPC rows need the stored row's id.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private long id;
    /**
     * Holds the value of ExhibitedStock.getId for the exhibition being checked.
     */
    @DatabaseField(columnName = "exhibited_stock_id")
    private long exhibitedStockId;
    @DatabaseField(columnName = "start_date")
    private Date startDate;
    /**
     * Null until the lookup phase starts.
     */
    @DatabaseField(columnName = "start_lookup_date")
    private Date startLookupDate;
    @DatabaseField(columnName = "finish_date")
    private Date finishDate;
    /**
     * Stored as given, in seconds: a stock phase of two and a half minutes is 150. The class does
     * not derive it from the dates.
     */
    @DatabaseField(columnName = "stock_time")
    private long stockTime;
    /**
     * Also in seconds and set by the caller; the class keeps it independent of startLookupDate and
     * finishDate.
     */
    @DatabaseField(columnName = "lookup_time")
    private long lookupTime;

    public ExhibitedStockResult() {
    }

    public long getId() {
        return id;
    }

    public long getExhibitedStockId() {
        return exhibitedStockId;
    }

    public void setExhibitedStockId(long exhibitedStockId) {
        this.exhibitedStockId = exhibitedStockId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getStartLookupDate() {
        return startLookupDate;
    }

    public void setStartLookupDate(Date startLookupDate) {
        this.startLookupDate = startLookupDate;
    }

    public Date getFinishDate() {
        return finishDate;
    }

    public void setFinishDate(Date finishDate) {
        this.finishDate = finishDate;
    }

    public long getStockTime() {
        return stockTime;
    }

    public void setStockTime(long stockTime) {
        this.stockTime = stockTime;
    }

    public long getLookupTime() {
        return lookupTime;
    }

    public void setLookupTime(long lookupTime) {
        this.lookupTime = lookupTime;
    }
}
