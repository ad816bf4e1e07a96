package com.fendatro.android.smartretail.exceptions;

import com.android.volley.RequestQueue;

/**
 * A page of a synchronization could not be downloaded; carries the queue of that
 * synchronization so the handler can cancel its pending requests.
 */
public class SyncDownloadException extends Exception {
    /**
     * Final, so the exception always refers to the single queue it was created with.
     */
    private final RequestQueue queue;

    public SyncDownloadException(RequestQueue queue, String message) {
        super(message);
        this.queue = queue;
    }

    public RequestQueue getQueue() {
        return queue;
    }
}
