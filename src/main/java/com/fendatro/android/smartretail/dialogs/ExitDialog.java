package com.fendatro.android.smartretail.dialogs;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.fendatro.android.smartretail.R;

/**
 * Asks how to leave the menu: change the store, close the session or leave the app. The choice
 * goes to the listener; nothing happens when the dialog is cancelled.
 */
public class ExitDialog {
    public interface OnExitListener {
        void OnChangeStore();

        void OnSessionClose();

        void OnAppExit();
    }

    private final Context context;
    private final OnExitListener listener;

    public ExitDialog(Context context, OnExitListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public AlertDialog show() {
        // The order of this array fixes the indexes checked below: 0 changes the store, 1 closes
        // the session and 2 leaves the app.
        String[] options = {
                context.getString(R.string.swap_store),
                context.getString(R.string.logout),
                context.getString(R.string.exit_app)
        };
        // The shown dialog is returned so the caller can dismiss it.
        return new AlertDialog.Builder(context)
                .setTitle(R.string.menu_exit)
                .setItems(options, (dialog, which) -> {
                    if (which == 0) {
                        listener.OnChangeStore();
                    } else if (which == 1) {
                        listener.OnSessionClose();
                    } else {
                        listener.OnAppExit();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
