package com.fendatro.android.smartretail.dtos;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The audit an audit server runs, as a client joins it. The start time names the audit: the
 * server answers every later command with its own, and a different one means a new audit.
 */
public class ClientAuditDTO {
    private final String auditName;
    private final String startTime;
    /**
     * Not final, unlike the name and start time: a later server answer can replace the counters
     * while the audit stays the same.
     */
    private ClientAuditStatusDTO status;

    public ClientAuditDTO(JSONObject json) throws JSONException {
        this.auditName = json.getString("AuditName");
        this.startTime = json.getString("StartTime");
        // getString and getJSONObject throw JSONException on a missing key, so all three fields
        // are required.
        this.status = new ClientAuditStatusDTO(json.getJSONObject("Status"));
    }

    public String getAuditName() {
        return auditName;
    }

    public String getStartTime() {
        return startTime;
    }

    public ClientAuditStatusDTO getStatus() {
        return status;
    }

    public void setStatus(ClientAuditStatusDTO status) {
        this.status = status;
    }

    /**
     * Writes the keys the constructor reads. It throws NullPointerException if setStatus was given
     * null.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("AuditName", auditName)
                .put("StartTime", startTime)
                .put("Status", status.toJson());
    }
}
