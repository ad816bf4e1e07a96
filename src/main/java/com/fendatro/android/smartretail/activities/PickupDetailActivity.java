/*
 * Drives the screen where one pickup order's items are prepared by scanning, then the order is
 * finished or cancelled and uploaded. Intent extras fill the header, and PickupManager supplies
 * the item rows shown by the adapter. Each accepted barcode or EPC marks a product prepared,
 * refreshes the list and rechecks whether the order can finish. RFID reads arrive through
 * onEpcListened, are deduplicated per trigger pull in epcReadByTrigger, queued in
 * listOfEPCsToSaveLater and handed one at a time to processEpc by a background thread; while the
 * locate dialog is open, it takes the reads instead. Finishing or cancelling passes through
 * seller-code and reason dialogs before uploadPickups syncs and closes the activity.
 */
package com.fendatro.android.smartretail.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.adapters.ItemToPickupDetailAdapter;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.Tenant;
import com.fendatro.android.smartretail.dialogs.LocateItemDialog;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.enumerators.POWER_LEVEL;
import com.fendatro.android.smartretail.enumerators.RFID_SESSION;
import com.fendatro.android.smartretail.helpers.ProgressHelper;
import com.fendatro.android.smartretail.helpers.ToneHelper;
import com.fendatro.android.smartretail.interfaces.BarcodeListener;
import com.fendatro.android.smartretail.interfaces.EpcListener;
import com.fendatro.android.smartretail.interfaces.TriggerListener;
import com.fendatro.android.smartretail.managers.DownloadManager;
import com.fendatro.android.smartretail.managers.LocateManager;
import com.fendatro.android.smartretail.managers.PickupManager;
import com.fendatro.android.smartretail.managers.UploadManager;
import com.fendatro.android.smartretail.services.RfidService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Logger;

/**
 * Receives reads and trigger events through the three listener interfaces; trigger events start
 * and stop the RFID service only in RFID mode.
 */
public class PickupDetailActivity extends BaseReceiverActivity implements EpcListener, BarcodeListener, TriggerListener {

    /**
     * Values returned by getReadModeByUser and accepted by setMode; any other value makes setMode
     * do nothing.
     */
    private static final int RFID_MODE = 0;
    private static final int BARCODE_MODE = 1;
    /**
     * Intent extra keys read in onCreate: PICKUP_ID as a long defaulting to 0, the others as
     * strings, where null or empty leaves or hides the matching view.
     */
    public static final String PICKUP_ID = "pickupId";
    public static final String ORDER_NOTE = "order_note";
    public static final String DELIVERY_STORE = "deliveryStore";
    public static final String NEEDSBAG = "needsBag";
    public static final String EXPRESS = "express";

    private Context self;
    private LocateManager locateManager;
    private LocateItemDialog locateDialog;
    private PickupManager pickupManager;
    private ItemToPickupDetailAdapter itemToPickupDetailAdapter;
    private long pickupId;
    private Button pickupButton;
    /**
     * Error dialog currently shown for a failed EPC; it stays non-null while the dialog is up, so
     * repeated failures do not stack dialogs.
     */
    private AlertDialog activeErrorDialog = null;
    /**
     * True while a product is being located, which makes onEpcListened drop reads instead of
     * queueing them. locateProduct sets it, and the next trigger press resets it from the dialog's
     * visibility.
     */
    private boolean isLocating;
    private RadioGroup switcherGroup;
    TextView readingModeTextView;
    /**
     * EPCs already queued during the current trigger pull; guarded by this and emptied on every
     * trigger release.
     */
    private ArrayList<String> epcReadByTrigger;

