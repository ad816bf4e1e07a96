/*
 * Records package storage for e-commerce: a scanned location code selects or creates an
 * InventoryAllocationPackage, and each package tag then read is stored under it. Barcode reads set
 * the location and switch the reader to RFID. Tag reads are saved at once through UnitOfWork, so
 * they survive leaving the screen, and onCreate reloads them. One InventoryAllocation is created
 * lazily for the client and store. The upload menu marks it prepared and uploads it, and a
 * successful upload resets the screen to waiting for a location.
 */
package com.fendatro.android.smartretail.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.InventoryAllocation;
import com.fendatro.android.smartretail.entities.InventoryAllocationPackage;
import com.fendatro.android.smartretail.entities.InventoryAllocationPackageEpc;
import com.fendatro.android.smartretail.helpers.ProgressHelper;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;
import com.fendatro.android.smartretail.interfaces.BarcodeListener;
import com.fendatro.android.smartretail.interfaces.EpcListener;
import com.fendatro.android.smartretail.interfaces.TriggerListener;
import com.fendatro.android.smartretail.managers.UploadManager;

import java.util.ArrayList;
import java.util.Date;

/**
 * E-commerce storage: a location code is scanned and the package tags read there go into an
 * inventory allocation, under that location; finishing marks the allocation prepared and uploads
 * it.
 */
public class InventoryAllocationPackageActivity extends BaseReceiverActivity implements EpcListener, BarcodeListener, TriggerListener, BackActionHandler {
    private UnitOfWork unitOfWork;
    /**
     * The allocation that new locations are added to. onCreate leaves it set to the last one that
     * getAll returns.
     */
    private InventoryAllocation allocation;
    /**
     * The stored row for the current location. It is null until a tag is read there, and it is
     * created on that first read.
     */
    private InventoryAllocationPackage locationPackage;
    private String locationCode;
    private TextView locationText;
    private TextView totalText;
    private ArrayAdapter<String> epcsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_storage);

        locationText = findViewById(R.id.text_location);
        totalText = findViewById(R.id.text_total);
        epcsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ((ListView) findViewById(R.id.list_packages)).setAdapter(epcsAdapter);

        unitOfWork = new UnitOfWork(this);
        // Tags from every saved allocation's packages are listed, so the duplicate check in
        // onEpcListened covers all of them.
        for (InventoryAllocation saved : unitOfWork.getInventoryAllocationRepository().getAll()) {
            allocation = saved;
            for (InventoryAllocationPackage savedPackage : unitOfWork.getInventoryAllocationPackageRepository().getAllByInventoryAllocationId(saved.getId())) {
                for (InventoryAllocationPackageEpc savedEpc : unitOfWork.getInventoryAllocationPackageEPCRepository().getAllByPackage(savedPackage.getId())) {
                    epcsAdapter.add(savedEpc.getEpc());
                }
            }
        }
        reloadTextViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume waits for a scan first; RFID reading is switched on only after a location
        // barcode arrives.
        waitForScan();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_upload, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_sync_upload) {
            finishAllocation();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBarcodeListened(String barcode, int symbology) {
        if (barcode == null || barcode.isEmpty() || isActivityDestroyed) {
            return;
        }
        runOnUiThread(() -> {
            // The location's row is made with its first package; scanned again, as before each
            // reading, even after leaving the screen, the location goes on in its row
            locationCode = barcode;
            locationPackage = null;
            if (allocation != null) {
                // If several stored rows share the code, the last one found is used.
                for (InventoryAllocationPackage saved : unitOfWork.getInventoryAllocationPackageRepository().getAllByInventoryAllocationId(allocation.getId())) {
                    if (barcode.equals(saved.getPackageLocationCode())) {
                        locationPackage = saved;
                    }
                }
            }
            reloadTextViews();
            useRfidReading();
        });
    }

    @Override
    public void onEpcListened(String epc, String power) {
        saveEPCsInTxt(epc);
        // Tags that are not valid package tags are dropped before any UI work is queued.
        if (isActivityDestroyed || !Application.EPC_INFO.isValidPackageEpc(epc)) {
            return;
        }
        runOnUiThread(() -> {
            // Reads are ignored until a location has been scanned and when the tag is already
            // listed. For example, a tag stored under location A and read again at location B is
            // not moved.
            if (locationCode == null || epcsAdapter.getPosition(epc) >= 0) {
                return;
            }
            // The allocation and the location row are each created and saved only once, on the
            // first tag that needs them, so their ids exist before the tag row refers to them.
            if (allocation == null) {
                allocation = new InventoryAllocation(Application.CLIENT_ID, Application.STORE_ID, new Date());
                unitOfWork.getInventoryAllocationRepository().save(allocation);
            }
            if (locationPackage == null) {
                locationPackage = new InventoryAllocationPackage(allocation.getId(), locationCode, new Date());
                unitOfWork.getInventoryAllocationPackageRepository().save(locationPackage);
            }
            unitOfWork.getInventoryAllocationPackageEPCRepository().save(new InventoryAllocationPackageEpc(locationPackage.getId(), epc));
            epcsAdapter.add(epc);
            reloadTextViews();
        });
    }

    private void finishAllocation() {
        if (allocation == null) {
            showAlertDialogError(R.string.road_map_no_package_exists_message);
            return;
        }
        // The prepared flag is saved before the upload starts, so it stays set even when the
        // upload fails.
        allocation.setPrepared(true);
        unitOfWork.getInventoryAllocationRepository().save(allocation);

        ProgressHelper.show(this, true, R.string.sync_connecting, 0);
        uploadManager.uploadInventoryAllocation(new UploadManager.OnSyncListener() {
            @Override
            public void onSyncProgressMax(int value) {
            }

            @Override
            public void onSyncProgress(int value) {
            }

            @Override
            public void onSyncOk() {
                runOnUiThread(() -> {
                    // The upload's url is kept as done until cleared, and the next one would not be sent
                    uploadManager.urlsCompleted.clear();
                    ProgressHelper.dismiss();
                    // The screen is reset so the next tag starts a new allocation, and a location
                    // must be scanned again.
                    allocation = null;
                    locationPackage = null;
                    locationCode = null;
                    epcsAdapter.clear();
                    reloadTextViews();
                    showUploadedAlert(R.string.package_sync_ok_to_server);
                });
            }

            @Override
            public void onSyncError(String message) {
                runOnUiThread(() -> {
                    // The completed urls are cleared on error as well. The allocation is kept, so
                    // the upload menu can send it again.
                    uploadManager.urlsCompleted.clear();
                    ProgressHelper.dismiss();
                    showAlertDialogError(message);
                });
            }

            @Override
            public void onFinishing() {
            }
        });
    }

    private void reloadTextViews() {
        locationText.setText(locationCode == null ? getString(R.string.package_storage_scan_location)
                : getString(R.string.package_storage_location, locationCode));
        // The total counts every listed tag across all locations, including those loaded in
        // onCreate.
        totalText.setText(getString(R.string.packages_d, epcsAdapter.getCount()));
    }
}
