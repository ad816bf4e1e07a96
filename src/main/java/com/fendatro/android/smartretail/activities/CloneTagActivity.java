/*
 * Drives a three-step RFID tag cloning flow on a handheld reader. First it reads a source tag
 * whose EPC maps to a known product, then it reads a single second tag by TID, then it writes the
 * source EPC onto that second tag. Trigger presses and releases move the waitingStatus field
 * through these steps. The EPC and access-tag listeners fill the CloneTagManager with the source
 * EPC, the target's TID and EPC, and the set of TIDs in view. A repeating handler timer reports
 * how many target tags are in view, and a one-shot timer judges each write from the tagWritten
 * flag before rollback restores step one and the reader settings shared through Application
 * statics.
 */
package com.fendatro.android.smartretail.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.devices.Device;
import com.fendatro.android.smartretail.entities.CloneTag;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.enumerators.RFID_METHOD;
import com.fendatro.android.smartretail.enumerators.RFID_SESSION;
import com.fendatro.android.smartretail.enumerators.TAG_ACCESS_OPERATION;
import com.fendatro.android.smartretail.enumerators.TAG_ACCESS_OPERATION_RESULT;
import com.fendatro.android.smartretail.helpers.ProgressHelper;
import com.fendatro.android.smartretail.interfaces.AccessTagListener;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;
import com.fendatro.android.smartretail.interfaces.EpcListener;
import com.fendatro.android.smartretail.interfaces.TriggerListener;
import com.fendatro.android.smartretail.managers.CloneTagManager;
import com.fendatro.android.smartretail.services.RfidService;

import java.util.Date;

