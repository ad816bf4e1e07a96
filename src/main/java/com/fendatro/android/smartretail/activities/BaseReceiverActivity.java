package com.fendatro.android.smartretail.activities;

import android.content.Context;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.devices.Device;
import com.fendatro.android.smartretail.enumerators.RFID_SESSION;
import com.fendatro.android.smartretail.helpers.FileHelper;
import com.fendatro.android.smartretail.interfaces.AccessTagListener;
import com.fendatro.android.smartretail.interfaces.BarcodeListener;
import com.fendatro.android.smartretail.interfaces.EpcListener;
import com.fendatro.android.smartretail.interfaces.TriggerListener;
import com.fendatro.android.smartretail.services.RfidService;
import com.fendatro.android.smartretail.views.CaptureSignatureView;

import java.io.FileOutputStream;

/**
 * Base of the screens that read tags and barcodes. While the screen is in the foreground the
 * reader reports to it through each listener interface it implements (EpcListener,
 * TriggerListener, BarcodeListener, AccessTagListener); when it leaves, the reader's listeners are
 * cleared.
 */
public abstract class BaseReceiverActivity extends BaseSyncActivity {
    /**
     * Set once the screen is destroyed; the reader's callbacks and the screens' own loops stop on
     * it.
     */
    protected volatile boolean isActivityDestroyed = false;
    /**
     * The options menu, for screens that keep it to change its items.
     */
    protected Menu menu;
    /**
     * Set while the trigger scans (useBarcodeReading): the trigger then reads no tags.
     */
    protected boolean scanning;
    // Set by the screens whose scan comes before each reading (waitForScan)
    private boolean scansFirst;
    private RadioGroup readingModeSwitch;
    /**
     * Defaults to the concrete class's simple name, for example "AuditActivity".
     */
    private String activityName = getClass().getSimpleName();

    @Override
    protected void onResume() {
        super.onResume();
        Application.activityResumed();
        // Listeners are set only while resumed, so a paused screen gets no reader callbacks.
        setDeviceListeners(true);
    }

    @Override
    protected void onPause() {
        // The listeners are cleared before the pause is recorded, the reverse of the order in
        // onResume.
        setDeviceListeners(false);
        Application.activityPaused();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy. It is volatile because the reader's thread checks it.
        isActivityDestroyed = true;
        super.onDestroy();
    }

    /**
     * Names the file the screen's EPCs are saved to (the class name until set).
     */
    protected void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    /**
     * Adds the EPC to the screen's file of EPCs read today.
     */
    protected void saveEPCsInTxt(String epc) {
        FileHelper.saveEpcInTxt(activityName, epc);
    }

    /**
     * Sets the reader to read every tag, in session S1 and with no filter: the set-up of the
     * screens that read their tags on the trigger.
     */
    protected void useRfidReading() {
        scanning = false;
        if (Application.DEVICE_HANDLER.isDeviceInValidState()) {
            Application.DEVICE_HANDLER.removeFilters();
            Application.USE_FILTER = false;
            Application.DEVICE_HANDLER.setSession(RFID_SESSION.SESSION_S1);
            Application.DEVICE_HANDLER.useRfid();
        }
    }

    /**
     * Hands the trigger to the scanner: in RFID mode the device layer disables DataWedge, so a
     * screen that waits for a scan switches to barcode mode.
     */
    protected void useBarcodeReading() {
        scanning = true;
        if (Application.DEVICE_HANDLER.isDeviceInValidState()) {
            Application.DEVICE_HANDLER.useBarcode();
        }
    }

    /**
     * For a screen whose scan comes before its tags: the trigger scans until the screen takes the
     * scan and calls useRfidReading; the end of each reading makes the next scan due.
     */
    protected void waitForScan() {
        scansFirst = true;
        useBarcodeReading();
    }

    /**
     * Shows the layout's reading mode switch (reading_mode_switch), for the screens that take
     * tags and scans at any time: the user chooses whether the trigger reads or scans.
     */
    protected void setUpReadingModeSwitch() {
        findViewById(R.id.layout_reading_mode).setVisibility(View.VISIBLE);
        readingModeSwitch = findViewById(R.id.toggle);
        // The check is set before the listener is attached, so setting up the switch does not
        // itself change the reader mode.
        readingModeSwitch.check(R.id.RFID);
        readingModeSwitch.setOnCheckedChangeListener((group, checkedId) -> useReadingMode());
    }

