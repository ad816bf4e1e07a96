/*
 * Pairs one LPN barcode with one package EPC and a typed zone, then uploads the three together. A
 * scanned barcode becomes the LPN and switches the device to RFID, where each valid package tag
 * read replaces packageEpc. The sync item uploads only when all three values are present. Success,
 * or the cancel item, clears everything and switches back to barcode scanning.
 */
package com.fendatro.android.smartretail.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;
import com.fendatro.android.smartretail.interfaces.BarcodeListener;
import com.fendatro.android.smartretail.interfaces.EpcListener;
import com.fendatro.android.smartretail.interfaces.TriggerListener;

/**
 * Links a box's LPN to its package tag: the LPN is scanned, the package tag read and the zone
 * typed, then sent to the server.
 */
public class LpnRfidPackageActivity extends BaseReceiverActivity implements EpcListener, BarcodeListener, TriggerListener, BackActionHandler {
    /**
     * Null until scanned. lpn and packageEpc are set only inside runnables posted to the UI
     * thread, or by clear.
     */
    private String lpn;
    private String packageEpc;
    private TextView lpnText;
    private TextView packageText;
    private EditText zoneText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lpn_rfid_package);

        lpnText = findViewById(R.id.text_lpn);
        packageText = findViewById(R.id.text_package);
        zoneText = findViewById(R.id.edit_zone);
        reload();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume calls waitForScan, whatever lpn and packageEpc already hold.
        waitForScan();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sale_order_packages, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_sync) {
            upload();
            return true;
        }
        if (item.getItemId() == R.id.item_cancel) {
            clear();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onEpcListened(String epc, String rssi) {
        // Every EPC heard is saved to the text file, whether or not it is a package tag.
        saveEPCsInTxt(epc);
        if (!isActivityDestroyed && Application.EPC_INFO.isValidPackageEpc(epc)) {
            runOnUiThread(() -> {
                // The last valid package tag read wins; a later read of another package overwrites
                // it.
                packageEpc = epc;
                reload();
            });
        }
    }

    @Override
    public void onBarcodeListened(String barcode, int symbology) {
        if (barcode == null || barcode.isEmpty() || isActivityDestroyed) {
            return;
        }
        runOnUiThread(() -> {
            // A new scan replaces the LPN even when one is already set, and keeps the package tag
            // that was read.
            lpn = barcode;
            reload();
            useRfidReading();
        });
    }

    private void upload() {
        String zone = zoneText.getText().toString().trim();
        // The zone is trimmed, so a zone of only spaces counts as missing.
        if (lpn == null || packageEpc == null || zone.isEmpty()) {
            showAlertDialogError(R.string.lpn_rfid_package_incomplete);
            return;
        }
        uploadLpnRfidPackage(new OnSyncFinishedOrFailedListener() {
            @Override
            public void OnSyncFinished() {
                clear();
                showUploadedAlert(R.string.package_sync_ok_to_server);
            }

            @Override
            public void OnSyncFailed() {
            }
        }, lpn, packageEpc, zone);
    }

    private void clear() {
        lpn = null;
        packageEpc = null;
        zoneText.setText("");
        reload();
        // The next LPN is scanned
        useBarcodeReading();
    }

    private void reload() {
        // Null values are shown as empty strings in the formatted labels.
        lpnText.setText(getString(R.string.lpn_rfid_package_lpn, lpn == null ? "" : lpn));
        packageText.setText(getString(R.string.pickup_audit_package, packageEpc == null ? "" : packageEpc));
    }
}
