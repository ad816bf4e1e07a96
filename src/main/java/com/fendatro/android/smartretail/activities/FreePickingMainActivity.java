/*
 * Builds a free picking from the expedition layout without a manager. The open package exists only
 * as the packageTag field and the tags in epcsAdapter until it is saved. Saving writes the package
 * and its tags through UnitOfWork under one FreePicking record per destination. That record is
 * created on the first save and dropped when another store is chosen or after an upload. Finishing
 * uploads what is stored, not the open package.
 */
package com.fendatro.android.smartretail.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.FreePicking;
import com.fendatro.android.smartretail.entities.FreePickingPackage;
import com.fendatro.android.smartretail.entities.FreePickingPackageEpc;
import com.fendatro.android.smartretail.entities.Store;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;
import com.fendatro.android.smartretail.interfaces.EpcListener;
import com.fendatro.android.smartretail.interfaces.TriggerListener;
import com.fendatro.android.smartretail.managers.AccountManager;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Free picking: the destination store is chosen, then each package's tag is read followed by its
 * products' tags; saved packages are kept as a free picking to that store until uploaded.
 */
public class FreePickingMainActivity extends BaseReceiverActivity implements EpcListener, TriggerListener, BackActionHandler {
    private UnitOfWork unitOfWork;
    private SearchableSpinner storeSpinner;
    private TextView packageText;
    private ArrayAdapter<String> epcsAdapter;
    /**
     * Null until the first package is saved for the current destination. Further packages reuse it
     * until the store changes or an upload succeeds.
     */
    private FreePicking freePicking;
    /**
     * Null means no package is open, and read then looks only for a package tag.
     */
    private String packageTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expedition);

        storeSpinner = findViewById(R.id.expedition_spinner_store);
        packageText = findViewById(R.id.text_package);
        // The adapter is both the displayed list and the set of tags in the open package, and it
        // is what savePackage stores.
        epcsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ((ListView) findViewById(R.id.list_expedition_products)).setAdapter(epcsAdapter);

        unitOfWork = new UnitOfWork(this);
        List<Store> stores = unitOfWork.getStoreRepository().getAllSortedExceptCurrent(new AccountManager(this).getExpeditionStore());
        storeSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, stores));
        storeSpinner.setTitle(getString(R.string.expedition_select_store));
        storeSpinner.setPositiveButton(getString(R.string.close));
        storeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The packages saved from now on go to a free picking of the chosen store
                freePicking = null;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        reloadPackage();
    }

    @Override
    public void onResume() {
        super.onResume();

        useRfidReading();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_expedition, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_save_package) {
            savePackage();
        } else if (item.getItemId() == R.id.item_cancel_package) {
            // Nothing of the open package has been stored yet, so cancelling only clears memory
            // and the label.
            packageTag = null;
            epcsAdapter.clear();
            reloadPackage();
        } else if (item.getItemId() == R.id.item_finish) {
            finishFreePicking();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onEpcListened(String epc, String rssi) {
        saveEPCsInTxt(epc);
        if (!isActivityDestroyed) {
            runOnUiThread(() -> read(epc));
        }
    }

    /**
     * With no package open a package tag opens one; with a package open the products' tags go
     * into it.
     */
    private void read(String epc) {
        if (packageTag == null) {
            if (Application.EPC_INFO.isValidPackageEpc(epc)) {
                packageTag = epc;
                reloadPackage();
            }
        } else if (Application.EPC_INFO.isValidEpc(epc) && epcsAdapter.getPosition(epc) < 0) {
            epcsAdapter.add(epc);
        }
    }

    private void savePackage() {
        if (epcsAdapter.isEmpty()) {
            showAlertDialogError(R.string.cant_close_a_box_without_content);
            return;
        }
        // The free picking is created on the first save, with the current store as origin, the
        // selected spinner store as destination and the current time. It is saved before its id is
        // read for the package.
        if (freePicking == null) {
            freePicking = new FreePicking(Application.STORE_ID, ((Store) storeSpinner.getSelectedItem()).getId(), new Date());
            unitOfWork.getFreePickingRepository().save(freePicking);
        }
        // The package takes the free picking's id and the open tag, and each tag is then stored
        // under the package's id.
        FreePickingPackage freePickingPackage = new FreePickingPackage(freePicking.getId(), packageTag);
        unitOfWork.getFreePickingPackageRepository().save(freePickingPackage);
        for (int i = 0; i < epcsAdapter.getCount(); i++) {
            unitOfWork.getFreePickingPackageEpcRepository().save(new FreePickingPackageEpc(freePickingPackage.getId(), epcsAdapter.getItem(i)));
        }
        // After saving, the screen goes back to waiting for a new package tag.
        packageTag = null;
        epcsAdapter.clear();
        reloadPackage();
    }

    private void finishFreePicking() {
        // This checks the stored free pickings, so a package that is open but unsaved neither
        // allows nor is part of the upload.
        if (unitOfWork.getFreePickingRepository().isEmpty()) {
            showAlertDialogError(R.string.road_map_no_package_exists_message);
            return;
        }
        uploadFreePicking(() -> {
            // Dropping the record makes the next saved package start a new free picking.
            freePicking = null;
            showUploadedAlert(R.string.package_sync_ok_to_server);
        });
    }

    private void reloadPackage() {
        packageText.setText(packageTag == null ? getString(R.string.expedition_read_package_tag) : packageTag);
    }
}
