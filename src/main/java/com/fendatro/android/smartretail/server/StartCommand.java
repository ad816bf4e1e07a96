package com.fendatro.android.smartretail.server;

import com.fendatro.android.smartretail.dtos.ClientAuditDTO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Joins the audit the server runs: the answer is the audit, with its current counters.
 */
public class StartCommand extends AuditCommand<StartCommand.OnServerResponseListener> {

    public interface OnServerResponseListener extends AuditCommand.OnCallFailedListener {
        void onServerResponse(ClientAuditDTO auditDTO);
    }

    @Override
    JSONObject getRequest() throws JSONException {
        // No audit and no start time are sent: the server picks the audit it runs.
        return new JSONObject().put("Command", "START");
    }

    @Override
    void onAnswer(JSONObject answer, OnServerResponseListener listener) throws JSONException {
        // The whole answer is the audit, unlike STATUS and EPC, whose counters sit under Status.
        listener.onServerResponse(new ClientAuditDTO(answer));
    }
}
