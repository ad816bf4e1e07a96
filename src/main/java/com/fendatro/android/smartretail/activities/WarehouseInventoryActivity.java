/*
 * Lets the user pick a warehouse and opens the package inventory only when planned packages were
 * downloaded for it. The searchable spinner lists the stored warehouses. The next button checks
 * that a warehouse was chosen and passes its id to download. When the download finishes, the
 * callback checks the local package table and either shows an error or replaces this screen with
 * CDPackageInventoryActivity.
 */
package com.fendatro.android.smartretail.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.StoreWarehouse;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

/**
 * Chooses the warehouse to count, downloads its planned packages, then opens the CD package
 * inventory.
 */
public class WarehouseInventoryActivity extends BaseReceiverActivity implements BackActionHandler {
    private UnitOfWork unitOfWork;
    private SearchableSpinner warehouseSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the store selection layout of the intermediate reception; the view ids below
        // belong to that layout.
        setContentView(R.layout.activity_intermediate_reception_store_selection);

        unitOfWork = new UnitOfWork(this);
        warehouseSpinner = findViewById(R.id.expedition_spinner_store);
        // The spinner's items are StoreWarehouse objects, which the next button casts back to read
        // the id.
        warehouseSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                unitOfWork.getStoreWarehouseRepository().getAll()));
        warehouseSpinner.setTitle(getString(R.string.warehouse_select));
        warehouseSpinner.setPositiveButton(getString(R.string.close));

        findViewById(R.id.expedition_next_button).setOnClickListener(v -> {
            StoreWarehouse warehouse = (StoreWarehouse) warehouseSpinner.getSelectedItem();
            // The selected item is null when the repository returned no warehouses.
            if (warehouse == null) {
                showAlertDialogError(R.string.warehouse_select);
                return;
            }
            download(warehouse.getId());
        });
    }

    private void download(long warehouseId) {
        // The warehouse id is passed as the download argument, and the check below runs only in
        // the completion callback.
        downloadCDInventoryPackages(() -> {
            // The inventory screen needs planned packages: its upload takes the inventory id from them
            if (unitOfWork.getCDInventoryPackageRepository().isEmpty()) {
                showAlertDialogError(R.string.cd_inventory_no_packages);
            } else {
                startActivity(new Intent(this, CDPackageInventoryActivity.class));
                // finish drops this screen, so pressing back in the inventory does not return
                // here.
                finish();
            }
        }, warehouseId);
    }
}
