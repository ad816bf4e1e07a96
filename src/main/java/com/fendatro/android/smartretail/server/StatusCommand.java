package com.fendatro.android.smartretail.server;

import com.fendatro.android.smartretail.dtos.ClientAuditStatusDTO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the counters of the audit the server runs, with the start time of that audit.
 */
public class StatusCommand extends AuditCommand<StatusCommand.OnServerResponseListener> {

    public interface OnServerResponseListener extends AuditCommand.OnCallFailedListener {
        void onServerResponse(ClientAuditStatusDTO dto, String serverTime);
    }

    @Override
    JSONObject getRequest() throws JSONException {
        // No start time is sent, so the answer always describes whichever audit the server runs
        // now.
        return new JSONObject().put("Command", "STATUS");
    }

    @Override
    void onAnswer(JSONObject answer, OnServerResponseListener listener) throws JSONException {
        // Same answer shape as the EPC command. A missing Status or StartTime throws
        // JSONException.
        listener.onServerResponse(new ClientAuditStatusDTO(answer.getJSONObject("Status")), answer.getString("StartTime"));
    }
}