    /**
     * Puts the reader in the mode that the switch shows, RFID as useRfidReading sets it up.
     */
    protected void useReadingMode() {
        // setUpReadingModeSwitch must have run first, because readingModeSwitch is null until
        // then.
        if (readingModeSwitch.getCheckedRadioButtonId() == R.id.BARCODE) {
            useBarcodeReading();
        } else {
            // Cleared here too, for the screens whose own useRfidReading sets up the reader
            scanning = false;
            useRfidReading();
        }
    }

    /**
     * Starts reading while the trigger is held, for the screens that are a TriggerListener.
     */
    public void onTriggerPressed() {
        // Does not start a read while scanning or while a read is already running.
        if (!isActivityDestroyed && !scanning && !Application.IS_RFID_STARTED) {
            RfidService.startAction(this);
        }
    }

    /**
     * Stops the read on release. On screens that scan first, the trigger goes back to scanning for
     * the next item.
     */
    public void onTriggerReleased() {
        if (!isActivityDestroyed && Application.IS_RFID_STARTED) {
            RfidService.stopAction(this);
            if (scansFirst) {
                useBarcodeReading();
            }
        }
    }

    /**
     * Tells that the upload went well, with this message.
     */
    protected void showUploadedAlert(@StringRes int message) {
        uploadedAlert(message).setPositiveButton(R.string.accept, null).show();
    }

    /**
     * Tells that the upload went well, with this message; the screen's work is done, so accepting
     * it closes the screen.
     */
    protected void showUploadedAlertAndFinish(@StringRes int message) {
        uploadedAlert(message)
                .setPositiveButton(R.string.accept, (dialog, which) -> finish())
                .setCancelable(false)
                .show();
    }

    private AlertDialog.Builder uploadedAlert(@StringRes int message) {
        return new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_sync_ok)
                .setTitle(R.string.sync_ok_alert)
                .setMessage(message);
    }

    /**
     * Asks for the customer's signature, saves it to the app's files as fileName and then runs
     * onSigned.
     */
    protected void showSignatureDialog(String fileName, Runnable onSigned) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.roadmap_signature);

        int padding = 20;
        // Container for the signature view
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParam.setMargins(padding, padding, padding, padding);
        final CaptureSignatureView signatureView = new CaptureSignatureView(this, null);
        layout.addView(signatureView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        alert.setView(layout);

        alert.setPositiveButton(android.R.string.ok, (dialog, whichButton) -> {
            // An unsigned OK reopens the dialog, which is also how clearing is done. The dialog
            // cannot be cancelled, so the user has to sign to leave it.
            if (!signatureView.isSigned()) {
                // Each tap opens a new dialog after the button has dismissed the old one, so only
                // one dialog is open at a time.
                showSignatureDialog(fileName, onSigned);
            } else {
                // A failure to write the signature file is only logged, and onSigned still runs.
                try {
                    // MODE_PRIVATE overwrites any earlier file with this name, so signing again
                    // replaces the previous signature.
                    FileOutputStream fos = this.openFileOutput(fileName, Context.MODE_PRIVATE);
                    fos.write(signatureView.getBytes());
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                onSigned.run();
            }
        });

        alert.setNeutralButton(R.string.clear_sign, (dialog, whichButton) -> showSignatureDialog(fileName, onSigned));
        alert.setCancelable(false);
        alert.show();
    }

    private void setDeviceListeners(boolean register) {
        Device device = Application.DEVICE_HANDLER;
        // With no device handler there is nothing to register or clear.
        if (device == null) {
            return;
        }
        // Each interface is checked on its own, so a screen gets only the callbacks it implements.
        // On pause, null clears them.
        if (this instanceof EpcListener) {
            device.setEpcListener(register ? (EpcListener) this : null);
        }
        if (this instanceof TriggerListener) {
            device.setTriggerListener(register ? (TriggerListener) this : null);
        }
        if (this instanceof BarcodeListener) {
            device.setBarcodeListener(register ? (BarcodeListener) this : null);
        }
        if (this instanceof AccessTagListener) {
            device.setAccessTagListener(register ? (AccessTagListener) this : null);
        }
    }
}
