package com.fendatro.android.smartretail.server;

import com.fendatro.android.smartretail.dtos.ClientAuditStatusDTO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a batch of EPCs (comma separated) read for the audit that started at startTime. The
 * server keeps them only while that audit is still the one it runs, and answers its counters and
 * the start time of the audit it runs.
 */
public class EpcCommand extends AuditCommand<EpcCommand.OnServerResponseListener> {

    public interface OnServerResponseListener extends AuditCommand.OnCallFailedListener {
        void onServerResponse(ClientAuditStatusDTO dto, String serverTime);
    }

    /**
     * Sent as given: one string of comma-separated EPCs, not split or checked here.
     */
    private final String epcs;
    private final String startTime;

    public EpcCommand(String epcs, String startTime) {
        this.epcs = epcs;
        this.startTime = startTime;
    }

    @Override
    JSONObject getRequest() throws JSONException {
        return new JSONObject()
                .put("Command", "EPC")
                .put("StartTime", startTime)
                .put("Epcs", epcs);
    }

    @Override
    void onAnswer(JSONObject answer, OnServerResponseListener listener) throws JSONException {
        // StartTime in the answer is the start of the audit the server runs, not an echo of the
        // one sent. Compare it with startTime to tell whether this batch's audit is still current.
        // A missing Status or StartTime throws JSONException before the listener is called.
        listener.onServerResponse(new ClientAuditStatusDTO(answer.getJSONObject("Status")), answer.getString("StartTime"));
    }
}
