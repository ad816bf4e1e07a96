/*
 * Records one EPC counted during an exhibition check, tied to both the check and the exhibition
 * line it matched. All fields are set through setters.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * An EPC counted for an exhibition line. Status 1: read in the stock phase; 2: found in the
 * lookup phase.
 */
@DatabaseTable(tableName = "ExhibitedStockResultEpc")
public class ExhibitedStockResultEpc {
    @DatabaseField(columnName = "id", generatedId = true)
    private long id;
    /**
     * Holds the value of ExhibitedStockResult.getId. That id is generated, so the result row must
     * be stored before this is set, or it would hold 0.
     */
    @DatabaseField(columnName = "exhibited_stock_result_id")
    private long exhibitedStockResultId;
    /**
     * Holds the value of ExhibitedStockDetail.getId for the line the EPC counted for.
     */
    @DatabaseField(columnName = "exhibited_stock_detail_id")
    private long exhibitedStockDetailId;
    /**
     * Holds 1 for an EPC read in the stock phase or 2 for one found in the lookup phase. No setter
     * checks the value.
     */
    @DatabaseField(columnName = "exhibited_stock_result_status_id")
    private long exhibitedStockResultStatusId;
    @DatabaseField(columnName = "epc")
    private String epc;
    @DatabaseField(columnName = "date")
    private Date date;

    public ExhibitedStockResultEpc() {
    }

    public void setExhibitedStockResultId(long exhibitedStockResultId) {
        this.exhibitedStockResultId = exhibitedStockResultId;
    }

    public long getExhibitedStockDetailId() {
        return exhibitedStockDetailId;
    }

    public void setExhibitedStockDetailId(long exhibitedStockDetailId) {
        this.exhibitedStockDetailId = exhibitedStockDetailId;
    }

    public long getExhibitedStockResultStatusId() {
        return exhibitedStockResultStatusId;
    }

    public void setExhibitedStockResultStatusId(long exhibitedStockResultStatusId) {
        this.exhibitedStockResultStatusId = exhibitedStockResultStatusId;
    }

    public String getEpc() {
        return epc;
    }

    public void setEpc(String epc) {
        this.epc = epc;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
