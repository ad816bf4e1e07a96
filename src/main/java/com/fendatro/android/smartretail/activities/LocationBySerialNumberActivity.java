/*
 * Adds a serial-number search on top of ProductLocateActivity's product selection and locate
 * dialog. The locate button asks for the serial number of the selected product. A
 * LocationBySerialNumberManager carries the product id and serial number to the server download.
 * The EPC it answers becomes the single target of the inherited locateManager before the dialog is
 * shown.
 */
package com.fendatro.android.smartretail.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.managers.LocationBySerialNumberManager;

import java.util.Collections;

/**
 * Locating one garment: the product is chosen as in ProductLocateActivity, its serial number
 * typed, and the reader locates the EPC that the server answers for them.
 */
public class LocationBySerialNumberActivity extends ProductLocateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs after super.onCreate, so this label and click handler replace whatever the
        // parent set on the same button.
        Button locateButton = findViewById(R.id.locate_button);
        locateButton.setText(R.string.locate);
        locateButton.setOnClickListener(view -> askSerialNumber());
    }

    private void askSerialNumber() {
        Product product = selectProduct();
        // With no product selected, no serial number is asked for.
        if (product == null) {
            return;
        }
        View view = getLayoutInflater().inflate(R.layout.dialog_serial_number, null);
        EditText serialNumber = view.findViewById(R.id.edit_serial_number);
        new AlertDialog.Builder(this)
                .setTitle(R.string.label_serial_number)
                .setView(view)
                .setPositiveButton(R.string.accept, (dialog, which) -> download(product.getId(), serialNumber.getText().toString().trim()))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void download(long productId, String serialNumber) {
        // A new manager is made for each search, so an earlier search's EPC can't be read back.
        LocationBySerialNumberManager serialNumberManager = new LocationBySerialNumberManager();
        serialNumberManager.setSelectedProductId(productId);
        serialNumberManager.setSerialNumber(serialNumber);
        downloadEpcToLocate(() -> {
            String epc = serialNumberManager.getSearchedEpc();
            // A null EPC is treated as the server finding nothing for this product and serial
            // number, and the typed serial number is shown in the error.
            if (epc == null) {
                showAlertDialogError(getString(R.string.serial_number_not_found, serialNumber));
            } else if (Application.DEVICE_HANDLER.isDeviceInValidState()) {
                locateManager.setTargets(Collections.singleton(epc));
                Application.DEVICE_HANDLER.useRfid();
                locateDialog.show();
            }
        }, serialNumberManager);
    }
}
