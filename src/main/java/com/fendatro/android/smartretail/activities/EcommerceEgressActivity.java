/*
 * Lists the packages from getEcommerceEgressPackages and marks each one by its tag read. read
 * moves a package from state 15 to 16 and saves it, and reloadPackages redraws the list from the
 * repository. Uploading requires at least one package in getExpeditedEcommerceEgressPackages. It
 * then asks for a signature, saved as EcommerceEgress.png, before uploadEcommerceEgressPackages
 * runs. The list is reloaded whether the sync finishes or fails.
 */
package com.fendatro.android.smartretail.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.Package;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;
import com.fendatro.android.smartretail.interfaces.EpcListener;
import com.fendatro.android.smartretail.interfaces.TriggerListener;

import java.util.ArrayList;

/**
 * E-commerce egress: the packages pending their egress are listed, each package tag read marks it
 * as leaving, and the read ones are signed for and uploaded.
 */
public class EcommerceEgressActivity extends BaseReceiverActivity implements EpcListener, TriggerListener, BackActionHandler {
    private UnitOfWork unitOfWork;
    private ArrayAdapter<String> packagesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        packagesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ((ListView) findViewById(R.id.list_items)).setAdapter(packagesAdapter);

        unitOfWork = new UnitOfWork(this);
        reloadPackages();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Tags only, with the base set-up of session S1 and no filter; the base trigger handlers
        // start and stop the reads.
        useRfidReading();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_upload, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_sync_upload) {
            upload();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onEpcListened(String epc, String rssi) {
        saveEPCsInTxt(epc);
        // No validity check is made here; read looks the EPC up and ignores any EPC that matches
        // no package.
        if (!isActivityDestroyed) {
            runOnUiThread(() -> read(epc));
        }
    }

    private void read(String epc) {
        Package pkg = unitOfWork.getPackageRepository().getByEpc(epc);
        // Only a package in state 15 changes. A second read of the same package finds state 16 and
        // does nothing.
        if (pkg != null && pkg.getPackageStateId() == 15) {
            pkg.setPackageStateId(16L);
            unitOfWork.getPackageRepository().save(pkg);
            reloadPackages();
        }
    }

    private void upload() {
        // With nothing to send, the error is shown and no signature is asked for.
        if (unitOfWork.getPackageRepository().getExpeditedEcommerceEgressPackages().isEmpty()) {
            showAlertDialogError(R.string.no_box_pending_sync);
            return;
        }
        showSignatureDialog("EcommerceEgress.png", () -> uploadEcommerceEgressPackages(new OnSyncFinishedOrFailedListener() {
            @Override
            public void OnSyncFinished() {
                reloadPackages();
            }

            @Override
            public void OnSyncFailed() {
                reloadPackages();
            }
        }));
    }

    private void reloadPackages() {
        packagesAdapter.clear();
        for (Package pkg : unitOfWork.getPackageRepository().getEcommerceEgressPackages()) {
            // A package in state 15 is shown as not read; any other state is shown as read.
            packagesAdapter.add(getString(pkg.getPackageStateId() == 15
                    ? R.string.road_map_dispatch_package_not_read : R.string.road_map_dispatch_package_read, pkg.getEpc()));
        }
    }
}
