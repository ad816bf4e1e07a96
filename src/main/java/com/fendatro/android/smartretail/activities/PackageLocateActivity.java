/*
 * Finds a package by LPN or EPC and guides the user to it with a locate dialog. The screen starts
 * in barcode mode, and a typed or scanned code goes through search. search either locates a
 * package EPC at once or asks the server for the LPN's EPC through PackageLocateManager. locate
 * makes that EPC the single target of locateManager, switches to RFID and shows locateDialog. The
 * trigger starts and stops RfidService, and cancelProcess returns the device to barcode mode.
 */
package com.fendatro.android.smartretail.activities;

import android.os.Bundle;
import android.widget.EditText;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.dialogs.LocateItemDialog;
import com.fendatro.android.smartretail.enumerators.RFID_SESSION;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;
import com.fendatro.android.smartretail.interfaces.BarcodeListener;
import com.fendatro.android.smartretail.interfaces.EpcListener;
import com.fendatro.android.smartretail.interfaces.TriggerListener;
import com.fendatro.android.smartretail.managers.LocateManager;
import com.fendatro.android.smartretail.managers.PackageLocateManager;
import com.fendatro.android.smartretail.services.RfidService;

import java.util.Collections;

/**
 * Locating a package: its LPN is typed or scanned and the server answers the package's EPC, or
 * the package EPC is typed itself; the reader then locates that tag.
 */
public class PackageLocateActivity extends BaseReceiverActivity implements EpcListener, TriggerListener, BarcodeListener, BackActionHandler {
    private EditText lpnText;
    /**
     * Shared with locateDialog through setManager; locate sets its single target.
     */
    private LocateManager locateManager;
    private LocateItemDialog locateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_locate);

        lpnText = findViewById(R.id.edit_lpn);
        findViewById(R.id.locate_button).setOnClickListener(view -> search(lpnText.getText().toString().trim()));

        locateManager = new LocateManager(this);
        // cancelProcess is passed as the dialog's cancel callback.
        locateDialog = new LocateItemDialog(this, this::cancelProcess);
        locateDialog.setManager(locateManager);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Unlike the inventory screen, filtering is turned on, with session S0 and the locating
        // power, and the device starts on the barcode scanner.
        if (Application.DEVICE_HANDLER.isDeviceInValidState()) {
            Application.USE_FILTER = true;
            Application.DEVICE_HANDLER.setSession(RFID_SESSION.SESSION_S0);
            Application.DEVICE_HANDLER.setPower(Application.CONFIG_INFO.POWER_CONFIG.getPowerForLocating());
            Application.DEVICE_HANDLER.useBarcode();
        }
    }

    @Override
    public void onBarcodeListened(String barcode, int symbology) {
        if (barcode == null || barcode.isEmpty() || isActivityDestroyed) {
            return;
        }
        runOnUiThread(() -> {
            // The scanned code is put in the field, so the locate button can repeat the same
            // search.
            lpnText.setText(barcode);
            search(barcode);
        });
    }

    @Override
    public void onTriggerPressed() {
        if (isActivityDestroyed || !Application.DEVICE_HANDLER.isDeviceInValidState()) {
            return;
        }
        // The dialog is marked as locating before the RFID service starts; on release it is marked
        // off before the service stops.
        locateDialog.setLocating(true);
        RfidService.startAction(this);
    }

    @Override
    public void onTriggerReleased() {
        if (isActivityDestroyed || !Application.DEVICE_HANDLER.isDeviceInValidState()) {
            return;
        }
        locateDialog.setLocating(false);
        RfidService.stopAction(this);
    }

    @Override
    public void onEpcListened(String epc, String rssi) {
        // Reads heard while the dialog is closed are dropped.
        if (!isActivityDestroyed && locateDialog.isShowing()) {
            locateDialog.handleEpcOfAnything(epc, rssi);
        }
    }

    /**
     * A package EPC is located as it is; anything else is an LPN whose EPC the server answers.
     */
    private void search(String code) {
        if (code.isEmpty()) {
            return;
        }
        // A code that is itself a valid package EPC skips the server; any other code is looked up
        // as an LPN.
        if (Application.EPC_INFO.isValidPackageEpc(code)) {
            locate(code);
            return;
        }
        PackageLocateManager packageLocateManager = new PackageLocateManager();
        packageLocateManager.setLpn(code);
        downloadEpcByLpn(() -> {
            // null is treated as no EPC found for this LPN, and the code is shown in the error.
            if (packageLocateManager.getSearchedEpc() == null) {
                showAlertDialogError(getString(R.string.package_locate_lpn_not_found, code));
            } else {
                locate(packageLocateManager.getSearchedEpc());
            }
        }, packageLocateManager);
    }

    private void locate(String epc) {
        // With the device in an invalid state nothing happens, and no message is shown.
        if (!Application.DEVICE_HANDLER.isDeviceInValidState()) {
            return;
        }
        locateManager.setTargets(Collections.singleton(epc));
        Application.DEVICE_HANDLER.useRfid();
        locateDialog.show();
    }

    private void cancelProcess() {
        // RFID reading stops before the switch back to the barcode scanner for the next code.
        Application.DEVICE_HANDLER.stopRfid();
        Application.DEVICE_HANDLER.useBarcode();
    }
}
