package com.fendatro.android.smartretail.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.fendatro.android.smartretail.core.Application;

/**
 * Starts and stops the reader's inventory away from the screens' thread, in the order the
 * screens ask, as the reader calls wait for the reader to answer.
 */
public class RfidService extends IntentService {
    private static final String ACTION_START = "com.fendatro.android.smartretail.services.action.START_RFID";
    private static final String ACTION_STOP = "com.fendatro.android.smartretail.services.action.STOP_RFID";

    public RfidService() {
        super("RfidService");
    }

    public static void startAction(Context context) {
        context.startService(new Intent(context, RfidService.class).setAction(ACTION_START));
    }

    public static void stopAction(Context context) {
        context.startService(new Intent(context, RfidService.class).setAction(ACTION_STOP));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Any action other than START stops the reader, including an intent with no action.
        if (ACTION_START.equals(intent.getAction())) {
            // IntentService handles intents one at a time on a single worker thread. While this
            // call waits for the reader, later requests queue behind it, so a stop never overtakes
            // its start.
            Application.DEVICE_HANDLER.startRfid();
        } else {
            Application.DEVICE_HANDLER.stopRfid();
        }
    }
}
