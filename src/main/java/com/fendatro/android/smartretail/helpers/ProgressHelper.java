package com.fendatro.android.smartretail.helpers;

import android.app.ProgressDialog;
import android.content.Context;

import androidx.annotation.StringRes;

/**
 * The app's single progress dialog: a spinner, or a bar that counts up to a maximum. Showing a
 * new one closes the one before.
 */
public class ProgressHelper {
    /**
     * Holds the dialog on screen, or null. It is only reached under the class lock.
     */
    private static ProgressDialog progressDialog;

    public static synchronized void show(Context context, boolean indeterminate, @StringRes int message, int max) {
        // The previous dialog is closed first, so at most one is ever open.
        dismiss();
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(message));
        dialog.setIndeterminate(indeterminate);
        dialog.setProgressStyle(indeterminate ? ProgressDialog.STYLE_SPINNER : ProgressDialog.STYLE_HORIZONTAL);
        // The maximum only matters for the horizontal bar; the spinner ignores it.
        dialog.setMax(max);
        // The user cannot close it with Back; only dismiss() or a new show() does.
        dialog.setCancelable(false);
        dialog.show();
        progressDialog = dialog;
    }

    public static synchronized void setProgress(int progress) {
        // Progress is dropped when no dialog is open.
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    /**
     * May be called from any thread: the dialog closes on its own thread.
     */
    public static synchronized void dismiss() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
