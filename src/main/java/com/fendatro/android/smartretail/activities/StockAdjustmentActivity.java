/*
 * Counts product tags read by RFID for a stock adjustment, then turns them into saved detail
 * records (one per product) and uploads them. onEpcListened keeps only tags of known products. On
 * the UI thread it adds each new tag both to epcs and to the per-product map. reload then redraws
 * one row per product with its tag count. Choosing upload in the menu saves each product's count
 * and tags under the reason picked in the spinner, clears both collections and starts the upload
 * of the stored details. RFID reading is started again each time the screen resumes.
 */
package com.fendatro.android.smartretail.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.ProductInfo;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.StockAdjustmentDetail;
import com.fendatro.android.smartretail.entities.StockAdjustmentDetailEPC;
import com.fendatro.android.smartretail.entities.StockAdjustmentDiffMotive;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;
import com.fendatro.android.smartretail.interfaces.EpcListener;
import com.fendatro.android.smartretail.interfaces.TriggerListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stock adjustment: the products' tags are read and, with the reason chosen for the difference,
 * saved as one detail a product and uploaded.
 */
public class StockAdjustmentActivity extends BaseReceiverActivity implements EpcListener, TriggerListener, BackActionHandler {
    private UnitOfWork unitOfWork;
    private Spinner reasonSpinner;
    private ArrayAdapter<String> productsAdapter;
    /**
     * Every tag taken so far, so that a tag read again is not counted twice. It must stay in step
     * with epcsByProduct, and upload clears both together.
     */
    private final Set<String> epcs = new HashSet<>();
    /**
     * Tags grouped by product id. LinkedHashMap keeps products in the order their first tag was
     * read, which is also the order of the rows shown and of the details saved.
     */
    private final Map<Long, List<String>> epcsByProduct = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_adjustment);

        unitOfWork = new UnitOfWork(this);
        reasonSpinner = findViewById(R.id.spinner_reason);
        // The spinner shows the reasons as the repository returns them. upload casts its selected
        // item back to StockAdjustmentDiffMotive.
        reasonSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                unitOfWork.getStockAdjustmentDiffMotiveRepository().getAll()));
        productsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ((ListView) findViewById(R.id.list_products)).setAdapter(productsAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        useRfidReading();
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

    @Override
    public void onEpcListened(String epc, String rssi) {
        // saveEPCsInTxt is called for every read, before the destroyed check and the product
        // filter.
        saveEPCsInTxt(epc);
        if (isActivityDestroyed) {
            return;
        }
        // A tag of no stored product is not counted
        ProductInfo productInfo = Application.EPC_INFO.getProductInfo(epc);
        if (productInfo == null || productInfo.getId() <= 0) {
            return;
        }
        // The collections are changed only on the UI thread, where upload and reload also run, so
        // a read cannot change them while they are being iterated.
        runOnUiThread(() -> {
            // add returns false for a tag already taken, so a repeat neither enters the map nor
            // redraws the list. Example: tags A, B of product 7 and then A again give 7 -> [A, B]
            // and one row with count 2.
            if (epcs.add(epc)) {
                epcsByProduct.computeIfAbsent(productInfo.getId(), id -> new ArrayList<>()).add(epc);
                reload();
            }
        });
    }

    /**
     * Saves the reads as details of the reason chosen and uploads every detail saved; the reads
     * are then cleared, so that a failed upload is sent again without them twice.
     */
    private void upload() {
        StockAdjustmentDiffMotive reason = (StockAdjustmentDiffMotive) reasonSpinner.getSelectedItem();
        if (reason == null) {
            showAlertDialogError(R.string.stock_adjustment_no_reasons);
            return;
        }
        for (Map.Entry<Long, List<String>> entry : epcsByProduct.entrySet()) {
            // The quantity is the number of distinct tags read for the product; for example, 3
            // tags of product 12 give a detail for product 12 with quantity 3.
            StockAdjustmentDetail detail = new StockAdjustmentDetail(entry.getKey(), entry.getValue().size(), reason.getId());
            // The detail is saved before its tags because each tag record is linked through
            // detail.getId(), which is read after this save.
            unitOfWork.getStockAdjustmentDetailRepository().save(detail);
            for (String epc : entry.getValue()) {
                unitOfWork.getStockAdjustmentDetailEPCRepository().save(new StockAdjustmentDetailEPC(detail.getId(), epc));
            }
        }
        epcs.clear();
        epcsByProduct.clear();
        reload();

        // The upload starts only after the local save and clear, so it sends what is stored rather
        // than the in-memory reads. On success it shows the uploaded alert.
        uploadStockAdjusmtenDetails(() -> showUploadedAlert(R.string.status_success_message));
    }

    private void reload() {
        List<String> rows = new ArrayList<>();
        for (Map.Entry<Long, List<String>> entry : epcsByProduct.entrySet()) {
            // Each row is the product's code and its tag count, e.g. a product with code ABC and
            // three tags shows "ABC: 3".
            rows.add(unitOfWork.getProductRepository().findById(entry.getKey()).getCode() + ": " + entry.getValue().size());
        }
        productsAdapter.clear();
        productsAdapter.addAll(rows);
    }
}
