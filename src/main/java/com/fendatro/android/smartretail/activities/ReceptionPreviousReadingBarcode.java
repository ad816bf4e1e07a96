/*
 * Receives boxes by LPN. Each box's barcode, scanned or typed, downloads its lines from the
 * despatch note. Then the button switches the reader to RFID, and each product's tags or barcodes
 * are counted into the first box line that still lacks them. Tag reads arrive on the reader's
 * thread and only raise a flag; a 100 ms poll on the UI thread then refreshes the list and plays
 * the tone. The sync uploads the boxes one by one and then the despatch note, clearing local data
 * at the end.
 */
package com.fendatro.android.smartretail.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.ExpeditionPackageEpc;
import com.fendatro.android.smartretail.helpers.ToneHelper;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;
import com.fendatro.android.smartretail.interfaces.BarcodeListener;
import com.fendatro.android.smartretail.interfaces.EpcListener;
import com.fendatro.android.smartretail.listitems.ItemFromBarcode;
import com.fendatro.android.smartretail.listitems.ItemToReceive;
import com.fendatro.android.smartretail.managers.OutboundDespatchNoteManager;
import com.fendatro.android.smartretail.repositories.OutboundDespatchNotePackageEpcRepository;
import com.fendatro.android.smartretail.services.RfidService;

import java.util.ArrayList;
import java.util.List;

/**
 * Reception by LPN: the boxes' barcodes are read (or typed) first and each box is downloaded from
 * the despatch note; then the products' tags are read into the boxes and the boxes uploaded.
 */
public class ReceptionPreviousReadingBarcode extends BaseReceiverActivity implements EpcListener, BarcodeListener, BackActionHandler {

