/*
 * Receives the store's packages against the downloaded data. Tags and barcodes reach the UI thread
 * through read and receiveBarcode. A package tag changes the package's state, a product tag marks
 * its unit received, and a barcode takes an untagged unit of its product. Each change is saved, a
 * tone plays and the list is rebuilt from the repositories. The upload is sent after the user
 * confirms it.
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
import com.fendatro.android.smartretail.core.ProductInfo;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.Package;
import com.fendatro.android.smartretail.entities.PackageEpc;
import com.fendatro.android.smartretail.enumerators.SYSTEM_MODULE;
import com.fendatro.android.smartretail.helpers.ToneHelper;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;
import com.fendatro.android.smartretail.interfaces.BarcodeListener;
import com.fendatro.android.smartretail.interfaces.EpcListener;
import com.fendatro.android.smartretail.interfaces.TriggerListener;
import com.fendatro.android.smartretail.listitems.ItemToReceive;
import com.fendatro.android.smartretail.repositories.PackageEpcRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reception of the store's packages: the packages downloaded are listed with their units read;
 * a package's tag sets it found, a product's tag or a non-RFID product's barcode receives its unit,
 * and the reception is uploaded.
 */
public class ReceptionActivity extends BaseReceiverActivity implements EpcListener, BarcodeListener, TriggerListener, BackActionHandler {
    /**
     * The module is passed on to every download and may be null.
     */
    private UnitOfWork unitOfWork;
    private SYSTEM_MODULE module;
    private TextView totalText;
    /**
     * Holds one row per package, rebuilt in full by reloadPackages.
     */
    private ArrayAdapter<String> packagesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reception);
        setUpReadingModeSwitch();

        totalText = findViewById(R.id.text_total_packages);
        packagesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ((ListView) findViewById(R.id.list_reception_packages)).setAdapter(packagesAdapter);

        // The list menu opens it with no module: its button is already gated by the permission
        module = (SYSTEM_MODULE) getIntent().getSerializableExtra("SYSTEM_MODULE");
        unitOfWork = new UnitOfWork(this);
        reloadPackages();

        // A download runs only when no package is waiting to be uploaded, so reads already stored
        // are never replaced on opening.
        if (unitOfWork.getPackageRepository().getAllToUpload().isEmpty()) {
            download();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        useReadingMode();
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
            // The confirmation comes first; only "yes" starts the upload, whose success reloads
            // the list and shows the alert.
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_question_confirm)
                    .setTitle(getString(R.string.sync_title))
                    .setMessage(R.string.sync_reception_confirm)
                    .setPositiveButton(R.string.yes, (dialog, which) -> uploadReception(this::showSyncOkAlert, true))
                    .setNegativeButton(R.string.no, null)
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void download() {
        // The callback rebuilds the rows from what the download stored.
        downloadPackageSyncInfo(this::reloadPackages, false, true, module);
    }

    private void showSyncOkAlert() {
        reloadPackages();
        showUploadedAlert(R.string.package_sync_ok_to_server);
    }

    @Override
    public void onEpcListened(String epc, String rssi) {
        // Every tag is logged, even after the screen is destroyed.
        saveEPCsInTxt(epc);
        if (!isActivityDestroyed) {
            runOnUiThread(() -> read(epc));
        }
    }

    @Override
    public void onBarcodeListened(String barcode, int symbology) {
        if (barcode == null || barcode.isEmpty() || isActivityDestroyed) {
            return;
        }
        // Barcodes take the non-RFID path directly, without the tag checks in read.
        runOnUiThread(() -> receiveBarcode(barcode));
    }

    private void read(String epc) {
        // The package test comes first, so a tag accepted as a package is never counted as a
        // product unit.
        if (Application.EPC_INFO.isValidPackageEpc(epc)) {
            Package pkg = unitOfWork.getPackageRepository().getByEpc(epc);
            // Only a package still in state 1 is taken. Once its state is changed, a repeat read
            // returns here with no tone.
            if (pkg == null || pkg.getPackageStateId() != 1L) {
                return;
            }
            // A box of another store is received as such, with the store that read it
            if (pkg.getStoreId() != Application.STORE_ID) {
                pkg.setPackageStateId(8L);
                pkg.setWrongReceptionStoreId(Application.STORE_ID);
            } else {
                pkg.setPackageStateId(2L);
            }
            // The reception date is set on both branches before saving.
            pkg.setReceptionDate(new Date());
            unitOfWork.getPackageRepository().save(pkg);
        } else if (Application.EPC_INFO.isValidEpc(epc)) {
            // Only tags listed in a downloaded package count; a repeat read is ignored through the
            // received flag.
            PackageEpc packageEpc = unitOfWork.getPackageEpcRepository().getByEpc(epc);
            if (packageEpc == null || packageEpc.isReceived()) {
                return;
            }
            packageEpc.setReceived(true);
            packageEpc.setReceptionDate(new Date());
            unitOfWork.getPackageEpcRepository().save(packageEpc);
        } else {
            return;
        }
        // Every path that changes nothing returns before this line, so the tone marks only saved
        // changes.
        ToneHelper.playTagFoundSound();
        reloadPackages();
    }

    /**
     * The barcode takes a unit of its product that came without a tag and is not read yet.
     */
    private void receiveBarcode(String barcode) {
        ProductInfo product = Application.BARCODE_INFO.getProductInfo(barcode);
        // An unknown barcode and a product with no untagged unread unit left both end in the same
        // error.
        PackageEpc packageEpc = product == null ? null : unitOfWork.getPackageEpcRepository().getUnreadWithoutEpc(product.getId());
        if (packageEpc == null) {
            showAlertDialogError(R.string.reception_barcode_not_expected);
            return;
        }
        // Each scan takes one unit; once the product has none left, later scans show the error.
        packageEpc.setBarcode(barcode);
        packageEpc.setReceptionDate(new Date());
        unitOfWork.getPackageEpcRepository().save(packageEpc);
        ToneHelper.playTagFoundSound();
        reloadPackages();
    }

    private void reloadPackages() {
        PackageEpcRepository epcs = unitOfWork.getPackageEpcRepository();
        List<Package> packages = unitOfWork.getPackageRepository().getAllToUpload();
        List<String> rows = new ArrayList<>();
        int found = 0;
        for (Package pkg : packages) {
            int barcodes = 0;
            // Barcode units are counted by their received quantity, not by rows.
            for (ItemToReceive item : epcs.getAllBarcodesRead(pkg.getId())) {
                barcodes += item.getQuantityReceived();
            }
            // For example, 3 tags received and 2 barcode units give 5 read, against 4 RFID-only
            // units plus the same 2, so 6 expected.
            int read = epcs.getAllReceivedEPCsForPackageId(pkg.getId()).size() + barcodes;
            int expected = epcs.getAllOnlyByRFID(pkg.getId()).size() + barcodes;
            rows.add(getString(R.string.lpn_reception_box_row, pkg.getEpc(), read, expected));
            // A package counts as found once its state is no longer 1, whatever state it moved to.
            if (pkg.getPackageStateId() != 1L) {
                found++;
            }
        }
        packagesAdapter.clear();
        packagesAdapter.addAll(rows);
        // Shows found packages against all packages waiting to be uploaded.
        totalText.setText(getString(R.string.reception_read_boxes_numbers, found, packages.size()));
    }
}
