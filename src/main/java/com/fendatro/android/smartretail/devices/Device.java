package com.fendatro.android.smartretail.devices;

import android.content.Context;

import com.fendatro.android.smartretail.dialogs.PasswordDialog;
import com.fendatro.android.smartretail.enumerators.OPERATING_MODE;
import com.fendatro.android.smartretail.enumerators.POWER_LEVEL;
import com.fendatro.android.smartretail.enumerators.RFID_SESSION;
import com.fendatro.android.smartretail.interfaces.AccessTagListener;
import com.fendatro.android.smartretail.interfaces.BarcodeListener;
import com.fendatro.android.smartretail.interfaces.EpcListener;
import com.fendatro.android.smartretail.interfaces.TriggerListener;

import java.util.ArrayList;

/**
 * A reader the app works with (Application.DEVICE_HANDLER). Screens use the public operations
 * here; each reader type implements the abstract ones, and reports what it reads to the
 * listeners that are set.
 */
public abstract class Device {
    public enum MODEL {
        RFD8500,
        RFD2000,
        MC333R
    }

    /**
     * Receives the messages, dialogs and configuration changes a reader raises; the ints are
     * string resource ids.
     */
    public interface MessagingListener {
        void onNotification(int notification);

        void onMessage(int message);

        void onDialog(int dialog);

        void onPasswordDialog(PasswordDialog.PasswordObtainedListener listener);

        void onDialogDismiss();

        void onConfigurationUpdate();
    }

    public interface BatteryStatusListener {
        void onBatteryStatus(int level, boolean charging, String cause);
    }

    /**
     * Set by DeviceFactory after construction, so it stays null for a device built any other way.
     */
    MODEL model;
    /**
     * Each kind holds a single listener; setting another replaces it. A listener is null until its
     * setter is called.
     */
    protected EpcListener epcListener;
    protected TriggerListener triggerListener;
    protected BarcodeListener barcodeListener;
    protected AccessTagListener accessTagListener;
    protected MessagingListener messagingListener;
    protected BatteryStatusListener batteryStatusListener;

    public MODEL getModel() {
        return model;
    }

    public boolean connect(ConnectableDevice device) {
        // The public operations forward to the abstract ones each reader type implements, so
        // callers never use open or close directly.
        return open(device);
    }

    public boolean disconnect() {
        return close();
    }

    public boolean isDeviceInValidState() {
        // isValid runs first, and isInValidState is not asked when the hardware cannot use the
        // device at all.
        return isValid() && isInValidState();
    }

    public void useRfid() {
        setOperatingMode(OPERATING_MODE.MODE_RFID);
    }

    public void useBarcode() {
        setOperatingMode(OPERATING_MODE.MODE_BARCODE);
    }

    /**
     * An empty target clears the filters set for inventories and tag access.
     */
    public void removeFilters() {
        // The empty pattern at offset 0 is the value that clears the filters.
        setTargetEpc("", 0);
    }

    public void setEpcListener(EpcListener epcListener) {
        this.epcListener = epcListener;
    }

    public void setTriggerListener(TriggerListener triggerListener) {
        this.triggerListener = triggerListener;
    }

    public void setBarcodeListener(BarcodeListener barcodeListener) {
        this.barcodeListener = barcodeListener;
    }

    public void setAccessTagListener(AccessTagListener accessTagListener) {
        this.accessTagListener = accessTagListener;
    }

    public void setMessagingListener(MessagingListener messagingListener) {
        this.messagingListener = messagingListener;
    }

    public void setBatteryStatusListener(BatteryStatusListener batteryStatusListener) {
        this.batteryStatusListener = batteryStatusListener;
    }

    public abstract void initialize();

    public abstract boolean isConnectionReady();

    /**
     * Whether the device can be used at all on this hardware.
     */
    public abstract boolean isValid();

    /**
     * Whether a reader is connected and ready for operations.
     */
    public abstract boolean isInValidState();

    public abstract void setContext(Context context);

    public abstract ArrayList<ConnectableDevice> getAvailableReaders();

    public abstract boolean open(ConnectableDevice device);

    public abstract boolean close();

    public abstract void setOperatingMode(OPERATING_MODE operatingMode);

    public abstract void startRfid();

    public abstract void stopRfid();

    /**
     * Writes a new EPC into the tag chosen by its current EPC or, when that is null, by its TID.
     */
    public abstract void write(String targetEpc, String targetTid, String epc, boolean lockAllBanks, boolean verifyLock);

    /**
     * Restricts inventories to tags whose EPC, from the given offset in hex digits, starts with
     * the pattern.
     */
    public abstract void setTargetEpc(String epc, int offset);

    public abstract void setTargetEpc(String firstEpc, String secondEpc);

    /**
     * Restricts inventories to tags carrying the configured EPC header, when the hardware filter
     * is enabled.
     */
    public abstract void applyHeaderFilter();

    public abstract String getSerializedConfiguration();

    public abstract void configure(Configuration configuration);

    public abstract void setSession(RFID_SESSION session);

    public abstract void setPower(short power);

    public abstract void setPower(POWER_LEVEL power);

    public abstract void updateBattery();
}
