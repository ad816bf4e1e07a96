package com.fendatro.android.smartretail.dialogs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.helpers.ToneHelper;
import com.fendatro.android.smartretail.managers.LocateManager;

import java.util.Locale;

/**
 * Shows how close the searched tags are while the user sweeps the reader: a bar and a percentage
 * that follow each target read, and a beep that gets louder as the reader gets closer. The screen
 * passes every read to it while it is showing; the manager says which reads are targets.
 */
public class LocateItemDialog {
    /** With no target read for this long the signal drops back to 0. */
    private static final long SIGNAL_TIMEOUT_MS = 1000;

    public interface OnCloseListener {
        void onClose();
    }

    private final Context context;
    private final OnCloseListener listener;
    /**
     * Uses the main looper, so the views are updated on the main thread whatever thread the reads
     * and the manager's callback come from.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single instance, so removeCallbacks can cancel a pending reset to 0.
     */
    private final Runnable signalLost = () -> showPercent(0);

    private LocateManager manager;
    private AlertDialog dialog;
    private ProgressBar progressBar;
    private TextView percentText;

    /**
     * @param listener runs when the user closes the dialog
     */
    public LocateItemDialog(Context context, OnCloseListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setManager(LocateManager manager) {
        this.manager = manager;
    }

    public void show() {
        // The dialog and its views are built once and reused on every later show.
        if (dialog == null) {
            dialog = createDialog();
        }
        // Each showing starts from 0 rather than the last value shown.
        showPercent(0);
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * The trigger was pressed (true) or released (false): each press to release is one locating
     * session for the manager; the signal drops to 0 when reading stops.
     */
    public void setLocating(boolean locating) {
        // Without a manager, releasing the trigger still resets the signal.
        if (manager != null) {
            if (locating) {
                manager.startLocating();
            } else {
                manager.finishLocating();
            }
        }
        if (!locating) {
            // Cancel the pending timeout and post the reset now. It then queues behind any
            // percentage already posted, so 0 is the last value shown.
            handler.removeCallbacks(signalLost);
            handler.post(signalLost);
        }
    }

    /**
     * A read of the reader: only product EPCs (those with the licensed header) can be targets.
     */
    public void handleEpc(String epc, String rssi) {
        // With no EPC_INFO loaded, every non-null EPC passes on.
        if (epc == null || (Application.EPC_INFO != null && !Application.EPC_INFO.isValidEpc(epc))) {
            return;
        }
        handleEpcOfAnything(epc, rssi);
    }

    /**
     * A read of the reader, whatever the tag holds (a package, a foreign tag...): it counts when it
     * matches the manager's targets.
     */
    public void handleEpcOfAnything(String epc, String rssi) {
        if (manager == null || epc == null) {
            return;
        }
        manager.getPercentForEpc(epc, rssi, value -> {
            // Math.round goes half up, so 72.5 becomes 73.
            int rounded = (int) Math.round(value);
            ToneHelper.playTagLocatedSound(rounded);
            // Each target read cancels the previous timeout and arms a new one, keeping the value
            // up for another second. A second without a target read shows 0.
            handler.removeCallbacks(signalLost);
            handler.post(() -> showPercent(rounded));
            handler.postDelayed(signalLost, SIGNAL_TIMEOUT_MS);
        });
    }

    private AlertDialog createDialog() {
        // 16 dp in pixels: at density 2.0 the padding is 32 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The bar works in percent; values above 100 show as a full bar.
        progressBar.setMax(100);
        layout.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        percentText = new TextView(context);
        percentText.setGravity(Gravity.CENTER);
        percentText.setTextSize(32);
        layout.addView(percentText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        return new AlertDialog.Builder(context)
                .setTitle(R.string.locate)
                .setView(layout)
                .setNegativeButton(R.string.close, (d, which) -> close())
                .setOnCancelListener(d -> close())
                .create();
    }

    private void close() {
        // The pending reset is dropped without showing 0; show sets 0 on the next opening.
        handler.removeCallbacks(signalLost);
        if (manager != null) {
            manager.finishLocating();
        }
        if (listener != null) {
            listener.onClose();
        }
    }

    private void showPercent(int value) {
        // Before the first show the views do not exist, so an early reset or read changes nothing
        // on screen.
        if (progressBar != null) {
            progressBar.setProgress(value);
            // %% prints a literal percent sign, so 73 shows as "73 %".
            percentText.setText(String.format(Locale.getDefault(), "%d %%", value));
        }
    }
}
