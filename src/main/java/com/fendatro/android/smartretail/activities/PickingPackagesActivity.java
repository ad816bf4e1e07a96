/*
 * Shows the packages of one picking and, on a tap, the products of the tapped package in a dialog.
 * The picking comes from the "pickingId" extra. The manager supplies both the package rows and
 * each package's detail rows.
 */
package com.fendatro.android.smartretail.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;
import com.fendatro.android.smartretail.listitems.ItemToPickingPackages;
import com.fendatro.android.smartretail.managers.PickingManager;

/**
 * Lists the packages of a picking with their number of EPCs; a tap shows the products in the
 * package.
 */
public class PickingPackagesActivity extends BaseSyncActivity implements BackActionHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picking_packages);

        // The manager is captured by the click listener, so one instance serves the package list
        // and every later detail query.
        PickingManager pickingManager = new PickingManager(this);
        ListView packageList = findViewById(R.id.list_picking_packages);
        // Without a "pickingId" extra the id defaults to 0 and the list is whatever the manager
        // returns for 0. Each row's text is the item's toString().
        packageList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                pickingManager.getPickingPackages(getIntent().getLongExtra("pickingId", 0))));
        packageList.setOnItemClickListener((parent, view, position, id) -> {
            // The adapter holds the manager's items, so each row casts back to the package item
            // and its id picks the detail rows.
            ItemToPickingPackages pickingPackage = (ItemToPickingPackages) parent.getItemAtPosition(position);
            // The dialog's list has no click listener, so its rows are only shown; its title is
            // the package row's own text.
            new AlertDialog.Builder(this)
                    .setTitle(pickingPackage.toString())
                    .setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                            pickingManager.getPickingPackagesDetail(pickingPackage.getId())), null)
                    .setPositiveButton(R.string.accept, null)
                    .show();
        });
    }
}
