package com.fendatro.android.smartretail.helpers;

import android.content.Context;

import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * Asks the Play Store whether a newer version of the app is published, and tells the listener
 * when there is one. Nothing is reported when the store cannot be reached.
 */
public class VersionHelper {
    public interface OnNewVersionListener {
        void onNewVersionAvailable();
    }

    private final Context context;
    private final OnNewVersionListener listener;

    public VersionHelper(Context context, OnNewVersionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void execute() {
        // Each call creates its own update manager. The success callback runs on the main thread.
        AppUpdateManagerFactory.create(context).getAppUpdateInfo().addOnSuccessListener(info -> {
            // Other states, including an update already in progress, report nothing.
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                listener.onNewVersionAvailable();
            }
        });
    }
}
