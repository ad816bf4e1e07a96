/*
 * Audits pickup packages with the RFID reader. The screen starts with a PickupAuditManager that
 * covers all packages. When a read EPC is a valid package EPC of a stored package other than the
 * current one, a manager bound to that package id replaces the old one, and packageId records
 * which package it is. Each read is handled on the UI thread, and reloadTextViews then redraws the
 * list and the counters from the current manager. A download puts back the all-packages manager,
 * and a successful upload deletes the audit and closes the screen.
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
import com.fendatro.android.smartretail.entities.PickupAuditPackage;
import com.fendatro.android.smartretail.enumerators.RFID_SESSION;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;
import com.fendatro.android.smartretail.interfaces.EpcListener;
import com.fendatro.android.smartretail.interfaces.TriggerListener;
import com.fendatro.android.smartretail.listitems.ItemToReceive;
import com.fendatro.android.smartretail.managers.PickupAuditManager;
import com.fendatro.android.smartretail.services.RfidService;

import java.util.ArrayList;
import java.util.List;

/**
 * Audit of the store's pickup packages: the packages and their EPCs are read with the reader. Once
 * a package's own tag is read, the audit follows that package and its EPCs.
 */
public class PickupAuditActivity extends BaseReceiverActivity implements EpcListener, TriggerListener, BackActionHandler {
    private PickupAuditManager pickupAuditManager;
    private UnitOfWork unitOfWork;
    /**
     * Zero means no package chosen yet, and reloadTextViews then shows the general label instead
     * of a package number.
     */
    private long packageId;
    private TextView packageText;
    private TextView completedText;
    private TextView pendingText;
    private TextView wrongText;
    private ArrayAdapter<String> itemsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pickup_audit);

        packageText = findViewById(R.id.text_package);
        completedText = findViewById(R.id.text_completed);
        pendingText = findViewById(R.id.text_pending);
        wrongText = findViewById(R.id.text_wrong);
        itemsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ((ListView) findViewById(R.id.list_pickup_audit)).setAdapter(itemsAdapter);

        unitOfWork = new UnitOfWork(this);
        // The manager must exist before reloadTextViews, which asks it for every counter.
        pickupAuditManager = new PickupAuditManager(this);
        reloadTextViews();

        // With no packages stored, the screen downloads at once instead of showing an empty audit.
        if (unitOfWork.getPickupAuditPackageRepository().isEmpty()) {
            download();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The reader is set up only when the device is in a valid state: no EPC filter, session S1
        // and the audit power, then RFID mode.
        if (Application.DEVICE_HANDLER.isDeviceInValidState()) {
            Application.DEVICE_HANDLER.removeFilters();
            Application.USE_FILTER = false;
            Application.DEVICE_HANDLER.setSession(RFID_SESSION.SESSION_S1);
            Application.DEVICE_HANDLER.setPower(Application.CONFIG_INFO.POWER_CONFIG.getPowerForAudit());
            Application.DEVICE_HANDLER.useRfid();
        }
    }

    @Override
    protected void onDestroy() {
        // onCreate always sets the manager, so no null check is made here.
        pickupAuditManager.stopBeeperForNewTags();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pickup_audit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_sync_download) {
            download();
            return true;
        }

        if (item.getItemId() == R.id.item_sync_upload) {
            upload();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void download() {
        // Runs after the download; the id goes back to 0 and the old manager's beeper is stopped
        // before the fresh all-packages manager replaces it.
        downloadPickupAuditPackageSyncInfo(() -> {
            packageId = 0;
            pickupAuditManager.stopBeeperForNewTags();
            pickupAuditManager = new PickupAuditManager(this);
            reloadTextViews();
        });
    }

    private void upload() {
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_question_confirm)
                .setTitle(getString(R.string.sync_title))
                .setMessage(R.string.sync_package_confirm)
                .setPositiveButton(R.string.yes, (dialog, which) -> uploadPickupAudit(this::showSyncOkAlert, this))
                .setNegativeButton(R.string.no, null)
                .show();
    }

    private void showSyncOkAlert() {
        // Deletes the local audit before the confirmation closes the screen.
        pickupAuditManager.deleteAudit();
        showUploadedAlertAndFinish(R.string.package_sync_ok_to_server);
    }

    @Override
    public void onEpcListened(String epc, String power) {
        saveEPCsInTxt(epc);

        // After destroy the EPC is still logged but never reaches a manager.
        if (isActivityDestroyed)
            return;

        // The manager is made on the UI thread: it beeps through a Handler of its thread's looper
        runOnUiThread(() -> {
            if (Application.EPC_INFO.isValidPackageEpc(epc)) {
                PickupAuditPackage auditPackage = unitOfWork.getPickupAuditPackageRepository().getByEpc(epc);

                // A package tag that is unknown (null) or belongs to the current package keeps the
                // manager and its counts; only a different known package replaces it.
                if (auditPackage != null && auditPackage.getId() != packageId) {
                    packageId = auditPackage.getId();
                    pickupAuditManager.stopBeeperForNewTags();
                    pickupAuditManager = new PickupAuditManager(this, packageId);
                }
            }

            // The package tag itself is also passed to the manager, including the read that just
            // switched the package.
            pickupAuditManager.processEpc(epc);
            reloadTextViews();
        });
    }

    @Override
    public void onTriggerPressed() {
        // Holding the trigger starts an inventory and releasing it stops it, in both cases only
        // while the device is valid.
        if (!isActivityDestroyed && Application.DEVICE_HANDLER.isDeviceInValidState())
            RfidService.startAction(this);
    }

    @Override
    public void onTriggerReleased() {
        if (!isActivityDestroyed && Application.DEVICE_HANDLER.isDeviceInValidState())
            RfidService.stopAction(this);
    }

    private void reloadTextViews() {
        List<ItemToReceive> items = getItemsToAudit();
        List<String> rows = new ArrayList<>();
        for (ItemToReceive item : items) {
            // With 3 received and 2 pending, the row reads "description  3 / 5".
            rows.add(item.getDescription() + "  " + item.getQuantityReceived() + " / " + (item.getQuantityReceived() + item.getQuantityPending()));
        }
        itemsAdapter.clear();
        itemsAdapter.addAll(rows);

        packageText.setText(packageId > 0 ? getString(R.string.pickup_audit_package, pickupAuditManager.getPackageNumber())
                : getString(R.string.group_store_pickings_rfid_button));
        // Shows the completed count out of the number of listed items, both taken from the same
        // list fetched above.
        completedText.setText(getString(R.string.reception_read_boxes_numbers, pickupAuditManager.getCompletedQuantity(items), items.size()));
        pendingText.setText(getString(R.string.pending_colon) + " " + pickupAuditManager.getPendingPackageEpcCount());
        wrongText.setText(getString(R.string.pickup_audit_wrong_store, pickupAuditManager.getAllItemsWrong()));
    }

    /**
     * The packages of the pickup audit, as uploaded by UploadManager.uploadPickupAuditPackages.
     */
    public List<ItemToReceive> getItemsToAudit() {
        // Creates the all-packages manager when none exists yet, so this method never dereferences
        // a null manager.
        if (pickupAuditManager == null) {
            pickupAuditManager = new PickupAuditManager(this);
        }
        return pickupAuditManager.getItemsToAudit();
    }
}
