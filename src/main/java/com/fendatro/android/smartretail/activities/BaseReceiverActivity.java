package com.fendatro.android.smartretail.activities;

import android.view.Menu;

import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.devices.Device;
import com.fendatro.android.smartretail.helpers.FileHelper;
import com.fendatro.android.smartretail.interfaces.AccessTagListener;
import com.fendatro.android.smartretail.interfaces.BarcodeListener;
import com.fendatro.android.smartretail.interfaces.EpcListener;
import com.fendatro.android.smartretail.interfaces.TriggerListener;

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
    private String activityName = getClass().getSimpleName();

    @Override
    protected void onResume() {
        super.onResume();
        Application.activityResumed();
        setDeviceListeners(true);
    }

    @Override
    protected void onPause() {
        setDeviceListeners(false);
        Application.activityPaused();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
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

    private void setDeviceListeners(boolean register) {
        Device device = Application.DEVICE_HANDLER;
        if (device == null) {
            return;
        }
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