    /**
     * Queue of EPCs waiting for processEpc, filled on the reader callback and drained by the
     * background thread; every access synchronizes on the list itself.
     */
    private List<String> listOfEPCsToSaveLater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate and ahead of every other field, so the list exists from
        // the start; synchronizing on a null list would throw NullPointerException.
        listOfEPCsToSaveLater = new ArrayList<String>();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pickup_detail);

        setActivityName("PickupDetail");
        self = this;
        ListView listDetails = findViewById(R.id.list_pickup_detail);
        pickupButton = findViewById(R.id.pickup_detail_button);
        pickupButton.setOnClickListener(v -> finishPickup());

        TextView orderNote = findViewById(R.id.text_order_note);
        TextView deliveryStore = findViewById(R.id.text_delivery_store);
        TextView needBag = findViewById(R.id.text_needbag);
        TextView tvExpress = findViewById(R.id.delivery_text_express);
        this.readingModeTextView = (TextView) this.findViewById(R.id.select_reading_mode_label);
        this.switcherGroup = this.findViewById(R.id.toggle);

        // A missing pickup id yields 0, which is then used for every manager lookup on this
        // screen.
        pickupId = getIntent().getLongExtra(PICKUP_ID, 0);
        String order_note = getIntent().getStringExtra(ORDER_NOTE);
        String delivery_store = getIntent().getStringExtra(DELIVERY_STORE);
        String need_bag = getIntent().getStringExtra(NEEDSBAG);
        String express = getIntent().getStringExtra(EXPRESS);

        if (order_note != null && !order_note.isEmpty()) {
            orderNote.setText(order_note);
        }

        if (delivery_store != null && !delivery_store.isEmpty()) {
            deliveryStore.setText(delivery_store);
        }
        LinearLayout linearLayoutExpress = (LinearLayout) findViewById(R.id.linearLayout_express);
        if (express != null && !express.isEmpty()) {
            tvExpress.setText(express);
            linearLayoutExpress.setVisibility(View.VISIBLE);
        } else {
            linearLayoutExpress.setVisibility(View.GONE);
        }

        // A null flag hides both the label and the value. Otherwise any string containing "true"
        // shows yes in green and anything else shows no in red; the check is case-sensitive, so
        // "TRUE" shows no.
        if(need_bag == null){
            TextView needBagLabel = findViewById(R.id.needbag_label);
            needBagLabel.setVisibility(View.GONE);
            needBag.setVisibility(View.GONE);
        } else if (need_bag.contains("true")) {
            needBag.setText(R.string.yes);
            needBag.setTextColor(Color.parseColor("#669900"));
        } else {
            needBag.setText(R.string.no);
            needBag.setTextColor(Color.parseColor("#CC0000"));
        }

        pickupManager = new PickupManager(this, pickupId);
        locateManager = new LocateManager(this);
        // When the locate dialog closes, calling onResume reapplies the selected reading mode,
        // bringing RFID power back down from the maximum used for locating. onTriggerReleased then
        // stops the RFID service and clears the per-pull EPC set.
        locateDialog = new LocateItemDialog(this, () -> {
            onResume();
            onTriggerReleased();
        });
        locateDialog.setManager(locateManager);

        itemToPickupDetailAdapter = new ItemToPickupDetailAdapter(pickupManager.getPickupDetails(pickupId));
        listDetails.setAdapter(itemToPickupDetailAdapter);
        // Locating needs only the product id; the quantity the adapter passes is not used.
        itemToPickupDetailAdapter.setOnLocateListener((productId, quantity) -> locateProduct(productId));
        itemToPickupDetailAdapter.setOnNotFoundListener(this::notFoundProductDetail);
        // Runs once at start, so an order reopened with every item already prepared shows the
        // finish button in its enabled look.
        checkCanFinishPickup();

        // Registered before setUpSwitcherGroupByDefault, so that method's check calls reach
        // setMode whenever they change the selection.
        switcherGroup.setOnCheckedChangeListener((RadioGroup group, int checkedId) ->  {
            setMode(getReadModeByUser());
        });
        this.setUpSwitcherGroupByDefault();

        epcReadByTrigger = new ArrayList<String>();
        // Started last, after the queue and the EPC set exist; it keeps running until
        // isActivityDestroyed turns true.
        createThreadToSaveReadEpcsInDatabase();
    }

    /**
     * When every item is of one kind, the choice is forced and the switch hidden. If both checks
     * hold, the barcode check runs second and wins; if neither holds, the user keeps the switch.
     */
    private void setUpSwitcherGroupByDefault() {
        if (this.pickupManager.areAllItemsRFID()){
            this.hideSwitcherGroup();
            this.switcherGroup.check(R.id.RFID);
        }

        if (this.pickupManager.areAllItemsBarcode()){
            this.hideSwitcherGroup();
            this.switcherGroup.check(R.id.BARCODE);
        }
    }

    private void hideSwitcherGroup(){
        this.switcherGroup.setVisibility(View.GONE);
        this.readingModeTextView.setVisibility(View.GONE);
    }

    public void setMode(int mode){
        switch (mode) {
            case RFID_MODE:
                // Does nothing unless the device is in a valid state. Filters are removed and
                // USE_FILTER cleared so earlier filters no longer restrict reads, and session S1
                // with very low power keeps the read range short.
                if(Application.DEVICE_HANDLER.isDeviceInValidState()){
                    Application.DEVICE_HANDLER.removeFilters();
                    Application.DEVICE_HANDLER.setSession(RFID_SESSION.SESSION_S1);
                    Application.DEVICE_HANDLER.setPower(POWER_LEVEL.VERY_LOW);
                    Application.USE_FILTER = false;
                    Application.DEVICE_HANDLER.useRfid();
                }

                break;
            case BARCODE_MODE:
                if(Application.DEVICE_HANDLER.isDeviceInValidState()){
                    Application.DEVICE_HANDLER.useBarcode();
                }
                break;
        }
    }

    /**
     * Anything but the barcode button, including no selection (-1), counts as RFID mode.
     */
    public int getReadModeByUser(){
        int mode;
        if (R.id.BARCODE == this.switcherGroup.getCheckedRadioButtonId()){
            mode = BARCODE_MODE;
        }
        else{
            mode = RFID_MODE;
        }
        return mode;
    }

    @Override
    public void onResume(){
        // Reapplies the mode on every resume, which also undoes the MAX power that locateProduct
        // sets.
        super.onResume();
        int mode = this.getReadModeByUser();
        setMode(mode);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pickup_detail, menu);
        // Kept in the inherited menu field.
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_restore) {
            restorePickup();
            return true;
        }

        if (item.getItemId() == R.id.item_finish) {
            finishPickup();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTriggerPressed() {
        // In barcode mode the trigger is left to the scanner, so only RFID mode starts the
        // service. Refreshing isLocating from the dialog's visibility here is what clears it once
        // a locate session has ended.
        if (!isActivityDestroyed) {
            if (getReadModeByUser() != BARCODE_MODE) {
                if (Application.DEVICE_HANDLER.isDeviceInValidState()) {
                    locateDialog.setLocating(true);
                    RfidService.startAction(this);


                    isLocating = locateDialog.isShowing();
                }
            }
        }
    }

    @Override
    public void onTriggerReleased() {
        // Cleared first and unconditionally, so each trigger pull starts with an empty duplicate
        // set; a tag seen again in a later pull is queued again.
        clearEpcs();
        if (!isActivityDestroyed) {
            if (getReadModeByUser() != BARCODE_MODE) {
                if (Application.DEVICE_HANDLER.isDeviceInValidState()) {
                    locateDialog.setLocating(false);
                    RfidService.stopAction(this);
                }
            }
        }
    }

    @Override
    public void onBarcodeListened(String barcode, int symbologyNumber) {
        // Null or empty scans are dropped.
        if(barcode != null && !barcode.isEmpty()) {
            processBarcode(barcode);
        }
    }

    private void processBarcode(String barcode) {
        // On a match, the product is marked prepared for this pickup, the list is rebuilt from the
        // manager and the finish button rechecked, all inside runOnUiThread so the views change on
        // the main thread. A failure only shows a short snackbar.
        pickupManager.processBarcode(barcode, new PickupManager.OnProductFoundListener() {
            @Override
            public void onSuccess(Product product) {
                runOnUiThread(() -> {
                    ToneHelper.playTagFoundSound();
                    pickupManager.setPickupDetailProductPrepared(pickupId, product.getId());
                    itemToPickupDetailAdapter.setList(pickupManager.getPickupDetails(pickupId));
                    checkCanFinishPickup();
                });
            }

            @Override
            public void onFailure(String message) {
                runOnUiThread(() -> Snackbar.make(findViewById(R.id.main_layout), message, Snackbar.LENGTH_SHORT).show());
            }
        });
    }

    @Override
    public void onEpcListened(String epc, String tid) {
        if (!isActivityDestroyed) {
            // An open locate dialog takes every read for its own search. Otherwise a read is
            // queued only when not locating, and only the first read of each EPC per trigger pull.
            if (locateDialog != null && locateDialog.isShowing()) {
                locateDialog.handleEpc(epc, tid);
            } else if (!this.isLocating){
                if (!hasEpcInTxt(epc)) {
                    saveEPCsTrigger(epc);
                    saveEPCsInTxt(epc);

                    // Queued rather than processed here so the reader callback returns at once;
                    // the background thread takes one entry every 500 ms.
                    synchronized (listOfEPCsToSaveLater) {
                        listOfEPCsToSaveLater.add(epc);
                    }
                }
            }
        }
    }

    private void processEpc(String epc) {
        // Same success path as processBarcode, but a failure shows a blocking error dialog instead
        // of a snackbar.
        pickupManager.processEpc(epc, new PickupManager.OnProductFoundListener() {
            @Override
            public void onSuccess(Product product) {
                runOnUiThread(() -> {
                    ToneHelper.playTagFoundSound();
                    pickupManager.setPickupDetailProductPrepared(pickupId, product.getId());
                    itemToPickupDetailAdapter.setList(pickupManager.getPickupDetails(pickupId));
                    checkCanFinishPickup();
                });
            }

            @Override
            public void onFailure(String message) {
                runOnUiThread(() -> {
                    // Only one error dialog at a time: while one is showing, further failures are
                    // dropped without notice. OK and dismiss both reset the field, so the next
                    // failure can show a dialog again.
                    if (activeErrorDialog != null && activeErrorDialog.isShowing()) {
                        return;
                    }
                    activeErrorDialog = new AlertDialog.Builder(self)
                            .setIcon(R.drawable.error_alert)
                            .setTitle(getString(R.string.error))
                            .setMessage(message)
                            .setPositiveButton(R.string.ok, (DialogInterface dialog, int which) -> {
                                activeErrorDialog = null;
                            })
                            .setOnDismissListener((dialog) -> {
                                activeErrorDialog = null;
                            })
                            .show();
                });
            }
        });
    }

    private void checkCanFinishPickup() {
        // Only ever switches the button to its enabled look; nothing here turns it back, and
        // finishPickup rechecks the state on its own.
        if (pickupManager.canPickupDetailFinish(pickupId)) {
            pickupButton.setBackgroundColor(ContextCompat.getColor(this, R.color.colorEnabled));
            pickupButton.setText(R.string.pickup_detail_finish_button);
        }
    }

    private void notFoundProductDetail(long productDetailId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // When the manager allows a partial cancellation for this pickup, accepting cancels just
        // the chosen detail and refreshes the list. It continues to the cancellation dialogs only
        // when partiallyCancelPickupDetail returns true. Otherwise, accepting goes straight to the
        // cancellation dialogs for the whole pickup.
        if (pickupManager.canBePartial(pickupId)) {
            builder.setMessage(R.string.pickup_detail_partial_cancel_message)
                    .setPositiveButton(getText(R.string.accept), (DialogInterface dialog, int which) -> {
                        boolean canPickupBeSynced = pickupManager.partiallyCancelPickupDetail(productDetailId);
                        itemToPickupDetailAdapter.setList(pickupManager.getPickupDetails(pickupId));
                        checkCanFinishPickup();

                        if (canPickupBeSynced) {
                            showSellerCodeCancellationAlertDialog();
                        }
                    })
                    .setNegativeButton(R.string.cancel, (DialogInterface dialog, int which) -> {
                        dialog.dismiss();
                    });
        } else {
            builder.setMessage(R.string.pickup_detail_cancel_message)
                    .setPositiveButton(getText(R.string.accept), (DialogInterface dialog, int which) -> showSellerCodeCancellationAlertDialog())
                    .setNegativeButton(R.string.cancel, (DialogInterface dialog, int which) -> dialog.dismiss());
        }

        builder.create();
        builder.show();
    }

    private void showNotFoundProductDetailAlertDialog(String sellerCode) {
        // Each tap on a reason stores its id at once, computed as the list index plus one, so the
        // first reason is id 1 and the third is id 3. Accept then cancels the whole pickup; cancel
        // only closes the dialog.
        String[] multilineAlertItems = pickupManager.getCancellationReasons();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.select_reason_for_cancellation));
        builder.setSingleChoiceItems(multilineAlertItems, -1, ((dialogInterface, i) -> {
            int testId = i + 1;
            pickupManager.updateCancellationReason(testId, sellerCode);
        }));

        builder.setPositiveButton(R.string.accept, (DialogInterface dialogInterface, int i) -> cancelPickup());
        builder.setNegativeButton(R.string.cancel, null);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void showSellerCodeCancellationAlertDialog() {
        // For client id 31 no seller code is asked, and an empty string is stored with the reason;
        // every other client enters a code first.
        if (Application.CLIENT_ID == 31){
            showNotFoundProductDetailAlertDialog("");
        } else {
            showSellerCode();
        }
    }

    /**
     * Seller code dialog for cancellation, with its own layout when the client id is 14. A code is
     * accepted when it is non-empty and at most 10 characters: "A123" passes, while an
     * 11-character code fails. There is no RUT check in this variant.
     */
    private void showSellerCode() {
        AlertDialog.Builder sellerCodeDialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();

        View dialogView = null;

        if (Application.CLIENT_ID == 14)
            dialogView = inflater.inflate(R.layout.seller_id_description_for_order, (ViewGroup) findViewById(R.id.main_layout), false);
        else
            dialogView = inflater.inflate(R.layout.seller_code_for_order, (ViewGroup) findViewById(R.id.main_layout), false);

        sellerCodeDialog.setView(dialogView);

        Button finishButton = dialogView.findViewById(R.id.button);
        Button cancelButton = dialogView.findViewById(R.id.cancel);
        final EditText  etSellerCode = dialogView.findViewById(R.id.editText);
        final TextView etValidation = dialogView.findViewById(R.id.textViewValidation);

        // Hidden until a validation fails, and hidden again on every press.
        etValidation.setVisibility(View.GONE);

        AlertDialog alertDialog = sellerCodeDialog.create();

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etValidation.setVisibility(View.GONE);
                String sellerCode =  etSellerCode.getText().toString();

                if (validateSellerCode(sellerCode)) {
                    showNotFoundProductDetailAlertDialog(sellerCode);
                    alertDialog.dismiss();
                } else {
                    etValidation.setVisibility(View.VISIBLE);
                }
            }

            private boolean validateSellerCode(String sellerCode){
                boolean isValidSellerCode = false;

                // The message is set only for non-empty input, so an empty code shows the layout's
                // own text.
                if (!sellerCode.isEmpty()) {
                    etValidation.setText(R.string.seller_code_validation);
                    if(sellerCode.length() < 11 ) {
                        isValidSellerCode = true;
                    }
                }

                return isValidSellerCode;
            }
        });

        cancelButton.setOnClickListener(view -> alertDialog.dismiss());

        alertDialog.show();
    }

    private void cancelPickup() {
        // Cancels through the manager first, then asks whether to upload now; either answer closes
        // the activity.
        pickupManager.cancelPickup(pickupId);
        syncUploadPickup();
    }

    private void locateProduct(long productId) {
        // Does nothing unless the device is valid and the product exists. If checking RFID changes
        // the selection, the switch listener applies RFID mode at very low power, so MAX is set
        // afterwards to stay in effect.
        if (Application.DEVICE_HANDLER.isDeviceInValidState()) {
            Product product = pickupManager.getProduct(productId);

            if (product != null) {
                HashSet<String> epcList = new HashSet<>();
                this.switcherGroup.check(R.id.RFID);

                // Targets are EPC patterns collected in a set, which drops duplicates. Client id
                // 13 uses SGTIN patterns from model, colour and size; tenants with unique products
                // use model, colour and size patterns; everyone else uses patterns for the product
                // id.
                if (Application.CLIENT_ID == 13) {
                    epcList.addAll(Application.EPC_INFO.getSgtinEpcRegexList(product.getProductModelId(), product.getColorId(), product.getSizeId()));
                }else if(Tenant.hasUniqueProducts()){
                    epcList.addAll(Application.EPC_INFO.getEpcRegexList(null, product.getProductModelId(), product.getColorId(), product.getSizeId()));
                } else {
                    epcList.addAll(Application.EPC_INFO.getEpcRegexList(product.getId()));
                }

                locateManager.setTargets(epcList);

                Application.DEVICE_HANDLER.useRfid();
                Application.DEVICE_HANDLER.setPower(POWER_LEVEL.MAX);
                // Set before the dialog opens, so reads arriving in the meantime are not queued as
                // pickup items.
                isLocating = true;
                locateDialog.show();
            }
        }
    }

    private void restorePickup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.pickup_detail_restore_message)
                .setPositiveButton(getText(R.string.accept), (DialogInterface dialog, int which) -> {
                    // After the restore, the activity finishes and restarts with the same intent,
                    // so onCreate reloads the details and rebuilds the switch, the queue and the
                    // reader thread.
                    pickupManager.restorePickup(pickupId);
                    finish();
                    startActivity(getIntent());
                })
                .setNegativeButton(R.string.cancel, (DialogInterface dialog, int which) -> {
                    dialog.dismiss();
                });

        builder.create();
        builder.show();
    }

    private void finishPickup() {
        // Two checks run in order: every detail must be prepared, then the pickup must still be
        // finishable, and its failure message speaks of an expired order.
        if (!pickupManager.canPickupDetailFinish(pickupId)) {
            showAlertDialogError(R.string.pickup_detail_order_not_completed);
            return;
        }

        if (!pickupManager.canPickupFinish(pickupId)) {
            showAlertDialogError(R.string.pickup_expired_order);
            return;
        }

        final BaseSyncActivity.OnSyncFinishedListener listener = () -> finish();

        // Client id 31 finishes and uploads at once with an empty seller code; other clients must
        // pass the seller-code dialog first. The listener closes the activity after a successful
        // upload.
        if (Application.CLIENT_ID == 31) {
            pickupManager.finishPickup(pickupId);
            uploadPickups(listener,"");
        }
        else {
            showSellerCode(listener);
        }
    }

    /**
     * Finish variant of the seller-code dialog: the pickup is marked finished and uploaded with
     * the entered code only after validation passes.
     */
    private void showSellerCode(BaseSyncActivity.OnSyncFinishedListener listener){
        AlertDialog.Builder sellerCodeDialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();

        View dialogView = null;

        if (Application.CLIENT_ID == 14)
            dialogView = inflater.inflate(R.layout.seller_id_description_for_order, (ViewGroup) findViewById(R.id.main_layout), false);
        else
            dialogView = inflater.inflate(R.layout.seller_code_for_order, (ViewGroup) findViewById(R.id.main_layout), false);

        sellerCodeDialog.setView(dialogView);

        Button finishButton = dialogView.findViewById(R.id.button);
        Button cancelButton = dialogView.findViewById(R.id.cancel);
        final EditText  etSellerCode = dialogView.findViewById(R.id.editText);
        final TextView etValidation = dialogView.findViewById(R.id.textViewValidation);

        etValidation.setVisibility(View.GONE);

        AlertDialog alertDialog = sellerCodeDialog.create();

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etValidation.setVisibility(View.GONE);
                String sellerCode =  etSellerCode.getText().toString();

                if (validateSellerCode(sellerCode)) {
                    pickupManager.finishPickup(pickupId);
                    uploadPickups(listener, sellerCode);
                    alertDialog.dismiss();
                } else {
                    etValidation.setVisibility(View.VISIBLE);
                }
            }

            private boolean validateSellerCode(String sellerCode){
                boolean isValidSellerCode = false;

                if (!sellerCode.isEmpty()) {
                    // For client id 14 the code must first pass isValidRUT, for example "12-4". A
                    // failing RUT shows its own message and never reaches the length check.
                    if(Application.CLIENT_ID == 14 && !isValidRUT(sellerCode)){
                        etValidation.setText(R.string.seller_code_invalid_rut);
                    } else {
                        etValidation.setText(R.string.seller_code_validation);
                        // Accepts codes of up to 10 characters.
                        if(sellerCode.length() < 11 ) {
                            isValidSellerCode = true;
                        }
                    }
                }

                return isValidSellerCode;
            }
        });
        cancelButton.setOnClickListener(view -> alertDialog.dismiss());

        alertDialog.show();
    }

    private boolean isValidRUT(String rut) {
        // Blank input returns false at once.
        if( (rut==null) || (rut.trim().isEmpty()) ) return false;
        else {
            boolean validation = false;
            try {
                // Dots and hyphens are removed and the text upper-cased. The last character
                // becomes the check character and the rest the number, so "1.234-5" becomes 1234
                // with check '5'. A one-character input leaves an empty number part, which
                // isInteger accepts but parseInt rejects. That exception, like a number too large
                // for int, is caught and logged, and the method returns false.
                rut =  rut.replaceAll("[.]","" ).replaceAll("-","" ).trim().toUpperCase();
                char dv = rut.charAt(rut.length() - 1);
                if (isInteger(rut.substring(0, rut.length() - 1))){
                    int rutAux = Integer.parseInt(rut.substring(0, rut.length() - 1));
                    return validarRut(rutAux, dv);
                }
            } catch (Throwable throwable) {
                final Logger logger = Logger.getLogger(getClass().getName());
                logger.severe(throwable.toString());
            }
            return validation;
        }
    }

    /**
     * Walks the digits from the right with weights 9, 8, 7, 6, 5, 4 repeating, keeping a running
     * sum mod 11 that starts at 1. A final 0 maps to 'K', and 1 to 10 map to '0' to '9' through s
     * + 47. For 12: digit 2 gives (1+2*9)%11 = 8, digit 1 gives (8+1*8)%11 = 5, and 5+47 is '4',
     * so "12-4" is valid.
     */
    private boolean validarRut(int rut, char dv) {
        int m = 0, s = 1;
        for (; rut != 0; rut /= 10) {
            s = (s + rut % 10 * (9 - m++ % 6)) % 11;
        }
        char result = (s != 0 ? (char) (s + 47) : 'K');
        // Upper-casing lets a lowercase 'k' match 'K'.
        char dvCharacterUpper = Character.toUpperCase(dv);
        return (dvCharacterUpper == result);
    }

    /**
     * Returns true when every character is a digit by Character.isDigit, and also for an empty
     * string, since the loop never runs.
     */
    public boolean isInteger(String cadena) {
        boolean isInt = true;
        for (int i = 0; i < cadena.length(); i++) {
            if (!Character.isDigit(cadena.charAt(i))) {
                isInt = false;
            }
        }
        return isInt;
    }

    private void syncUploadPickup() {
        // Yes uploads with a null seller code and closes the activity once the upload succeeds; No
        // closes the activity at once without uploading.
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_question_confirm)
                .setTitle(getString(R.string.sync_title))
                .setMessage(R.string.sync_pickups_confirm)
                .setPositiveButton(R.string.yes, (DialogInterface dialog, int which) -> {
                    uploadPickups(() -> finish(), null);
                })
                .setNegativeButton(R.string.no, (DialogInterface dialog, int which) -> {
                    finish();
                })
                .show();
    }

    /**
     * Two-step download through the inherited downloadManager: package info first, then
     * downloadPickUpPackageData only on success. An error at either step dismisses the progress
     * and shows the message.
     */
    private void performPickUpSyncInfo(final BaseSyncActivity.OnSyncFinishedListener listener) {
        ProgressHelper.show(this, true, R.string.sync_preparing_download, 0);
        downloadManager.downloadInfo(new DownloadManager.OnSyncListener() {
            @Override
            public void onSyncOk() {
                downloadPickUpPackageData(listener);
            }

            @Override
            public void onSyncError(String message) {
                ProgressHelper.dismiss();
                showAlertDialogError(message);
            }
        }, DownloadManager.DOWNLOADING_STORE_PICKUP_PACKAGES);
    }

    private void downloadPickUpPackageData(final BaseSyncActivity.OnSyncFinishedListener listener) {
        downloadManager.downloadPickUpForStore(new DownloadManager.OnSyncListenerWithProgress() {
            @Override
            public void onSyncOk() {
                ProgressHelper.dismiss();
                runOnUiThread(listener::OnSyncFinished);
            }

            @Override
            public void onSyncError(String message) {
                ProgressHelper.dismiss();
                showAlertDialogError(message);
            }

            @Override
            public void onSyncProgressMax(int progressMax, int tableNumber) {
                ProgressHelper.dismiss();
                // Each table restarts a determinate progress bar sized to progressMax: table 1
                // shows the loading-from-store text, any other table the saving text.
                ProgressHelper.show(PickupDetailActivity.this, false, tableNumber == 1 ? R.string.sync_loading_from_store : R.string.sync_saving, progressMax);
            }

            @Override
            public void onSyncProgress(int progress) {
                ProgressHelper.setProgress(progress);
            }
        });
    }

    @Override
    protected void uploadPickups(final BaseSyncActivity.OnSyncFinishedListener listener, String sellerCode) {
        // Progress is indeterminate while connecting, determinate once the count is known, and
        // indeterminate again while finishing. An error equal to the generic upload error string
        // gets a snackbar and leaves the user on this screen; any other message gets a dialog that
        // navigates back.
        ProgressHelper.show(this, true, R.string.sync_connecting, 0);
        uploadManager.uploadPickups(new UploadManager.OnSyncListener() {
            @Override
            public void onSyncOk() {
                ProgressHelper.dismiss();
                // Posted to the main thread because the listeners used in this class close the
                // activity.
                runOnUiThread(listener::OnSyncFinished);
            }

            @Override
            public void onSyncError(String message) {
                ProgressHelper.dismiss();
                if (message.equals(getString(R.string.error_uploading_data))){
                    Snackbar.make(findViewById(R.id.main_layout), message,Snackbar.LENGTH_LONG).show();
                } else {
                    showUnavailableOrdersMessage(message);
                }
            }

            @Override
            public void onSyncProgressMax(int progressMax) {
                ProgressHelper.dismiss();
                ProgressHelper.show(PickupDetailActivity.this, false, R.string.sync_picking_uploading, progressMax);
            }

            @Override
            public void onSyncProgress(int progress) {
                ProgressHelper.setProgress(progress);
            }

            @Override
            public void onFinishing() {
                ProgressHelper.dismiss();
                ProgressHelper.show(PickupDetailActivity.this, true, R.string.sync_upload_finishing, 0);
            }
        },sellerCode);
    }

    private void showUnavailableOrdersMessage(String message) {
        // Strips the marker prefix, so "CustomError-Order closed" is shown as "Order closed"; OK
        // then acts like a back press.
        message = message.replace("CustomError-", "");
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_alert_confirm)
                .setTitle(getString(R.string.sync_error_title))
                .setMessage(message)
                .setPositiveButton(R.string.ok, (DialogInterface dialog, int which) -> {
                    getOnBackPressedDispatcher().onBackPressed();
                })
                .show();
    }

    private boolean hasEpcInTxt(String epc){
        // Duplicate check against EPCs seen since the last trigger release, under the same lock as
        // saveEPCsTrigger and clearEpcs.
        boolean isIncludedEPC = false;
        synchronized(this){
            isIncludedEPC = this.epcReadByTrigger.contains(epc);
        }
        return isIncludedEPC;
    }

    private void clearEpcs(){
        synchronized (this) {
            this.epcReadByTrigger.clear();
        }
    }

    private void saveEPCsTrigger(String epc){
        synchronized(this){
            this.epcReadByTrigger.add(epc);
        }
    }

    private void createThreadToSaveReadEpcsInDatabase(){
        // Polls every 500 ms and handles at most one EPC per pass, so a burst of 10 new tags takes
        // about 5 seconds to clear. The loop ends within one sleep after the activity is marked
        // destroyed; an interrupt prints the trace and ends the thread.
        Thread thread = new Thread(() -> {
            try {
                while (!isActivityDestroyed) {
                    Thread.sleep(500);
                    saveNextEpcToProcess();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });
        thread.start();
    }

    public void saveNextEpcToProcess(){
        // Takes the oldest EPC under the list lock and processes it after releasing the lock, so
        // onEpcListened can keep queueing while the manager works.
        String epcToProcess = null;
        synchronized(listOfEPCsToSaveLater){
            if (this.listOfEPCsToSaveLater.isEmpty() == false){
                epcToProcess = this.listOfEPCsToSaveLater.remove(0);
            }
        }

        if (epcToProcess != null){
            this.processEpc(epcToProcess);
        }

    }
}
