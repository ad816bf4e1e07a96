/*
 * Keeps the inventory in the local CDInventoryPackage repository, and that repository is the only
 * state between calls. Scans reach scanPackage on the main thread. Each change is saved at once
 * and reloadPackages rebuilds the list and the count from the repository. Finishing and cancelling
 * each pass through confirm, then an upload or cancel call. Their completion callback,
 * showDoneAlert, deletes every local row before the closing alert.
 */
package com.fendatro.android.smartretail.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.CDInventoryPackage;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;
import com.fendatro.android.smartretail.interfaces.BarcodeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * CD package inventory: the package barcodes scanned mark the planned packages found, and one not
 * planned is added as found; the inventory is then finished or cancelled on the server.
 */
public class CDPackageInventoryActivity extends BaseReceiverActivity implements BarcodeListener, BackActionHandler {
    private UnitOfWork unitOfWork;
    private TextView totalText;
    private ArrayAdapter<String> packagesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cd_package_inventory);

        totalText = findViewById(R.id.text_total);
        packagesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ((ListView) findViewById(R.id.list_packages)).setAdapter(packagesAdapter);

        unitOfWork = new UnitOfWork(this);
        reloadPackages();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The trigger always scans on this screen. Because scanning is set, the base trigger
        // handler never starts an RFID read.
        useBarcodeReading();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cd_package_inventory, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_finish) {
            confirm(R.string.cd_inventory_finish_confirm, () -> uploadCDInventoryPackage(() -> showDoneAlert(R.string.package_sync_ok_to_server)));
            return true;
        }

        if (item.getItemId() == R.id.item_cancel) {
            confirm(R.string.cd_inventory_cancel_confirm, () -> cancelCDInventoryPackage(() -> showDoneAlert(R.string.sync_successful_cancellation)));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBarcodeListened(String barcode, int symbology) {
        // Null and empty scans, and those that arrive after the screen is destroyed, are dropped.
        if (barcode == null || barcode.isEmpty() || isActivityDestroyed) {
            return;
        }
        // Moved to the main thread because the repository and the adapter are touched.
        runOnUiThread(() -> {
            // Barcodes that isPackage rejects are ignored without any message.
            if (Application.BARCODE_INFO.isPackage(barcode)) {
                scanPackage(barcode);
            }
        });
    }

    private void scanPackage(String barcode) {
        // The first row with this barcode wins. Scanning the same package again sets found again
        // and adds no new row.
        List<CDInventoryPackage> packages = unitOfWork.getCDInventoryPackageRepository().getAll();
        for (CDInventoryPackage cdInventoryPackage : packages) {
            if (barcode.equals(cdInventoryPackage.getBarcode())) {
                cdInventoryPackage.setFound(true);
                unitOfWork.getCDInventoryPackageRepository().save(cdInventoryPackage);
                reloadPackages();
                return;
            }
        }
        // With no rows there is no inventory id to attach a new package to, so an unknown barcode
        // is dropped.
        if (packages.isEmpty()) {
            return;
        }
        // The new row takes the inventory id of the first row.
        unitOfWork.getCDInventoryPackageRepository().save(new CDInventoryPackage(packages.get(0).getStorewarehouseInventoryID(), barcode));
        reloadPackages();
    }

    private void confirm(@StringRes int message, Runnable action) {
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_question_confirm)
                .setTitle(R.string.sync_title)
                .setMessage(message)
                .setPositiveButton(R.string.yes, (dialog, which) -> action.run())
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * The inventory is done with on the server, so its rows go and the menu offers the warehouse
     * choice again.
     */
    private void showDoneAlert(@StringRes int message) {
        unitOfWork.getCDInventoryPackageRepository().deleteAll();
        showUploadedAlertAndFinish(message);
    }

    private void reloadPackages() {
        // Only planned rows are counted, and found counts the found ones among them. With 3
        // planned rows, 2 of them found, plus one unplanned scan, the list shows 4 lines and the
        // text is built from found=2 and planned=3.
        int planned = 0;
        int found = 0;
        packagesAdapter.clear();
        for (CDInventoryPackage cdInventoryPackage : unitOfWork.getCDInventoryPackageRepository().getAll()) {
            packagesAdapter.add(getString(cdInventoryPackage.isFound() ? R.string.road_map_dispatch_package_read
                    : R.string.road_map_dispatch_package_not_read, cdInventoryPackage.getBarcode()));
            if (cdInventoryPackage.isPlanned()) {
                planned++;
                if (cdInventoryPackage.isFound()) {
                    found++;
                }
            }
        }
        totalText.setText(getString(R.string.cd_inventory_found, found, planned));
    }
}
