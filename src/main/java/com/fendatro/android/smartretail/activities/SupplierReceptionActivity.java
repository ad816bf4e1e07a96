/*
 * Receives supplier goods by RFID in one of two modes, chosen by whether a delivery is stored
 * locally. With a delivery, read checks each new tag against its product's delivery line and saves
 * it as a delivery-detail tag; without one, tags are only kept in memory. epcsRead starts from the
 * tag records already saved, and both sets feed the single count shown. The download menu item
 * fetches the delivery for the typed number and resets the counts. The upload item sends the
 * delivery if there is one, and otherwise sends the bare tags with the typed number.
 */
package com.fendatro.android.smartretail.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.ProductInfo;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.DeliveryDetail;
import com.fendatro.android.smartretail.entities.DeliveryDetailEpc;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;
import com.fendatro.android.smartretail.interfaces.EpcListener;
import com.fendatro.android.smartretail.interfaces.TriggerListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Reception from a supplier: with the purchase order's delivery downloaded, the products' tags are
 * received under their delivery lines; without a delivery note, the tags read are sent with the
 * number typed.
 */
public class SupplierReceptionActivity extends BaseReceiverActivity implements EpcListener, TriggerListener, BackActionHandler {
    private UnitOfWork unitOfWork;
    private EditText numberText;
    private TextView epcsReadText;
    /**
     * Tags already saved against the delivery; used both to skip tags received before and for the
     * count.
     */
    private final Set<String> epcsRead = new HashSet<>();
    /**
     * Tags read while no delivery is stored, kept in read order and only in memory until they are
     * uploaded with the typed number.
     */
    private final Set<String> tagsWithoutDelivery = new LinkedHashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supplier_reception);

        numberText = findViewById(R.id.edit_number);
        epcsReadText = findViewById(R.id.text_epcs_read);
        unitOfWork = new UnitOfWork(this);
        // Filled from stored records, so tags received in an earlier visit are neither saved again
        // nor left out of the count.
        for (DeliveryDetailEpc deliveryDetailEpc : unitOfWork.getDeliveryDetailEpcRepository().getAll()) {
            epcsRead.add(deliveryDetailEpc.getEpc());
        }
        reloadCount();
    }

    @Override
    public void onResume() {
        super.onResume();

        useRfidReading();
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
            upload();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the trimmed text and shows the error itself when the text is empty. Callers stop
     * when they get the empty string.
     */
    private String getNumber() {
        String number = numberText.getText().toString().trim();
        if (number.isEmpty()) {
            showAlertDialogError(R.string.supplier_reception_number_missing);
        }
        return number;
    }

    private void download() {
        String number = getNumber();
        if (number.isEmpty()) {
            return;
        }
        // The delivery download asks the server for this purchase order
        Application.PURCHASE_ORDER_NAME = number;
        downloadDeliverySyncInfo(() -> {
            // Both in-memory sets are emptied, so the count starts at zero for the newly
            // downloaded delivery.
            epcsRead.clear();
            tagsWithoutDelivery.clear();
            reloadCount();
        });
    }

    private void upload() {
        // A stored delivery takes priority: its tags are already in the repository, so the typed
        // number is not needed for this upload.
        if (!unitOfWork.getDeliveryRepository().isEmpty()) {
            uploadDelivery(this::showSyncOkAlert);
            return;
        }
        String number = getNumber();
        if (!number.isEmpty()) {
            uploadInboundFromSupplierWithoutDelivery(() -> {
                // The set is cleared only in the success callback, so the same tags are still held
                // if that callback never runs.
                tagsWithoutDelivery.clear();
                showSyncOkAlert();
            }, new ArrayList<>(tagsWithoutDelivery), number);
        }
    }

    private void showSyncOkAlert() {
        reloadCount();
        showUploadedAlert(R.string.package_sync_ok_to_server);
    }

    @Override
    public void onEpcListened(String epc, String rssi) {
        saveEPCsInTxt(epc);
        if (!isActivityDestroyed && Application.EPC_INFO.isValidEpc(epc)) {
            runOnUiThread(() -> read(epc));
        }
    }

    /**
     * With a delivery, a tag is received under its product's line (and only when the delivery
     * names it, if it names its tags); without one, every product tag is kept.
     */
    private void read(String epc) {
        // The mode is checked on every read, so a delivery downloaded during the session changes
        // how later reads are handled.
        if (unitOfWork.getDeliveryRepository().isEmpty()) {
            tagsWithoutDelivery.add(epc);
        } else if (!epcsRead.contains(epc)) {
            Set<String> expected = Application.RECEPTION_INFO.SupplierReceptionEpcs;
            ProductInfo product = Application.EPC_INFO.getProductInfo(epc);
            DeliveryDetail line = product == null ? null : unitOfWork.getDeliveryDetailRepository().getByProductId(product.getId());
            // A tag is skipped when its product has no line in the delivery, or when the delivery
            // lists expected tags and this one is not among them. An empty expected set accepts
            // any tag of a listed product. Example: with expected {A, B}, tag C of a listed
            // product is ignored.
            if (line == null || !expected.isEmpty() && !expected.contains(epc)) {
                return;
            }
            unitOfWork.getDeliveryDetailEpcRepository().save(new DeliveryDetailEpc(epc, line.getId()));
            epcsRead.add(epc);
        }
        reloadCount();
    }

    private void reloadCount() {
        // The number shown is the sum of both sets; e.g. 4 saved delivery tags and 2 tags without
        // delivery show 6.
        epcsReadText.setText(getString(R.string.reception_epcs_read, epcsRead.size() + tagsWithoutDelivery.size()));
    }
}
