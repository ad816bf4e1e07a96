package com.fendatro.android.smartretail.server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A command to the audit server: the request line it sends and how it hands the server's answer
 * to its listener.
 */
public abstract class AuditCommand<L extends AuditCommand.OnCallFailedListener> {

    public interface OnCallFailedListener {
        /**
         * The server could not be reached, did not answer in time or refused the command.
         */
        void onCallFailed();
    }

    /**
     * Called on the background thread for every send. A JSONException here reaches the listener as
     * onCallFailed.
     */
    abstract JSONObject getRequest() throws JSONException;

    /**
     * Called only when the answer has Success true. A JSONException here also becomes
     * onCallFailed.
     */
    abstract void onAnswer(JSONObject answer, L listener) throws JSONException;
}
