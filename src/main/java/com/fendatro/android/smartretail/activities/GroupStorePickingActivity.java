/*
 * Lists stores for group picking and starts box reading for the chosen one. Tapping a row selects
 * that store's picking and clears the current package. A scanned box EPC, or an 8-character box
 * barcode turned into one, goes through the inherited addPackageAsRead on the UI thread. When the
 * box is accepted, GroupSKUPickingDetailActivity opens with the picking id and the box EPC.
 */
package com.fendatro.android.smartretail.activities;

import android.content.Intent;
import android.os.Bundle;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;
import com.fendatro.android.smartretail.interfaces.BarcodeListener;
import com.fendatro.android.smartretail.interfaces.EpcListener;
import com.fendatro.android.smartretail.interfaces.SupplierReceptionCallback;
import com.fendatro.android.smartretail.listitems.ItemToPickingDetail;

public class GroupStorePickingActivity extends GroupStorePickingDetailActivity implements
        BackActionHandler, EpcListener, SupplierReceptionCallback, BarcodeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_group_store_picking);
    }

    @Override
    public void onBarcodeListened(String code, int source) {
        // Same conversion as the SKU screens: 8 characters are a box barcode prefixed with the
        // package header, and an empty dummy EPC is reported as an unknown product.
        if (code.length() == 8) {
            String epc = Application.EPC_INFO.getPackageEpcHeader() + code;
            onEpcListened(epc, "0");
            return;
        }

        String epc = Application.EPC_INFO.getDummyEpc(code);

        if (epc.equals("")) {
            String message = getString(R.string.product_doesnt_exist) + " " + code;
            showAlertDialogError(message);
        } else {
            onEpcListened(epc, "0");
        }
    }

    @Override
    public void onEpcListened(String epc, String version) {
        // Scans that arrive after the activity is destroyed are ignored, so no new screen is
        // started.
        if (isActivityDestroyed)
            return;

        this.runOnUiThread(() -> {
            // valida el epc del paquete
            boolean validPackaging = addPackageAsRead(epc);

            // Only a box accepted by addPackageAsRead opens the SKU detail; a rejected one leaves
            // the user on this screen.
            if (validPackaging)
                goToGroupSKUPickingActivity(epc);
        });
    }

    private void goToGroupSKUPickingActivity(String epc) {
        Intent intent = new Intent(this, GroupSKUPickingDetailActivity.class);
        // These keys are the ones GroupSKUPickingDetailActivity reads in setStoreToRead; the
        // picking id is the one set when a row was tapped.
        intent.putExtra(GroupSKUPickingDetailActivity.SELECTED_PICKING_ID, pickingManager.getSelectedPickingId());
        intent.putExtra(GroupSKUPickingDetailActivity.PACKAGE_EPC, epc);
        startActivity(intent);
    }

    @Override
    public void onItemClick(int position) {
        mAdapter.selectItemToRead(position);
        ItemToPickingDetail selectedItem = mAdapter.getItem(position);
        pickingManager.setSelectedPickingId(selectedItem.getId());
        // Drops any box chosen for the previously selected store, and the display below is reset
        // to show no box.
        pickingManager.setCurrentPickingPackage(null);

        instructionsButton.setText(R.string.group_store_pickings_rfid_button);
        boxTextView.setText("-");
        itemPosition = position;
    }


    @Override
    protected void setBoxTextView(String epc) {}
}