public class CloneTagActivity extends BaseReceiverActivity implements EpcListener, AccessTagListener, TriggerListener, BackActionHandler {
    /**
     * Holds the source EPC, the chosen target's TID and EPC, and the TIDs seen in the current
     * timer window; rollback clears most of this.
     */
    private CloneTagManager cloneTagManager;
    private Button rfidButton;
    private TextView productModelTextView;
    private TextView colorTextView;
    private TextView sizeTextView;
    /**
     * BUTTON makes both trigger handlers ignore events; stopRfid puts it back to UNDEFINED.
     */
    private RFID_METHOD currentRfidMethod = RFID_METHOD.UNDEFINED;
    /**
     * Workflow steps compared against waitingStatus: 0 reads the source tag, 1 reads the tag to
     * write, 2 writes the clone.
     */
    private int TAG_READ_WAITING_STATUS = 0;
    private int TAG_TO_WRITE_WAITING_STATUS = 1;
    private int TAG_CLONE_WAITING_STATUS = 2;
    private int waitingStatus = TAG_READ_WAITING_STATUS;
    /**
     * True from the clone press until the check timer ends, so trigger presses and releases are
     * ignored while a write is pending.
     */
    private boolean clonning;
    /**
     * Set by onAccessTagListened on a successful WRITE, then read and reset by the check timer.
     */
    private boolean tagWritten;
    /**
     * Milliseconds between field-of-view refreshes of the tag timer.
     */
    private static int INTERVAL = 750;
    /**
     * Milliseconds to wait after issuing a write before judging it, giving the write result time
     * to set tagWritten.
     */
    private static int CHECK_TAG_WRITTEN_INTERVAL = 4000;
    /**
     * Checked by the posted tag-timer runnable; once true, the runnable returns without reposting,
     * which ends the loop.
     */
    private boolean tagTimerStopped;
    /**
     * Both handlers are created with the activity, so their runnables run on the thread that
     * created it and update views directly.
     */
    private Handler handler = new Handler();
    private Handler checkTagWritedHandler = new Handler();
    private Runnable runnable;
    private Runnable checkTagRunnable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_clone_tag);

        rfidButton = findViewById(R.id.clone_tag_button);
        productModelTextView = findViewById(R.id.clone_tag_product_model);
        colorTextView = findViewById(R.id.clone_tag_color);
        sizeTextView = findViewById(R.id.clone_tag_size);

        rfidButton.setEnabled(false); //not touch

        cloneTagManager = new CloneTagManager(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The source-tag read uses reading-in-writing power, session S1 and the header filter, set
        // only while the device is usable.
        if (Application.DEVICE_HANDLER.isDeviceInValidState()) {
            Application.DEVICE_HANDLER.setPower(Application.CONFIG_INFO.POWER_CONFIG.getPowerForReadingInWriting()); //power for inventory in writting mode
            Application.DEVICE_HANDLER.setSession(RFID_SESSION.SESSION_S1);
            Application.DEVICE_HANDLER.applyHeaderFilter();
            Application.DEVICE_HANDLER.useRfid();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_clone_tag, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.item_cancel) {
            cancel();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTriggerPressed() {
        // Ignores the press while the button owns reading, after destroy, during a write, or while
        // the reader already runs, which also drops repeated presses while held.
        if (currentRfidMethod == RFID_METHOD.BUTTON || isActivityDestroyed || clonning || Application.IS_RFID_STARTED) {
            return;

        }

        // Marks the trigger as owner so the release handler is allowed to stop the reader.
        currentRfidMethod = RFID_METHOD.TRIGGER;

        runOnUiThread(() -> {
            rfidButton.setBackgroundColor(getResources().getColor(R.color.colorAccent));

            // No branch here changes waitingStatus, so each press runs exactly one step's action.
            if (waitingStatus == TAG_READ_WAITING_STATUS) {
                startRfid();
                rfidButton.setText(R.string.clone_tag_reading_products);
            }
            if ((waitingStatus == TAG_TO_WRITE_WAITING_STATUS)) {
                // The target read drops filters and enables TID reading so any tag reports a
                // READ_TID result to onAccessTagListened, and the tag timer starts counting tags
                // in view.
                Application.DEVICE_HANDLER.removeFilters();
                Application.READ_TID = true;
                Application.USE_FILTER = false;
                startTagTimer();
                startRfid();
                rfidButton.setText(R.string.clone_tag_reading_tag_to_write);
            }

            if (waitingStatus == TAG_CLONE_WAITING_STATUS) {
                clonning = true;
                rfidButton.setText(R.string.clone_tag_cloning);
                writeTag();
            }
        });
    }

    @Override
    public void onTriggerReleased() {
        runOnUiThread(() -> {
            if (currentRfidMethod == RFID_METHOD.BUTTON || isActivityDestroyed || clonning) {
                return;
            }

            // Reading stops on release in every step before the step's result is judged.
            if (Application.IS_RFID_STARTED) {
                stopRfid();
            }
            rfidButton.setBackgroundColor(getResources().getColor(R.color.colorDisabled));

            if (waitingStatus == TAG_READ_WAITING_STATUS) {
                // Advances only if onEpcListened stored a source EPC during the press; otherwise
                // the step stays 0 and the user must press again.
                String codeProductOrigin = cloneTagManager.getProductTag();

                if (codeProductOrigin != null && !codeProductOrigin.isEmpty())
                    waitingStatus = TAG_TO_WRITE_WAITING_STATUS;
                else
                    return; //without first tag, not can continue
                rfidButton.setText(R.string.clone_tag_trigger_to_read_write_tag);
            }

            else if (waitingStatus == TAG_TO_WRITE_WAITING_STATUS) {
                // The target is accepted only if exactly one TID was seen since the timer's last
                // clear; with two tags in view the count is 2 and the step stays at 1.
                stopTagTimer();

                if (cloneTagManager.getFieldOfViewQty() == 1) {
                    String writeTagTid = cloneTagManager.getWriteTagTid();

                    // If a single tag was counted but no TID was stored, the tag timer restarts
                    // and the step stays at 1.
                    if (writeTagTid != null && !writeTagTid.isEmpty()) {
                        if (Application.IS_RFID_STARTED)
                            stopRfid();
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        rfidButton.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
                        // From here the next press performs the write with the stored target.
                        waitingStatus = TAG_CLONE_WAITING_STATUS;
                        rfidButton.setText(R.string.clone_tag_trigger_to_clone);
                        return;
                    }
                    else
                        startTagTimer();
                }
                else {
                    waitingStatus = TAG_TO_WRITE_WAITING_STATUS;
                    rfidButton.setText(R.string.clone_tag_trigger_to_read_write_tag);
                }
            }
            else
                return;

        });
    }

    @Override
    public void onEpcListened(String dataEPC, String tid) {
        runOnUiThread(() -> {
            // Only valid EPCs in step 0 that map to a product are accepted; a later accepted EPC
            // overwrites the earlier one, so the last product read wins.
            if (Application.EPC_INFO.isValidEpc(dataEPC) && waitingStatus == TAG_READ_WAITING_STATUS) {
                Product product = cloneTagManager.getProductFromEpc(dataEPC);

                if (product != null) {
                    cloneTagManager.setProductTag(dataEPC);

                    // The shown model, color and size codes are looked up from the product's ids.
                    productModelTextView.setText(cloneTagManager.getProductModel(product.getProductModelId()).getCode());
                    colorTextView.setText(cloneTagManager.getColor(product.getColorId()).getCode());
                    sizeTextView.setText(cloneTagManager.getSize(product.getSizeId()).getCode());
                }
            }
        });
    }

    @Override
    public void onAccessTagListened(String organizationEPC, String tid, TAG_ACCESS_OPERATION operation, TAG_ACCESS_OPERATION_RESULT operationResult) {
        // Runs on the caller's thread. Only successful TID reads in step 1 count, and a tag whose
        // EPC equals the source EPC is skipped so the source is never chosen as target.
        if (waitingStatus == TAG_TO_WRITE_WAITING_STATUS && operation == TAG_ACCESS_OPERATION.READ_TID && operationResult == TAG_ACCESS_OPERATION_RESULT.OK) {
            if (!organizationEPC.equals(cloneTagManager.getProductTag())) {
                // Each accepted read overwrites the stored target, and its TID is added to the
                // field-of-view set counted by the timer.
                cloneTagManager.setWriteTagTid(tid);
                cloneTagManager.setWriteTagEpc(organizationEPC);
                cloneTagManager.addTagToFieldOfView(tid);
            }
        }else {
            // A successful WRITE in any step sets the flag the check timer reads.
            if (operation == TAG_ACCESS_OPERATION.WRITE && operationResult == TAG_ACCESS_OPERATION_RESULT.OK)
                tagWritten = true;
        }
    }

    void startRfid() {
        RfidService.startAction(this);
    }

    void stopRfid() {
        RfidService.stopAction(this);
        // Resetting the owner lets the next trigger press through.
        currentRfidMethod = RFID_METHOD.UNDEFINED;
    }

    /**
     * Each tick reads the tag count and updates the button, then clears the set so the next tick
     * counts only tags seen in the following 750 ms. With one tag it turns enabled with the "tag
     * read" text; with 3 tags it shows "... - TAGS (3)".
     */
    private void startTagTimer() {
        tagTimerStopped = false;

        runnable = () -> {
            if (tagTimerStopped)
                return;

            int tagsQty = cloneTagManager.getFieldOfViewQty();

            if (tagsQty == 1) {
                rfidButton.setBackgroundColor(getResources().getColor(R.color.colorEnabled));
                rfidButton.setText(R.string.clone_tag_write_tag_readed);
            }
            else {
                rfidButton.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
                rfidButton.setText(String.format("%s - TAGS (%d)", getString(R.string.write_tag_write_button_put_tag_near), tagsQty));
            }

            rfidButton.invalidate();

            cloneTagManager.clearFieldOfView();

            handler.postDelayed(runnable, INTERVAL);
        };

        handler.postDelayed(runnable, INTERVAL);
    }

    /**
     * The pending tick is not removed; when it runs, it sees the flag and returns without
     * reposting.
     */
    private void stopTagTimer() {
        tagTimerStopped = true;
        runnable = () -> {};
    }

    /**
     * Switches from TID reading to write power, stops the reader and the tag timer, and arms the
     * result check before issuing the write. The progress dialog it shows is dismissed by the
     * check timer.
     */
    private void writeTag() {
        Application.READ_TID = false;
        Application.DEVICE_HANDLER.setPower(Application.CONFIG_INFO.POWER_CONFIG.getPowerForWriting());

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Application.DEVICE_HANDLER.stopRfid();
        stopTagTimer();
        startCheckTagWritedTimer();

        // RFD8500 addresses the target by TID, while RFD2000 and MC333R address it by its current
        // EPC. Other models issue no write, so the check reports failure after 4000 ms.
        if (Application.DEVICE_HANDLER.getModel() == Device.MODEL.RFD8500)
            Application.DEVICE_HANDLER.write(null, cloneTagManager.getWriteTagTid(), cloneTagManager.getProductTag(), false, false);
        else if (Application.DEVICE_HANDLER.getModel() == Device.MODEL.RFD2000 || Application.DEVICE_HANDLER.getModel() == Device.MODEL.MC333R)
            Application.DEVICE_HANDLER.write(cloneTagManager.getWriteTagEpc(), null, cloneTagManager.getProductTag(), false, false);

        ProgressHelper.show(this, true, R.string.write_tag_waiting, 0);
    }

    private void startCheckTagWritedTimer() {
        checkTagRunnable = () -> {
            // The source EPC and target TID are captured before rollback clears them, because the
            // CloneTag record needs both.
            String originalTag = cloneTagManager.getProductTag();
            String destinationTag = cloneTagManager.getWriteTagTid();

            rollback();
            ProgressHelper.dismiss();

            // On success a styled snackbar is shown and a CloneTag with the current time is saved;
            // otherwise an error dialog is shown.
            if (tagWritten) {
                Snackbar snackbar = Snackbar.make(findViewById(R.id.main_layout), R.string.write_tag_success_write, Snackbar.LENGTH_LONG);
                View view = snackbar.getView();

                view.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorSuccess));

                CloneTag clonedTag = new CloneTag(originalTag, destinationTag, new Date());
                cloneTagManager.saveClonedTag(clonedTag);

                ((TextView)view.findViewById(R.id.snackbar_text)).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

                snackbar.show();
            }
            else {
                showAlertDialogError(R.string.write_tag_cannot_write);
            }

            // Resetting both flags lets the next clone start fresh and re-enables trigger
            // handling.
            tagWritten = false;
            clonning = false;
        };

        checkTagWritedHandler.postDelayed(checkTagRunnable, CHECK_TAG_WRITTEN_INTERVAL);
    }

    @Override
    public void finish() {
        // Drops pending tag-timer ticks before the reader is reset; the check timer uses its own
        // handler.
        handler.removeCallbacksAndMessages(null);
        resetRfid();
        super.finish();
    }

    /**
     * Leaves the reader at writing power, session S1, with TID reading off.
     */
    private void resetRfid() {
        stopRfid();
        Application.DEVICE_HANDLER.setPower(Application.CONFIG_INFO.POWER_CONFIG.getPowerForWriting());
        Application.DEVICE_HANDLER.setSession(RFID_SESSION.SESSION_S1);
        Application.READ_TID = false;
    }

    private void cancel() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(false);
        alertDialog.setTitle(R.string.app_name);
        alertDialog.setMessage(R.string.clone_tag_cancel);
        alertDialog.setNegativeButton(R.string.no, (dialog, which) -> {
            dialog.dismiss();
        });
        // Only "yes" rolls back; "no" leaves the flow in its current step.
        alertDialog.setPositiveButton(R.string.yes, (dialog, which) -> {
            rollback();
            dialog.dismiss();
        });
        alertDialog.create().show();
    }

    /**
     * Returns to step 0. It clears labels and stored tags, restores reading-in-writing power,
     * stops the reader, turns TID reading and filtering off, and ends both timers.
     */
    private void rollback() {
        productModelTextView.setText("");
        colorTextView.setText("");
        sizeTextView.setText("");

        cloneTagManager.clearFieldOfView();
        cloneTagManager.setWriteTagTid("");
        cloneTagManager.setProductTag("");

        rfidButton.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
        rfidButton.setText(R.string.clone_tag_read_tag);
        Application.DEVICE_HANDLER.setPower(Application.CONFIG_INFO.POWER_CONFIG.getPowerForReadingInWriting());
        Application.DEVICE_HANDLER.stopRfid();
        Application.READ_TID = false;
        Application.USE_FILTER = false;

        stopTagTimer();
        stopCheckTagWritedTimer();

        waitingStatus = TAG_READ_WAITING_STATUS;
    }
    /**
     * Removes the pending check and replaces the stored runnable with an empty one.
     */
    private void stopCheckTagWritedTimer() {
        checkTagWritedHandler.removeCallbacks(checkTagRunnable);
        checkTagRunnable = () -> {};
    }
}
