package com.fendatro.android.smartretail.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.exceptions.InvalidAuditException;
import com.fendatro.android.smartretail.managers.AuditManager;

/**
 * Audit work done away from the screens' thread.
 */
public class AuditService extends IntentService {
    private static final String ACTION_CANCEL = "com.fendatro.android.smartretail.services.action.CANCEL_AUDIT";

    public AuditService() {
        super("AuditService");
    }

    /**
     * Cancels the audit session held in memory once an audit download is over: AUDIT_INFO no
     * longer speaks for the audit that was there before, but for the one now stored (or for none).
     * The stored audit itself is kept.
     */
    public static void cancelAction(Context context) {
        context.startService(new Intent(context, AuditService.class).setAction(ACTION_CANCEL));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents with any other action are ignored.
        if (ACTION_CANCEL.equals(intent.getAction())) {
            // Cleared first, so that when the AuditManager below throws, nothing of the previous
            // session is left.
            Application.AUDIT_INFO.reset();
            try {
                // Only the constructor's work on AUDIT_INFO is wanted. The instance itself is
                // dropped.
                new AuditManager(this);
            } catch (InvalidAuditException e) {
                // No open audit was downloaded: AUDIT_INFO stays empty.
            }
        }
    }
}