    private OutboundDespatchNoteManager manager;
    private EditText lpnEditText;
    private TextView stateText;
    private TextView totalBoxesText;
    private ArrayAdapter<String> boxesAdapter;
    /**
     * Kept in step with the adapter's rows, so a tapped position indexes the same box.
     */
    private List<ItemToReceive> boxes = new ArrayList<>();
    private Button button;
    /**
     * Set by read, possibly on the reader's thread, and cleared by the poll in checkReadStatus.
     */
    private boolean newEpcRead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reception_previous_reading_barcode);

        lpnEditText = findViewById(R.id.edit_lpn);
        stateText = findViewById(R.id.text_state);
        totalBoxesText = findViewById(R.id.text_total_packages);
        button = findViewById(R.id.button_audit);
        boxesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView boxesList = findViewById(R.id.list_reception_packages);
        boxesList.setAdapter(boxesAdapter);
        // Taps show the box's product lines, where a unit can be removed.
        boxesList.setOnItemClickListener((parent, view, position, id) -> showBoxItems(boxes.get(position)));
        findViewById(R.id.button_add_lpn).setOnClickListener(v -> addLpn(lpnEditText.getText().toString().trim()));

        manager = new OutboundDespatchNoteManager(this);
        reloadBoxes();
        // Starts the poll that lasts until the screen is destroyed.
        checkReadStatus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The trigger scans the LPNs until the button starts reading the tags.
        if (Application.DEVICE_HANDLER.isDeviceInValidState()) {
            Application.DEVICE_HANDLER.useBarcode();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sale_order_packages, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // On "yes" every listed box and every held read are discarded.
        if (item.getItemId() == R.id.item_cancel) {
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_alert_confirm)
                    .setMessage(R.string.delete_boxes_from_list_confirm)
                    .setPositiveButton(R.string.yes, (dialog, which) -> clearBoxes())
                    .setNegativeButton(R.string.no, null)
                    .show();
            return true;
        }
        if (item.getItemId() == R.id.item_sync) {
            // A fresh list from the manager is uploaded from its first box.
            List<ItemToReceive> boxes = manager.getAllItemsToReceive("");
            if (boxes.isEmpty()) {
                showAlertDialogError(R.string.no_box_pending_sync);
            } else {
                upload(boxes, 0);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBarcodeListened(String barcode, int type) {
        if (barcode == null || barcode.isEmpty() || isActivityDestroyed) {
            return;
        }
        String epc = "BARCODE" + barcode;
        // A package barcode adds its box. The barcode of an RFID product is refused. Any other
        // barcode counts one unit through read.
        if (Application.BARCODE_INFO.isPackage(barcode)) {
            runOnUiThread(() -> addLpn(barcode));
        } else if (Application.EPC_INFO.getProductInfo(epc) != null && manager.isRFIDProduct(epc)) {
            // An RFID product is counted by its tags
            runOnUiThread(() -> showAlertDialogError(R.string.lpn_reception_rfid_product_barcode));
        } else {
            runOnUiThread(() -> read(epc));
        }
    }

    private void addLpn(String lpn) {
        // A blank field does nothing.
        if (lpn.isEmpty()) {
            return;
        }
        // A box already listed is refused without downloading it again.
        if (!manager.getItemsToReceive(lpn).isEmpty()) {
            showAlertDialogError(R.string.box_already_on_list);
            return;
        }
        lpnEditText.setText("");
        // After the download the list is rebuilt. If the box's first line has 0 pending, the box
        // came empty and the warning names its LPN.
        downloadOutboundDespatchNotePackageEpc(() -> {
            reloadBoxes();
            List<ItemToReceive> box = manager.getItemsToReceive(lpn);
            if (!box.isEmpty() && box.get(0).getQuantityPending() == 0) {
                showAlertDialogError(getString(R.string.lpn_reception_box_empty, lpn));
            }
        }, lpn);
    }

    @Override
    public void onEpcListened(String epc, String rssi) {
        saveEPCsInTxt(epc);
        if (!isActivityDestroyed) {
            // Called directly on the reader's thread; the list is refreshed later by the poll.
            read(epc);
        }
    }

    /**
     * The product is counted in the first line of the boxes that still lacks it, or in the last
     * one when all are complete (the state then shows the error). A tag counts once; barcode reads
     * count each time.
     */
    private void read(String epc) {
        // A tag already stored or used as a box tag is skipped. Barcodes pass every time, so each
        // scan counts a unit.
        if (!epc.startsWith("BARCODE") && (manager.GetAllEpcInOutboundDespatchNotePackageEpc().contains(epc) || manager.isBeingUsedPackageTag(epc))) {
            return;
        }
        manager.addProductInPackage(epc);
        ExpeditionPackageEpc product = manager.getProductsInPackage().get(epc);
        // When the manager holds no product for the read, nothing is counted.
        if (product == null) {
            return;
        }
        ItemFromBarcode line = null;
        // For example, with lines A (2 of 2 read) and B (1 of 3) for the product, A is taken first
        // but is full, so B replaces it. If every line is full, the last one stays.
        for (ItemFromBarcode item : manager.getAllItemsDetailFromPackages()) {
            if (item.getIdProduct().equals(String.valueOf(product.getProductId())) && (line == null || line.getQuantityRead() >= line.getQuantity())) {
                line = item;
            }
        }
        if (line == null) {
            return;
        }
        // The line's count is saved before its tag, and both go through the manager.
        line.setQuantityRead(line.getQuantityRead() + 1);
        manager.updateOutboundDespatchNotePackageDetail(line);
        line.setEpc(epc);
        manager.updateOutboundDespatchNotePackageEpc(line);
        // The flag lets the poll refresh the list and play the tone on the UI thread.
        newEpcRead = true;
    }

    /**
     * Toggles between reading tags and scanning LPNs; the RFID flag decides which way it goes.
     */
    public void onClick(View view) {
        if (!Application.DEVICE_HANDLER.isDeviceInValidState()) {
            return;
        }
        if (!Application.IS_RFID_STARTED) {
            Application.DEVICE_HANDLER.useRfid();
            RfidService.startAction(this);
            button.setText(R.string.reception_stop);
        } else {
            RfidService.stopAction(this);
            button.setText(R.string.reception_start);
            // The trigger scans the next box's LPN
            useBarcodeReading();
        }
    }

    private void showBoxItems(ItemToReceive box) {
        // The box's description serves as its LPN for the detail query.
        List<ItemToReceive> items = manager.getItemsToReceiveProductDetail(box.getDescription());
        List<String> rows = new ArrayList<>();
        for (ItemToReceive item : items) {
            rows.add(getString(R.string.lpn_reception_box_row, item.getDescription(), item.getQuantityReceived(), item.getQuantityPending()));
        }
        new AlertDialog.Builder(this)
                .setTitle(box.getDescription())
                .setItems(rows.toArray(new String[0]), (dialog, which) -> confirmRemoveUnit(box, items.get(which).getProductId()))
                .setPositiveButton(R.string.accept, null)
                .show();
    }

    /**
     * One read unit of the product leaves the box: its line's count and the read (tag or barcode)
     * that the manager holds for the product.
     */
    private void confirmRemoveUnit(ItemToReceive box, long productId) {
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_alert_confirm)
                .setMessage(R.string.expedition_remove_product_confirm)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    OutboundDespatchNotePackageEpcRepository reads = new UnitOfWork(this).getOutboundDespatchNotePackageEpcRepository();
                    // Only the first line of this box with the product and at least one read is
                    // changed, and both breaks stop after one unit. When the manager holds no read
                    // for the product, the line keeps its count.
                    for (ItemFromBarcode line : manager.getAllItemsDetailFromPackages()) {
                        if (line.getIdOutboundDespatchNotePackage() == box.getId() && line.getIdProduct().equals(String.valueOf(productId)) && line.getQuantityRead() > 0) {
                            for (ExpeditionPackageEpc read : manager.getProductsInPackage().values()) {
                                if (read.getProductId() == productId) {
                                    manager.removeProductInPackage(read.getEpc());
                                    // The stored read row is deleted along with the manager's
                                    // entry, so the tag can be counted again.
                                    reads.delete(reads.getByEpc(read.getEpc()));
                                    line.setQuantityRead(line.getQuantityRead() - 1);
                                    manager.updateOutboundDespatchNotePackageDetail(line);
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    reloadBoxes();
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * Each box is uploaded by its description, and the next starts only when the previous one
     * finishes. After the last box the despatch note goes up, and then local data is cleared.
     */
    private void upload(List<ItemToReceive> boxes, int index) {
        if (index < boxes.size()) {
            uploadOutboundDespatchNotePackageEpc(onUploaded(() -> upload(boxes, index + 1)), boxes.get(index).getDescription());
            return;
        }
        uploadDespatchNotePackage(onUploaded(() -> {
            clearBoxes();
            showUploadedAlert(R.string.package_sync_ok_to_server);
        }));
    }

    /**
     * A failed upload ends the chain, leaving the remaining boxes and all local data in place.
     */
    private OnSyncFinishedOrFailedListener onUploaded(OnSyncFinishedListener next) {
        return new OnSyncFinishedOrFailedListener() {
            @Override
            public void OnSyncFinished() {
                next.OnSyncFinished();
            }

            @Override
            public void OnSyncFailed() {
            }
        };
    }

    private void clearBoxes() {
        // Drops the boxes to receive and every read held by the manager, then empties the list.
        manager.cancelPackageToReceive();
        manager.removeAllProductsInPackage();
        reloadBoxes();
    }

    private void reloadBoxes() {
        // The data is gathered on the calling thread. The view work is posted to the UI thread,
        // which runs it at once when the call already comes from there.
        List<ItemToReceive> boxes = manager.getAllItemsToReceive("");
        List<String> rows = new ArrayList<>();
        for (ItemToReceive box : boxes) {
            rows.add(getString(R.string.lpn_reception_box_row, box.getDescription(), box.getQuantityReceived(), box.getQuantityPending()));
        }
        String state = manager.getStateBox();
        runOnUiThread(() -> {
            // The field is replaced together with the adapter rows so tap positions stay in step.
            this.boxes = boxes;
            boxesAdapter.clear();
            boxesAdapter.addAll(rows);
            totalBoxesText.setText(getString(R.string.reception_read_boxes_numbers,
                    manager.getFullyReadExpeditionBoxes(boxes), manager.getTotalExpeditionBoxes(boxes)));
            stateText.setText(stateText(state));
        });
    }

    private int stateText(String state) {
        switch (state) {
            case OutboundDespatchNoteManager.ESTADO_SOLO_PARCIALES:
                return R.string.lpn_reception_state_partial;
            case OutboundDespatchNoteManager.ESTADO_SOLO_COMPLETOS:
                return R.string.lpn_reception_state_complete;
            case OutboundDespatchNoteManager.ESTADO_COMPLETOS_Y_NO_LEIDOS:
                return R.string.lpn_reception_state_complete_and_unread;
            case OutboundDespatchNoteManager.ESTADO_MIXTO:
                return R.string.lpn_reception_state_mixed;
            case OutboundDespatchNoteManager.ESTADO_ERROR:
                return R.string.lpn_reception_state_error;
            case OutboundDespatchNoteManager.ESTADO_SIN_LEIDOS:
                return R.string.lpn_reception_state_unread;
            default:
                // Any state outside the manager's known constants shows as undefined.
                return R.string.lpn_reception_state_undefined;
        }
    }

    /**
     * Reads arrive on the reader's thread: the list is refreshed and the tone played here, every
     * 100 ms, until the screen is destroyed.
     */
    private void checkReadStatus() {
        // Created in onCreate, so the handler runs its work on the UI thread.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isActivityDestroyed) {
                    return;
                }
                if (newEpcRead) {
                    newEpcRead = false;
                    reloadBoxes();
                    ToneHelper.playTagFoundSound();
                }
                // Reschedules itself every 100 ms; the destroyed check above ends the loop.
                handler.postDelayed(this, 100);
            }
        });
    }
}
