/*
 * Records an old and a new package EPC from RFID reads and uploads the pair. read fills
 * oldPackageEpc first, then newPackageEpc. After that it ignores further tags until the pair is
 * cleared, either by a successful upload or by the cancel item. The reader is switched to RFID on
 * every resume.
 */
package com.fendatro.android.smartretail.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;
import com.fendatro.android.smartretail.interfaces.EpcListener;
import com.fendatro.android.smartretail.interfaces.TriggerListener;

/**
 * Package concatenation: the tag of the old package is read, then the tag of the new one, and the
 * server is told that the new package follows the old one.
 */
public class PackageConcatenationActivity extends BaseReceiverActivity implements EpcListener, TriggerListener, BackActionHandler {
    /**
     * newPackageEpc is only set once oldPackageEpc is set, so a non-null newPackageEpc means both
     * are known.
     */
    private String oldPackageEpc;
    private String newPackageEpc;
    private TextView oldPackageText;
    private TextView newPackageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_concatenation);

        oldPackageText = findViewById(R.id.text_old_package);
        newPackageText = findViewById(R.id.text_new_package);
        reloadPackages();
    }

    @Override
    public void onResume() {
        super.onResume();

        useRfidReading();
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
            clearPackages();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onEpcListened(String epc, String rssi) {
        saveEPCsInTxt(epc);
        // The read is handed to the UI thread, so read always runs there, the same thread as
        // clearPackages from the menu.
        if (!isActivityDestroyed) {
            runOnUiThread(() -> read(epc));
        }
    }

    /**
     * The first package tag read is the old package, the next other one the new package.
     */
    private void read(String epc) {
        // Example: reads A, A, B, C, where all are valid package tags. A becomes old, the second A
        // is skipped as equal to old, B becomes new, and C is ignored because new is already set.
        if (!Application.EPC_INFO.isValidPackageEpc(epc) || newPackageEpc != null || epc.equals(oldPackageEpc)) {
            return;
        }
        if (oldPackageEpc == null) {
            oldPackageEpc = epc;
        } else {
            newPackageEpc = epc;
        }
        reloadPackages();
    }

    private void upload() {
        // Checking only the new package is enough, because read always fills old before new.
        if (newPackageEpc == null) {
            showAlertDialogError(R.string.package_concatenation_read_both);
            return;
        }
        uploadPackageConcatenation(new OnSyncFinishedOrFailedListener() {
            @Override
            public void OnSyncFinished() {
                clearPackages();
                showUploadedAlert(R.string.package_sync_ok_to_server);
            }

            @Override
            public void OnSyncFailed() {
            }
        }, oldPackageEpc, newPackageEpc);
    }

    private void clearPackages() {
        oldPackageEpc = null;
        newPackageEpc = null;
        reloadPackages();
    }

    private void reloadPackages() {
        oldPackageText.setText(getString(R.string.package_concatenation_old, oldPackageEpc == null ? "" : oldPackageEpc));
        newPackageText.setText(getString(R.string.package_concatenation_new, newPackageEpc == null ? "" : newPackageEpc));
    }
}
