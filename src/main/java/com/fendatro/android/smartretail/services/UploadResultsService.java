/*
 * Runs one upload chain per start: locate results are uploaded batch after batch, each success
 * asking for the next, then tag validation results the same way, then the service stops. A step
 * moves on when the manager's call returns false or its callback reports an error. The uploading
 * flag keeps a start request that arrives mid-chain from beginning a second chain.
 */
package com.fendatro.android.smartretail.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.fendatro.android.smartretail.managers.UploadManager;

/**
 * Uploads in the background the results that the screens store without sending them: the
 * locate results and the tag validation results, each in batches of 50 until none is left or a
 * batch fails. Stops itself when done.
 */
public class UploadResultsService extends Service {
    private boolean uploading;
    private UploadManager uploadManager;

    public static void startUpload(Context context) {
        context.startService(new Intent(context, UploadResultsService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!uploading) {
            uploading = true;
            uploadManager = new UploadManager(this);
            uploadLocateResults();
        }
        return START_NOT_STICKY;
    }

    private void uploadLocateResults() {
        boolean sent = uploadManager.uploadLocateResult(new UploadManager.OnSyncBaseListener() {
            @Override
            public void onSyncOk() {
                uploadLocateResults();
            }

            @Override
            public void onSyncError(String error) {
                uploadTagValidationResults();
            }
        });
        // A false return means nothing was sent, so the chain goes straight on to tag validation
        // results.
        if (!sent) {
            uploadTagValidationResults();
        }
    }

    private void uploadTagValidationResults() {
        boolean sent = uploadManager.uploadTagValidationResult(new UploadManager.OnSyncBaseListener() {
            @Override
            public void onSyncOk() {
                uploadTagValidationResults();
            }

            @Override
            public void onSyncError(String error) {
                finish();
            }
        });
        if (!sent) {
            finish();
        }
    }

    /**
     * Clearing the flag lets a later startUpload begin a fresh chain if this instance is still
     * alive.
     */
    private void finish() {
        uploading = false;
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
