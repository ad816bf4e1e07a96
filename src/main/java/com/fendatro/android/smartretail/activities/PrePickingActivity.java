/*
 * Pre-picking lists each downloaded product line with the units read for it. Tags and barcodes
 * from the device are handed to read on the UI thread. Each accepted read is stored under the line
 * of the read's product, and the list is rebuilt after every accepted read. Downloads replace the
 * lines, and the upload sends the stored reads.
 */
package com.fendatro.android.smartretail.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.ProductInfo;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.PrePicking;
import com.fendatro.android.smartretail.entities.PrePickingEpc;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;
import com.fendatro.android.smartretail.interfaces.BarcodeListener;
import com.fendatro.android.smartretail.interfaces.EpcListener;
import com.fendatro.android.smartretail.interfaces.TriggerListener;

import java.util.ArrayList;

/**
 * Pre-picking: the products of the device's downloaded batch are listed, and each tag or barcode
 * read is kept under its product's row until the batch is uploaded.
 */
public class PrePickingActivity extends BaseReceiverActivity implements EpcListener, BarcodeListener, TriggerListener, BackActionHandler {
    /**
     * Created in onCreate and used for every repository access; reads delivered before onCreate
     * would find it unset.
     */
    private UnitOfWork unitOfWork;
    private ArrayAdapter<String> productsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setUpReadingModeSwitch();

        // The adapter starts empty and reloadProducts refills it in place.
        productsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ((ListView) findViewById(R.id.list_items)).setAdapter(productsAdapter);

        unitOfWork = new UnitOfWork(this);
        // A download runs only when no lines are stored. Its callback rebuilds the list, while the
        // call just below shows whatever is stored locally right away.
        if (unitOfWork.getPrePickingRepository().isEmpty()) {
            downloadPrePicking(this::reloadProducts);
        }
        reloadProducts();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The reader is set to the mode chosen with the switch each time the screen comes back.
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
            downloadPrePicking(this::reloadProducts);
            return true;
        }
        if (item.getItemId() == R.id.item_sync_upload) {
            // The upload does not reload the list; the stored reads stay shown until a later
            // download.
            uploadPrePicking(() -> showUploadedAlert(R.string.package_sync_ok_to_server));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onEpcListened(String epc, String rssi) {
        // Every tag is logged before the destroyed check, so reads that arrive after the screen
        // closes are logged too.
        saveEPCsInTxt(epc);
        if (!isActivityDestroyed) {
            // Reads arrive on the reader's thread; the repositories and the adapter are used on
            // the UI thread.
            runOnUiThread(() -> read(epc));
        }
    }

    @Override
    public void onBarcodeListened(String barcode, int symbology) {
        if (barcode != null && !barcode.isEmpty() && !isActivityDestroyed) {
            // The "BARCODE" prefix sends the code through the same read path and exempts it from
            // the duplicate-tag check there.
            runOnUiThread(() -> read("BARCODE" + barcode));
        }
    }

    /**
     * A tag is kept once; each barcode read counts one unit.
     */
    private void read(String epc) {
        // A tag already stored is skipped. A barcode is never checked, so scanning the same
        // barcode twice stores two units.
        if (!Application.EPC_INFO.isValidEpc(epc)
                || !epc.startsWith("BARCODE") && unitOfWork.getPrePickingEpcRepository().contains(epc)) {
            return;
        }
        ProductInfo productInfo = Application.EPC_INFO.getProductInfo(epc);
        // If the product is unknown or no line exists for it, prePicking stays null and the error
        // shows without saving anything.
        PrePicking prePicking = productInfo == null ? null : unitOfWork.getPrePickingRepository().getByProduct(productInfo.getId());
        if (prePicking == null) {
            showAlertDialogError(R.string.picking_detail_product_not_found_for_picking_order);
            return;
        }
        unitOfWork.getPrePickingEpcRepository().save(new PrePickingEpc(prePicking.getId(), epc));
        reloadProducts();
    }

    private void reloadProducts() {
        productsAdapter.clear();
        for (PrePicking prePicking : unitOfWork.getPrePickingRepository().getAll()) {
            Product product = unitOfWork.getProductRepository().findById(prePicking.getProductId());
            // Units read = stored tags plus barcode reads, e.g. 3 tags and 2 barcode scans give 5.
            int reads = unitOfWork.getPrePickingEpcRepository().getEpcsForPrePicking(prePicking.getId()).length()
                    + unitOfWork.getPrePickingEpcRepository().getBarcodesForPrePicking(prePicking.getId());
            // A product missing from the local catalogue is shown by its id instead of its code.
            productsAdapter.add(getString(R.string.pre_picking_product,
                    product != null ? product.getCode() : String.valueOf(prePicking.getProductId()), prePicking.getOrderNoteId(), reads));
        }
    }
}
