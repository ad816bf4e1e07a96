package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * A road map of packages to hand to a mail company. It stays hidden on the dispatch screen until
 * the user scans it; visible is kept across downloads.
 */
@DatabaseTable(tableName = "RoadMapDispatch")
public class RoadMapDispatch {
    @DatabaseField(columnName = "id", id = true)
    private long id;
    /**
     * Indexed so the road maps of one mail company can be listed.
     */
    @DatabaseField(columnName = "mail_company_id", index = true)
    private long mailCompanyId;
    @DatabaseField(columnName = "visible")
    private boolean visible;

    public RoadMapDispatch() {
    }

    /**
     * @param visibleRoadMapIds ids of the road maps that were already visible before this download
     */
    public RoadMapDispatch(JSONObject json, List<Long> visibleRoadMapIds) throws JSONException {
        // id must be set before the contains check below, which looks it up.
        this.id = json.getLong("Id");
        this.mailCompanyId = json.optLong("MailCompanyId");
        // contains compares the boxed Long by value, so a road map already visible stays visible
        // after a new download. A null list throws, so pass an empty one.
        this.visible = visibleRoadMapIds.contains(id);
    }

    public long getId() {
        return id;
    }

    public long getMailCompanyId() {
        return mailCompanyId;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
