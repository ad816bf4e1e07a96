package com.fendatro.android.smartretail.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.fendatro.android.smartretail.core.UnitOfWork;

import java.util.HashSet;
import java.util.Set;

/**
 * What downloads and uploads share: the Volley queue of the manager, the URLs already done (a
 * retried synchronization skips them), the progress of the running one and its cancel flag.
 */
public abstract class BaseSyncManager {
    /**
     * These preferences are kept apart from the "ACCOUNT" file, so logging out doesn't clear them.
     */
    private static final String PREFERENCES_NAME = "SYNC";

    // Default policy of prepareRequest: one try with a long timeout, as an upload must not be sent
    // twice.
    private static final int REQUEST_TIMEOUT_MS = 60000;

    // Policy of the requests that may be repeated.
    protected static final int CONNECTION_RETRY_MS = 30000;
    protected static final int CONNECTION_MAX_RETRIES = 2;
    protected static final float CONNECTION_BACKOFF_MULT = 1f;

    protected final Context context;
    protected final SharedPreferences preferences;
    protected final AccountManager accountManager;
    protected final UnitOfWork unitOfWork;
    /**
     * This set is public and not synchronized, and it lives only as long as this manager.
     */
    public final Set<String> urlsCompleted = new HashSet<>();

    protected int progressMax;
    protected int progressCompleted;
    protected boolean requestCancel;

    private RequestQueue queue;

    protected BaseSyncManager(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        accountManager = new AccountManager(context);
        unitOfWork = new UnitOfWork(context);
    }

    protected RequestQueue getQueue() {
        if (queue == null) {
            // The queue is made on first use and bound to the application context, so it doesn't
            // hold on to an activity.
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }

    protected <T extends Request<?>> T prepareRequest(T request) {
        // With 0 retries Volley sends the request once, waiting up to 60 seconds for an answer.
        request.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off, so every synchronization gets a fresh answer from the server.
        request.setShouldCache(false);
        return request;
    }

    /**
     * Drops every pending request of the queue and marks the running synchronization as cancelled;
     * its status check then reports the error.
     */
    protected void cancelQueue(RequestQueue queue) {
        // The flag is set before the requests are dropped, so the status check already sees it.
        // Nothing in this class clears it again.
        requestCancel = true;
        // This filter matches every request in the queue, whatever its tag.
        queue.cancelAll(request -> true);
    }

    /**
     * Cancels the manager's own queue, which stays usable for the next synchronization.
     */
    protected void cancelQueueContinue() {
        cancelQueue(getQueue());
    }

    /**
     * This is a count of completed steps, not a percentage; progressMax holds the total.
     */
    protected int getProgress() {
        return progressCompleted;
    }
}
