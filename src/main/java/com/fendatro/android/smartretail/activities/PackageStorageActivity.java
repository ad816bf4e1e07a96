/*
 * Assigns a scanned location barcode to packages downloaded for storage, as their tags are read.
 * download refreshes the packages map from the package storage repository after the server sync. A
 * scanned barcode sets locationBarcode and switches to RFID. Each read tag found in the map gets
 * that location and is saved back to the repository. The list and total are rebuilt from the map
 * each time, and the upload item sends the data and closes the screen.
 */
package com.fendatro.android.smartretail.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.PackageStorage;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;
import com.fendatro.android.smartretail.interfaces.BarcodeListener;
import com.fendatro.android.smartretail.interfaces.EpcListener;
import com.fendatro.android.smartretail.interfaces.TriggerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Package storage: the store's packages to put away are downloaded, a location barcode is scanned
 * and the downloaded packages whose tags are read take that location; they are uploaded with it.
 */
public class PackageStorageActivity extends BaseReceiverActivity implements EpcListener, BarcodeListener, TriggerListener, BackActionHandler {
    /**
     * Maps a package EPC to its storage record. Only EPCs in this map can take a location, and the
     * map is rebuilt on every download.
     */
    private final Map<String, PackageStorage> packages = new HashMap<>();
    private UnitOfWork unitOfWork;
    private String locationBarcode;
    private TextView locationText;
    private TextView totalText;
    private ArrayAdapter<String> storedAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_storage);

        locationText = findViewById(R.id.text_location);
        totalText = findViewById(R.id.text_total);
        storedAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ((ListView) findViewById(R.id.list_packages)).setAdapter(storedAdapter);

        unitOfWork = new UnitOfWork(this);
        download();
    }

    @Override
    public void onResume() {
        super.onResume();

        waitForScan();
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
            uploadPackageStorage(() -> showUploadedAlertAndFinish(R.string.package_sync_ok_to_server));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void download() {
        downloadPackageStorageData(() -> {
            // The chosen location is reset with each download, so a barcode must be scanned again
            // afterwards.
            locationBarcode = null;
            packages.clear();
            for (PackageStorage packageStorage : unitOfWork.getPackageStorageRepository().getAll()) {
                packages.put(packageStorage.getPackageEpc(), packageStorage);
            }
            reloadTextViews();
        });
    }

    @Override
    public void onBarcodeListened(String barcode, int symbology) {
        if (barcode == null || barcode.isEmpty() || isActivityDestroyed) {
            return;
        }
        runOnUiThread(() -> {
            // The upload sends one location for every stored package
            if (locationBarcode != null && !locationBarcode.equals(barcode) && !getStoredEpcs().isEmpty()) {
                showAlertDialogError(getString(R.string.package_storage_upload_first, locationBarcode));
                return;
            }
            // Reached for the first scan, for the same location again, or when no package has a
            // location yet. Right after a download locationBarcode is null, so the first scan
            // always gets here.
            locationBarcode = barcode;
            reloadTextViews();
            // Reading switches to RFID once a location is known.
            useRfidReading();
        });
    }

    @Override
    public void onEpcListened(String epc, String power) {
        saveEPCsInTxt(epc);
        if (isActivityDestroyed) {
            return;
        }
        runOnUiThread(() -> {
            PackageStorage packageStorage = packages.get(epc);
            // Tags not in the downloaded map are ignored, and so are reads before a location is
            // scanned. A package already at this location isn't saved again. One at another
            // location, for example L0 from the repository, is moved to the current location.
            if (packageStorage != null && locationBarcode != null && !locationBarcode.equals(packageStorage.getLocationBarcode())) {
                packageStorage.setLocationBarcode(locationBarcode);
                unitOfWork.getPackageStorageRepository().save(packageStorage);
                reloadTextViews();
            }
        });
    }

    /**
     * A package counts as stored once it has any location, whether set by a read here or already
     * in the repository when downloaded.
     */
    private List<String> getStoredEpcs() {
        List<String> epcs = new ArrayList<>();
        for (PackageStorage packageStorage : packages.values()) {
            if (packageStorage.getLocationBarcode() != null) {
                epcs.add(packageStorage.getPackageEpc());
            }
        }
        return epcs;
    }

    private void reloadTextViews() {
        List<String> stored = getStoredEpcs();
        // Rows come in the HashMap's iteration order, which isn't defined, so they can reorder
        // between reloads.
        storedAdapter.clear();
        storedAdapter.addAll(stored);
        locationText.setText(locationBarcode == null ? getString(R.string.package_storage_scan_location)
                : getString(R.string.package_storage_location, locationBarcode));
        totalText.setText(getString(R.string.packages_d, stored.size()));
    }
}
