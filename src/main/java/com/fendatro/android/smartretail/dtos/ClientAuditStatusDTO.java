package com.fendatro.android.smartretail.dtos;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The audit server's counters for the audit in progress: the unique tags read by every client,
 * and how they compare with the expected stock.
 */
public class ClientAuditStatusDTO {
    private final int totalReads;
    private final int pending;
    private final int valid;
    private final int surplus;

    public ClientAuditStatusDTO(JSONObject json) throws JSONException {
        // getInt throws on a missing key. A fractional number is truncated, so 12.7 reads as 12.
        this.totalReads = json.getInt("TotalReads");
        this.pending = json.getInt("Pending");
        this.valid = json.getInt("Valid");
        this.surplus = json.getInt("Surplus");
    }

    public int getTotalReads() {
        return totalReads;
    }

    public int getPending() {
        return pending;
    }

    public int getValid() {
        return valid;
    }

    public int getSurplus() {
        return surplus;
    }

    /**
     * Uses the same key names as the constructor, so the output can be read back into a new
     * instance.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("TotalReads", totalReads)
                .put("Pending", pending)
                .put("Valid", valid)
                .put("Surplus", surplus);
    }
}
