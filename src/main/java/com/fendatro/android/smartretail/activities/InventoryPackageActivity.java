/*
 * Keeps a deduplicated list of package tags read by the RFID reader and uploads them under the
 * typed inventory name. Each new tag is saved to the local inventory package repository, so the
 * list survives a restart. onCreate fills the list from that repository, and onResume sets the
 * reader up. Read tags arrive through onEpcListened, and the upload menu item sends them. The
 * repository, the list and the name are cleared only in the upload's completion callback.
 */
package com.fendatro.android.smartretail.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.InventoryPackage;
import com.fendatro.android.smartretail.enumerators.RFID_SESSION;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;
import com.fendatro.android.smartretail.interfaces.EpcListener;
import com.fendatro.android.smartretail.interfaces.TriggerListener;

import java.util.ArrayList;

/**
 * Package inventory: the package tags read are kept, one row each, and uploaded under the
 * inventory name typed.
 */
public class InventoryPackageActivity extends BaseReceiverActivity implements EpcListener, TriggerListener, BackActionHandler {
    /**
     * Opened in onCreate. Its package repository holds the same EPCs as epcsAdapter: the adapter
     * is filled from the repository, every add is also saved, and deleteAll comes together with
     * clear.
     */
    private UnitOfWork unitOfWork;
    private EditText nameEdit;
    private TextView totalText;
    private ArrayAdapter<String> epcsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory_package);

        nameEdit = findViewById(R.id.edit_inventory_name);
        totalText = findViewById(R.id.text_total);
        epcsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ((ListView) findViewById(R.id.list_packages)).setAdapter(epcsAdapter);

        unitOfWork = new UnitOfWork(this);
        for (InventoryPackage inventoryPackage : unitOfWork.getInventoryPackageRepository().getAllEpcs()) {
            epcsAdapter.add(inventoryPackage.getEpc());
        }
        reloadTotal();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reader settings are applied only when the device handler reports a valid state;
        // otherwise the screen keeps whatever settings were in force. Filters are removed and
        // USE_FILTER is turned off, so reads aren't limited by a filter, and the session is set to
        // S1 with the audit power.
        if (Application.DEVICE_HANDLER.isDeviceInValidState()) {
            Application.DEVICE_HANDLER.removeFilters();
            Application.USE_FILTER = false;
            Application.DEVICE_HANDLER.setSession(RFID_SESSION.SESSION_S1);
            Application.DEVICE_HANDLER.setPower(Application.CONFIG_INFO.POWER_CONFIG.getPowerForAudit());
            Application.DEVICE_HANDLER.useRfid();
        }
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

    private void upload() {
        String name = nameEdit.getText().toString().trim();
        // The empty-list check comes first, so when there are neither tags nor a name, only the
        // no-package message is shown.
        if (epcsAdapter.isEmpty()) {
            showAlertDialogError(R.string.road_map_no_package_exists_message);
            return;
        }
        if (name.isEmpty()) {
            showAlertDialogError(R.string.inventory_package_name);
            return;
        }

        uploadInventoryPackage(() -> {
            // Clears both the stored tags and the screen, so the next inventory starts empty.
            unitOfWork.getInventoryPackageRepository().deleteAll();
            epcsAdapter.clear();
            nameEdit.setText("");
            reloadTotal();
            showUploadedAlert(R.string.package_sync_ok_to_server);
        }, name);
    }

    @Override
    public void onEpcListened(String epc, String power) {
        // Every EPC heard is written out by saveEPCsInTxt before the destroyed and package-tag
        // checks, so non-package tags are recorded too.
        saveEPCsInTxt(epc);
        if (isActivityDestroyed || !Application.EPC_INFO.isValidPackageEpc(epc)) {
            return;
        }
        runOnUiThread(() -> {
            // The duplicate check and the add both run on the UI thread, so two reads of the same
            // tag can't both pass. A tag already listed, for example one loaded from the
            // repository in onCreate, is neither saved again nor counted twice.
            if (epcsAdapter.getPosition(epc) < 0) {
                unitOfWork.getInventoryPackageRepository().save(new InventoryPackage(epc));
                epcsAdapter.add(epc);
                reloadTotal();
            }
        });
    }

    /**
     * The total is the adapter's row count, which is the number of distinct package EPCs kept.
     */
    private void reloadTotal() {
        totalText.setText(getString(R.string.packages_d, epcsAdapter.getCount()));
    }
}
