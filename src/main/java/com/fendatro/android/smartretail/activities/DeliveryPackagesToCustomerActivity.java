/*
 * reloadPackages replaces packages and the adapter rows with the received pickups from the
 * repository. Tag reads and barcodes both reach select on the main thread. A match opens the
 * identification dialog and sets delivering, and every other read is dropped until that package is
 * cancelled or signed for. Signing saves the identification and state 6 on the package and reloads
 * the list. The mode switch decides whether the trigger reads tags or scans.
 */
package com.fendatro.android.smartretail.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.Package;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;
import com.fendatro.android.smartretail.interfaces.BarcodeListener;
import com.fendatro.android.smartretail.interfaces.EpcListener;
import com.fendatro.android.smartretail.interfaces.TriggerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Handing pickup packages to their customers: the received packages are listed, one is chosen by
 * its tag or barcode, the pickup identification typed and the customer signs. The delivered
 * packages are uploaded from the synchronization screen.
 */
public class DeliveryPackagesToCustomerActivity extends BaseReceiverActivity implements EpcListener, BarcodeListener, TriggerListener, BackActionHandler {
    private UnitOfWork unitOfWork;
    private ArrayAdapter<String> packagesAdapter;
    /**
     * Replaced as a whole on each reload; select searches this list, not the repository.
     */
    private List<Package> packages = new ArrayList<>();
    // The package being handed over; reads are left aside until it is signed for or cancelled
    private Package delivering;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setUpReadingModeSwitch();

        packagesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ((ListView) findViewById(R.id.list_items)).setAdapter(packagesAdapter);

        unitOfWork = new UnitOfWork(this);
        reloadPackages();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Applies the switch's mode each time the screen returns.
        useReadingMode();
    }

    @Override
    public void onEpcListened(String epc, String rssi) {
        saveEPCsInTxt(epc);
        // Only EPCs that isValidPackageEpc accepts are matched, while barcodes reach select
        // unchecked.
        if (!isActivityDestroyed && Application.EPC_INFO.isValidPackageEpc(epc)) {
            runOnUiThread(() -> select(epc));
        }
    }

    @Override
    public void onBarcodeListened(String barcode, int symbology) {
        if (barcode != null && !barcode.isEmpty() && !isActivityDestroyed) {
            runOnUiThread(() -> select(barcode));
        }
    }

    /**
     * The listed package with this tag or barcode is delivered; any other is refused.
     */
    private void select(String code) {
        // Reads that arrive while a package is being handed over are dropped, not queued.
        if (delivering != null) {
            return;
        }
        for (Package pkg : packages) {
            // A code matches on either the package's EPC or its barcode; the first match wins.
            if (code.equals(pkg.getEpc()) || code.equals(pkg.getBarcode())) {
                askPickupIdentification(pkg);
                return;
            }
        }
        showAlertDialogError(R.string.delivery_package_not_received);
    }

    private void askPickupIdentification(Package pkg) {
        delivering = pkg;
        EditText identification = (EditText) getLayoutInflater().inflate(R.layout.dialog_pickup_identification, null);
        new AlertDialog.Builder(this)
                .setTitle(R.string.delivery_pickup_identification)
                .setMessage(pkg.getEpc())
                .setView(identification)
                .setPositiveButton(R.string.accept, (dialog, which) -> showSignatureDialog(pkg.getEpc() + ".png", () -> {
                    pkg.setPickupIdentification(identification.getText().toString());
                    pkg.setPackageStateId(6L);
                    unitOfWork.getPackageRepository().save(pkg);
                    // Cleared only after the save. While the signature dialog reopens for a
                    // missing signature, further reads stay blocked.
                    delivering = null;
                    reloadPackages();
                }))
                .setNegativeButton(R.string.cancel, (dialog, which) -> delivering = null)
                .setCancelable(false)
                .show();
    }

    private void reloadPackages() {
        packages = unitOfWork.getPackageRepository().getAllReceivedPickups();
        packagesAdapter.clear();
        for (Package pkg : packages) {
            packagesAdapter.add(pkg.getEpc());
        }
    }
}
