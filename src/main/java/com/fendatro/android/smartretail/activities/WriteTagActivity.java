/*
 * Drives a screen that encodes an RFID tag for a product in two stages, switched by productFound.
 * First the product is pinned down, either from a scanned or typed barcode (completeFields) or by
 * picking a product model, color and size by hand, and is then confirmed by searchProduct. After
 * that, each barcode is taken as a six-digit hex serial number: searchSerial derives the target
 * and new EPCs and switches the reader to RFID, a 600 ms timer shows whether exactly one target
 * tag is in range, and the trigger starts the write. Success comes from the write result or else
 * from a verification read, and is then reported to the server. Products with several components
 * repeat the serial-and-write loop once per component before rollback resets the screen.
 */
package com.fendatro.android.smartretail.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.ProductInfo;
import com.fendatro.android.smartretail.core.Tenant;
import com.fendatro.android.smartretail.entities.Color;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.entities.ProductModel;
import com.fendatro.android.smartretail.entities.Size;
import com.fendatro.android.smartretail.enumerators.COMPONENT;
import com.fendatro.android.smartretail.enumerators.POWER_LEVEL;
import com.fendatro.android.smartretail.enumerators.RFID_SESSION;
import com.fendatro.android.smartretail.enumerators.TAG_ACCESS_OPERATION;
import com.fendatro.android.smartretail.enumerators.TAG_ACCESS_OPERATION_RESULT;
import com.fendatro.android.smartretail.helpers.DialogsHelper;
import com.fendatro.android.smartretail.helpers.ProgressHelper;
import com.fendatro.android.smartretail.helpers.SnackBarHelper;
import com.fendatro.android.smartretail.interfaces.AccessTagListener;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;
import com.fendatro.android.smartretail.interfaces.BarcodeListener;
import com.fendatro.android.smartretail.interfaces.EpcListener;
import com.fendatro.android.smartretail.interfaces.TriggerListener;
import com.fendatro.android.smartretail.managers.WriteTagManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Reader events arrive through the implemented listener interfaces, and the boolean fields below
 * decide which of them act at a given moment.
 */
public class WriteTagActivity extends BaseReceiverActivity implements EpcListener, AccessTagListener, BarcodeListener, TriggerListener, BackActionHandler {

    /**
     * Serves the data lookups and also holds the field-of-view set of target tags and the
     * generated target and write EPCs that several methods here share.
     */
    private WriteTagManager writeTagManager;
    private AutoCompleteTextView productModelAutoComplete;
    /**
     * Models sharing the chosen code; process passes all of their ids to the color and size
     * lookups.
     */
    private List<ProductModel> productModelList;
    private Spinner colorSpinner;
    private Spinner sizeSpinner;
    private TextView colorLabel;
    private TextView sizeLabel;
    private TextView serialNumberLabel;
    private TextView serialNumberTextView;
    /**
     * True only from searchSerial switching the reader to RFID until the trigger starts a write or
     * a reset runs; onTriggerPressed ignores the trigger otherwise.
     */
    private boolean usingRFID;

    /**
     * Routes barcodes: false means the barcode identifies a product, true means it is a serial
     * number. It also makes the back key roll back instead of leaving.
     */
    private boolean productFound;

    private Product product;
    /**
     * Set only for tenants without unique products, and kept nonzero only when the product is not
     * unique; a value above 0 overrides the model/color/size lookup in searchProduct.
     */
    private long selectedProductId;
    private long selectedProductModelId;
    /**
     * An id of 0 in any of these selection fields means nothing is chosen yet.
     */
    private long selectedColorId;
    private long selectedSizeId;
    /**
     * Static but filled in onCreate from resources; it labels the placeholder row of both
     * spinners.
     */
    private static String SELECT_MESSAGE;
    private Button confirmProductButton;

    private Button writeTagButton;
    /**
     * TID read from the field-of-view tag; "-" is substituted if it is still empty when the write
     * is reported, and it is cleared once the report finishes.
     */
    private String tagTID;


    /**
     * Components still to be written for the confirmed product; the head is the current one and
     * writeNextTag drops it after each successful write.
     */
    private List<COMPONENT> components;
    private Button writeComponentButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_tag);

        // Assigned before the background thread below is started, so the spinner placeholders can
        // use it.
        SELECT_MESSAGE = getString(R.string.select_combo);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        writeTagManager = new WriteTagManager(this);

        productModelAutoComplete = findViewById(R.id.write_tag_code_product_model);
        colorSpinner = findViewById(R.id.color_spinner);
        sizeSpinner = findViewById(R.id.size_spinner);
        colorLabel = findViewById(R.id.color_label);
        sizeLabel = findViewById(R.id.size_label);
        // Color, size, confirm, serial and component controls stay hidden until a product model is
        // chosen.
        colorLabel.setVisibility(View.GONE);
        colorSpinner.setVisibility(View.GONE);
        sizeLabel.setVisibility(View.GONE);
        sizeSpinner.setVisibility(View.GONE);
        confirmProductButton = findViewById(R.id.btn_click_to_confirm_product);
        confirmProductButton.setOnClickListener(view -> searchProduct());
        confirmProductButton.setVisibility(View.GONE);

        serialNumberLabel = findViewById(R.id.serial_number_label);
        serialNumberTextView = findViewById(R.id.write_tag_serial_number);
        serialNumberLabel.setVisibility(View.GONE);
        serialNumberTextView.setVisibility(View.GONE);

        writeTagButton = findViewById(R.id.write_tag_button);
        // The button's text reports the current stage; no click listener is set here, and the
        // write is started by the trigger instead.
        writeTagButton.setText(R.string.button_read_barcode);

        writeComponentButton = findViewById(R.id.btn_write_component);
        writeComponentButton.setVisibility(View.GONE);

        // Product models are loaded off the UI thread; configureProductModelTextView posts the
        // adapter back.
        new Thread(this::configureProductModelTextView).start();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume puts the device into barcode mode so scans reach onBarcodeListened.
        if (Application.DEVICE_HANDLER.isDeviceInValidState()) {
            Application.DEVICE_HANDLER.stopRfid();
            Application.DEVICE_HANDLER.useBarcode();
            usingRFID = false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_write_tag_barcode, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_barcode) {
            DialogsHelper.getManualBarcodeDialog(this, this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // In the middle of a write flow, back returns to product selection rather than closing the
        // screen.
        if (productFound) {
            rollback();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBarcodeListened(String barcode, int type) {
        // Empty scans are ignored in both stages.
        if (barcode == null || barcode.isEmpty()) {
            return;
        }
        if (productFound) {
            // searchSerial changes views directly, so it is posted; completeFields posts its own
            // work.
            runOnUiThread(() -> searchSerial(barcode));
        } else {
            completeFields(barcode);
        }
    }

    @Override
    public void onTriggerPressed() {
        // The trigger counts only after a serial number was accepted and the reader is in RFID
        // mode.
        if(!usingRFID || !productFound){
            return;
        }
        // A null result, meaning no target tag to hand, leaves the trigger without effect.
        String tag = writeTagManager.getFieldOfViewTag();
        if(tag != null){
            // Cleared before writing so further trigger presses during the write are ignored.
            usingRFID = false;
            writeTag(tag);
        }
    }

    @Override
    public void onTriggerReleased() {

    }

    /**
     * Returns to the product-selection stage. stopTagTimer ends the 600 ms loop, and all selection
     * ids go back to 0 so a later barcode starts clean.
     */
    private void rollback() {
        stopTagTimer();
        colorSpinner.setSelection(0);
        sizeSpinner.setSelection(0);

        productModelAutoComplete.setText("");
        serialNumberTextView.setText("");

        writeTagButton.setText(R.string.button_read_barcode);

        productModelAutoComplete.setEnabled(true);
        colorSpinner.setEnabled(true);
        sizeSpinner.setEnabled(true);
        colorLabel.setVisibility(View.GONE);
        colorSpinner.setVisibility(View.GONE);
        sizeLabel.setVisibility(View.GONE);
        sizeSpinner.setVisibility(View.GONE);
        serialNumberLabel.setVisibility(View.GONE);
        serialNumberTextView.setVisibility(View.GONE);
        writeComponentButton.setVisibility(View.GONE);

        productFound = false;
        selectedProductId = 0;
        selectedProductModelId = 0;
        selectedColorId = 0;
        selectedSizeId = 0;

        // The reader is stopped only when RFID is running; barcode mode is set either way.
        if(Application.IS_RFID_STARTED){
            Application.DEVICE_HANDLER.stopRfid();
        }
        Application.DEVICE_HANDLER.useBarcode();
        usingRFID = false;
    }

    private void configureProductModelTextView() {
        // getProductModels runs on the background thread; only setAdapter is posted to the UI
        // thread.
        ArrayAdapter<ProductModel> adapter = new ArrayAdapter<>(
                this, android.R.layout.simple_dropdown_item_1line, writeTagManager.getProductModels());
        runOnUiThread(() -> productModelAutoComplete.setAdapter(adapter));

        // Picking a model clears color and size so the spinners do not restore an earlier choice,
        // then loads every model with the same code to build their options.
        productModelAutoComplete.setOnItemClickListener((adapterView, view, i, l) -> {
            ProductModel item = (ProductModel) adapterView.getItemAtPosition(i);
            selectedProductModelId = item.getId();
            selectedColorId = 0;
            selectedSizeId = 0;
            String code = item.getCode();
            productModelList = writeTagManager.getProductModels(code);
            if (productModelList == null || productModelList.size() == 0) {
                return;
            }
            process();
        });
    }

    /**
     * Fills the color spinner with the colors found for the given model ids, behind a placeholder
     * row. An empty or null result leaves the spinner as it was.
     */
    private void configureColorSpinner(ArrayList<Long> ids) {
        List<Color> colors = writeTagManager.getColorsFromProductModel(ids);
        if (colors == null || colors.size() == 0) {
            return;
        }

        // Placeholder row, marked by its empty code and put first so the spinner opens on the
        // prompt.
        Color color = new Color();
        color.setDescription(SELECT_MESSAGE);
        color.setCode("");
        colors.add(0, color);

        ArrayAdapter<Color> colorArrayAdapter = new ArrayAdapter<Color>(this, R.layout.custom_spinner_layout, colors) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                Color item = getItem(position);
                if (item != null) {
                    view.setText(item.toString());
                }
                return view;
            }
        };
        colorArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        colorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A color id of 0 hides the confirm button; any other id reveals the size row.
                selectedColorId = ((Color) parent.getItemAtPosition(position)).getId();
                if (selectedColorId == 0) {
                    setConfirmProductButtonDisable();
                } else {
                    // On a color change, the current size is kept only if it is a real size. In
                    // that case confirm can be shown at once, without touching the size spinner
                    // again.
                    selectedSizeId = 0;
                    Size selectedSize = ((Size) sizeSpinner.getSelectedItem());
                    // The placeholder size has an empty code
                    if (selectedSize != null && !selectedSize.getCode().isEmpty()) {
                        selectedSizeId = selectedSize.getId();
                        setReadSerialButtonEnable();
                    }
                    sizeLabel.setVisibility(View.VISIBLE);
                    sizeSpinner.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        colorSpinner.setAdapter(colorArrayAdapter);
        // Restores a color preselected from a barcode: with selectedColorId 7, the spinner moves
        // to the index of the color whose id is 7, which is at least 1 because the placeholder
        // sits at 0.
        if (selectedColorId != 0) {
            for (Color itemColor : colors) {
                if (itemColor.getId() == selectedColorId)
                    colorSpinner.setSelection(colors.indexOf(itemColor));
            }
        }
    }

    /**
     * Same scheme as configureColorSpinner, for sizes: a placeholder first, a size id of 0 hiding
     * confirm, and a preselected size restored by id.
     */
    private void configureSizeSpinner(ArrayList<Long> ids) {
        List<Size> sizes = writeTagManager.getSizesFromProductModel(ids);
        if (sizes == null || sizes.size() == 0) {
            return;
        }

        Size size = new Size();
        size.setDescription(SELECT_MESSAGE);
        size.setCode("");
        sizes.add(0, size);

        ArrayAdapter<Size> sizeArrayAdapter = new ArrayAdapter<Size>(this, R.layout.custom_spinner_layout, sizes) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                Size item = getItem(position);
                if (item != null) {
                    view.setText(item.toString());
                }
                return view;
            }
        };
        sizeArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A size with id 0 hides confirm; any other size shows it.
                selectedSizeId = ((Size) parent.getItemAtPosition(position)).getId();
                if (selectedSizeId == 0) {
                    setConfirmProductButtonDisable();
                } else {
                    setReadSerialButtonEnable();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        sizeSpinner.setAdapter(sizeArrayAdapter);

        // Restores a size preselected from a barcode by matching its id.
        if (selectedSizeId != 0) {
            for (Size itemSize : sizes) {
                if (itemSize.getId() == selectedSizeId)
                    sizeSpinner.setSelection(sizes.indexOf(itemSize));
            }
        }
    }

    /**
     * Collects the ids of every model in productModelList and fills both spinners from them. An
     * exception is only printed, so colors may be filled even if sizes fail.
     */
    private void process() {
        ArrayList<Long> ids = new ArrayList<>();
        for (ProductModel productModel : productModelList) {
            ids.add(productModel.getId());
        }
        colorLabel.setVisibility(View.VISIBLE);
        colorSpinner.setVisibility(View.VISIBLE);
        try {
            configureColorSpinner(ids);
            configureSizeSpinner(ids);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setConfirmProductButtonDisable() {
        confirmProductButton.setVisibility(View.GONE);
    }

    private void setReadSerialButtonEnable() {
        confirmProductButton.setVisibility(View.VISIBLE);
    }

    /**
     * Resolves a scanned or typed barcode into a model, color and size preselection. Any lookup
     * that finds nothing shows an error naming the barcode and stops.
     */
    private void completeFields(String barcode) {
        runOnUiThread(() -> {
            // Tenants without unique products need the barcode to map to product info first.
            if (!Tenant.hasUniqueProducts()) {
                ProductInfo productInfo = Application.BARCODE_INFO.getProductInfo(barcode);
                if (productInfo == null) {
                    showAlertDialogError(getString(R.string.product_doesnt_exist) + " " + barcode);
                    return;
                }
                selectedProductId = productInfo.getId();

                // is for load or not the variants cascade
                if (writeTagManager.isProductUnique(selectedProductId)) {
                    // A unique product unlocks the controls and clears the product id, so
                    // searchProduct falls back to model, color and size.
                    unlockSelectionControls();
                    selectedProductId = 0;
                } else {
                    lockSelectionControls();
                }
            }

            // The barcode must yield a product model code, and that code must match at least one
            // model.
            String productModelCode = Application.BARCODE_INFO.getProductModelCode(barcode);
            if (productModelCode == null || productModelCode.isEmpty()) {
                showAlertDialogError(getString(R.string.product_doesnt_exist) + " " + barcode);
                return;
            }

            productModelList = writeTagManager.getProductModels(productModelCode);
            if (productModelList == null || productModelList.size() == 0) {
                showAlertDialogError(getString(R.string.product_doesnt_exist) + " " + barcode);
                return;
            }

            // Preselects model, color and size; process then restores the two spinners to these
            // ids.
            ProductInfo productInfo = Application.BARCODE_INFO.getProductInfo(barcode);
            selectedProductModelId = productInfo.getProductModelId();
            selectedColorId = productInfo.getColorId();
            selectedSizeId = productInfo.getSizeId();

            ProductModel productModel = writeTagManager.getProductModel(selectedProductModelId);
            productModelAutoComplete.setText(productModel.toString());

            productModelAutoComplete.dismissDropDown();
            process();
            // The confirm button is shown straight away, since the barcode already named a full
            // variant.
            setReadSerialButtonEnable();
        });
    }

    /**
     * Looks up the product for the current selection and, if it is found, locks the selection and
     * moves to the serial-number stage.
     */
    private void searchProduct() {
        runOnUiThread(() -> {
            product = writeTagManager.getProduct(selectedProductModelId, selectedColorId, selectedSizeId);

            if (!Tenant.hasUniqueProducts()) {
                // A product id kept by completeFields takes precedence over the model/color/size
                // result.
                if (selectedProductId > 0) {
                    product = writeTagManager.getProduct(selectedProductId);
                }
            }

            Application.DEVICE_HANDLER.useBarcode();

            if (product == null) {
                showAlertDialogError(R.string.picking_detail_product_productmodel_not_found);
                setConfirmProductButtonDisable();
                return;
            }

            productModelAutoComplete.setEnabled(false);
            colorSpinner.setEnabled(false);
            sizeSpinner.setEnabled(false);
            setConfirmProductButtonDisable();
            writeTagButton.setText(R.string.trigger_to_read_serial_number);

            // Components are loaded before productFound turns true, so the first serial scan
            // already has components.get(0).
            validateComponents(product.getProductModelId());
            productFound = true;
        });
    }

    private void validateComponents(long productModelId) {

        components = writeTagManager.getComponentsForProductModel(productModelId);
        // With more than one component, a non-cancelable notice says that every component must be
        // written before continuing.
        if (components.size() > 1) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setCancelable(false);
            alertBuilder.setTitle(R.string.app_name);
            alertBuilder.setMessage("El producto seleccionado tiene múltiples componentes. Debe grabar todos los componentes para continuar.");
            alertBuilder.setPositiveButton(R.string.accept, (dialog, which) -> dialog.dismiss());

            AlertDialog alertDialog = alertBuilder.create();
            alertDialog.show();
        }
        updateComponentButton();
    }

    /**
     * Labels the component button from the component_array resource, indexed by the head
     * component's value; for an SKU component the button is hidden.
     */
    private void updateComponentButton(){
        if(components.get(0) != COMPONENT.SKU) {
            String[] nameArray = getResources().getStringArray(R.array.component_array);
            writeComponentButton.setText(nameArray[components.get(0).getValue()]);
            writeComponentButton.setVisibility(View.VISIBLE);
        }else{
            writeComponentButton.setVisibility(View.GONE);
        }
        serialNumberLabel.setVisibility(View.GONE);
        serialNumberTextView.setVisibility(View.GONE);
    }

    /**
     * Accepts only six hex digits: "00FA3C" passes, "00FA3" fails the length check and "00FZ3C"
     * fails parsing. A rejected serial shows an error and rolls back to product selection.
     */
    private void searchSerial(String serialNumber) {
        if(!isHexa(serialNumber) || serialNumber.length() != 6){
            showAlertDialogError("NUMERO DE SERIE INCORRECTO: "+serialNumber);
            productFound = true;
            rollback();
            return;
        }
        // Both EPCs are derived before the reader starts, so onEpcListened can compare against the
        // target.
        generateTargetTag(serialNumber);
        generateTagToWrite(serialNumber);

        writeComponentButton.setVisibility(View.GONE);
        serialNumberLabel.setVisibility(View.VISIBLE);
        serialNumberTextView.setVisibility(View.VISIBLE);
        serialNumberTextView.setText(serialNumber);

        writeTagButton.setEnabled(true);

        // Cleared so that only tags read after this point count as being in range.
        writeTagManager.clearFieldOfView();

        Application.DEVICE_HANDLER.useRfid();
        Application.DEVICE_HANDLER.removeFilters();
        Application.DEVICE_HANDLER.setSession(RFID_SESSION.SESSION_S0);
        // Reads at the configured reading-during-writing power, in session S0, with filters
        // removed.
        Application.DEVICE_HANDLER.setPower(Application.CONFIG_INFO.POWER_CONFIG.getPowerForReadingInWriting());
        Application.USE_FILTER = false;
        Application.DEVICE_HANDLER.startRfid();
        usingRFID = true;
        // Must be true before startTagTimer, which returns at once otherwise.
        readingTag = true;
        startTagTimer();
    }

    /**
     * Integer.parseInt with radix 16 throws NumberFormatException on any non-hex character, which
     * becomes false.
     */
    private boolean isHexa(String serialNumber){
        try {
            Integer.parseInt(serialNumber, 16);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public void generateTargetTag(String serialNumber) {
        // EPC that the tag to overwrite is expected to carry for this serial.
        String epc = Application.EPC_INFO.getWriteTargetEpc(serialNumber);
        writeTagManager.setGeneratedEPCTarget(epc);
    }

    public void generateTagToWrite(String serialNumber) {
        // New EPC built from the product, the serial and the head component.
        String epcWrite = Application.EPC_INFO.getEpcToWrite(product, serialNumber, components.get(0));
        writeTagManager.setGeneratedEPCToWrite(epcWrite);
    }

    /**
     * Drives the write-check polling; tagWritten is set by onAccessTagListened or onEpcListened,
     * and tagWrittenReading marks the verification-read phase.
     */
    private Handler checkTagWritedHandler = new Handler();
    private boolean tagWritten;
    private boolean tagWrittenReading;
    private boolean readingTag;

    /**
     * Three cases by phase: ignore everything once verification succeeded, accept the new EPC as
     * proof during verification, and otherwise collect only the target EPC into the field of view.
     */
    @Override
    public void onEpcListened(String tag, String tid) {
        if(tagWrittenReading && tagWritten){
            return;
        }
        if(tagWrittenReading && tag.equals(writeTagManager.getGeneratedEPCToWrite())){
            tagWritten = true;
            // The reader stops as soon as the new EPC is seen, ending verification early.
            Application.DEVICE_HANDLER.stopRfid();
            return;
        }
        if(tag.equals(writeTagManager.getGeneratedEPCTarget())){
            writeTagManager.addTagToFieldOfView(tag);
        }
    }

    private void unlockSelectionControls(){
        productModelAutoComplete.setEnabled(true);
        productModelAutoComplete.setClickable(true);
        colorSpinner.setEnabled(true);
        colorSpinner.setClickable(true);
        sizeSpinner.setEnabled(true);
        sizeSpinner.setClickable(true);
    }

    private void lockSelectionControls(){
        productModelAutoComplete.setEnabled(false);
        productModelAutoComplete.setClickable(false);
        colorSpinner.setEnabled(false);
        colorSpinner.setClickable(false);
        sizeSpinner.setEnabled(false);
        sizeSpinner.setClickable(false);
    }

    /**
     * Every 600 ms while readingTag holds, this reflects the number of target tags seen in the
     * last window: exactly 1 shows the write prompt, while 0 or 2 shows "put tag near". The set is
     * then cleared and the loop re-posts itself.
     */
    private void startTagTimer(){
        if(!readingTag){
            return;
        }
        new Handler().postDelayed(() -> {
            // stopTagTimer may have run while this callback was pending (a write started): the
            // button and the field of view are then left alone, and the loop ends.
            if(!readingTag){
                return;
            }
            int count = writeTagManager.getFieldOfViewQty();
            if(count == 1){
                writeTagButton.setBackgroundColor(getResources().getColor(R.color.colorEnabled));
                writeTagButton.setText(R.string.write_tag_write_button);
            }else{
                writeTagButton.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
                writeTagButton.setText(getString(R.string.write_tag_write_button_put_tag_near));
            }
            writeTagManager.clearFieldOfView();

            startTagTimer();
        },600);
    }

    private void stopTagTimer(){
        readingTag = false;
    }

    private void writeTag(String tag) {
        // The tag timer is stopped first so it cannot rewrite the button during the write.
        stopTagTimer();
        // Read now, before the UI work is posted, so the write uses the EPC from this moment.
        String epcToWrite = writeTagManager.getGeneratedEPCToWrite();
        Application.DEVICE_HANDLER.stopRfid();
        Application.DEVICE_HANDLER.setPower(Application.CONFIG_INFO.POWER_CONFIG.getPowerForWriting());

        runOnUiThread(() -> {
            writeTagButton.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
            writeTagButton.setText(R.string.button_read_barcode);
            writeTagButton.setEnabled(false);
            // Polling starts before the write is issued 200 ms later, so the first check falls
            // about 1.8 s after the write command.
            startCheckTagWrittenTimer(0);

            ProgressHelper.show(this, true, R.string.write_tag_waiting, 0);
            new Handler().postDelayed(() -> Application.DEVICE_HANDLER.write(tag, null, epcToWrite, true, true), 200);
        });
    }

    /**
     * Polls every 2000 ms while writing, or every 1000 ms during verification, and gives up at
     * count 5. That is six checks, about 12 s for a write or 6 s for verification.
     */
    private void startCheckTagWrittenTimer(int count) {
        Runnable checkTagWrittenMethod = () -> {
            if (tagWritten || count >= 5) {

                ProgressHelper.dismiss();
                if (tagWritten) {
                    SnackBarHelper.getSnackbar(
                            findViewById(R.id.main_layout),
                            getString(R.string.write_tag_success_write),
                            0,
                            R.color.colorSuccess,
                            R.color.white).show();
                    ProgressHelper.show(this, true, R.string.write_tag_notification_message, 0);
                    tagWritten = false;
                    tagWrittenReading = false;
                    // An empty or null TID is reported as "-".
                    tagTID = tagTID != null && !tagTID.isEmpty() ? tagTID : "-";
                    // The report runs asynchronously; rollback or writeNextTag below go ahead
                    // without waiting for it.
                    setTagWritten(writeTagManager.getGeneratedEPCToWrite(),tagTID, product.getId());

                    // With the last component written, the screen resets; otherwise the next
                    // component is prepared.
                    if(components.size() == 1){
                        rollback();
                    }else{
                        writeNextTag();
                    }
                } else {
                    // A write that was not confirmed gets one verification read; if that also
                    // fails, an error is shown and the same component can be tried again.
                    if(!tagWrittenReading){
                        startReadTagWritten();
                    }else{
                        tagWrittenReading = false;
                        showAlertDialogError(R.string.write_tag_cannot_write);
                        resetToWriteTag();
                    }
                }
            } else {
                startCheckTagWrittenTimer(count + 1);
            }
        };

        // Chosen when the check is scheduled, so startReadTagWritten sets tagWrittenReading before
        // calling this to get the 1000 ms pace.
        int timeoutReach = tagWrittenReading ? 1000 : 2000;
        checkTagWritedHandler.postDelayed(checkTagWrittenMethod, timeoutReach);
    }

    /**
     * Restarts the reader at maximum power with no filter, so onEpcListened can spot the new EPC
     * on any tag in range.
     */
    private void startReadTagWritten(){
        Application.DEVICE_HANDLER.stopRfid();
        Application.DEVICE_HANDLER.removeFilters();
        Application.DEVICE_HANDLER.setSession(RFID_SESSION.SESSION_S0);
        Application.DEVICE_HANDLER.setPower(POWER_LEVEL.MAX);
        Application.USE_FILTER = false;
        Application.DEVICE_HANDLER.startRfid();
        writeTagButton.setBackgroundColor(getResources().getColor(R.color.colorOrange));
        writeTagButton.setText(R.string.button_validating_tag_written);
        tagWrittenReading = true;
        startCheckTagWrittenTimer(0);
    }

    /**
     * Goes back to waiting for a serial barcode for the head component; productFound stays true,
     * so the next scan is treated as a serial.
     */
    private void resetToWriteTag(){
        updateComponentButton();
        writeTagButton.setText(R.string.trigger_to_read_serial_number);
        if(Application.IS_RFID_STARTED){
            Application.DEVICE_HANDLER.stopRfid();
        }
        Application.DEVICE_HANDLER.useBarcode();
        usingRFID = false;
    }

    /**
     * Drops the component just written; the button then shows the next one.
     */
    private void writeNextTag(){
        components.remove(0);
        resetToWriteTag();
    }

    /**
     * A successful WRITE marks the tag as written. A TID read is kept only when it belongs to the
     * field-of-view tag, compared without regard to case.
     */
    @Override
    public void onAccessTagListened(String readTag, String readTagTID, TAG_ACCESS_OPERATION operation, TAG_ACCESS_OPERATION_RESULT result) {
        if (operation == TAG_ACCESS_OPERATION.WRITE && result == TAG_ACCESS_OPERATION_RESULT.OK) {
            tagWritten = true;
        }
        if (readTag.equalsIgnoreCase(writeTagManager.getFieldOfViewTag()) &&
                operation == TAG_ACCESS_OPERATION.READ_TID && result == TAG_ACCESS_OPERATION_RESULT.OK) {
            tagTID = readTagTID;
        }
    }

    /**
     * Reports the written tag to the server and stores it locally, with a flag telling whether the
     * server accepted it.
     */
    private void setTagWritten(final String epc, final String tid, final long idProduct) {

        writeTagManager.setTagWritten(epc, tid, idProduct, new WriteTagManager.OnSyncListener() {
            @Override
            public void onSyncOk() {
                // A sync that completes but whose response is not accepted is handled as an error.
                if (writeTagManager.getResponseSetTagWritten()) {
                    writeTagManager.saveWrittenTag(epc, tid, idProduct, true);
                } else {
                    onSyncError("");
                    return;
                }

                // Cleared only if no newer EPC was generated in the meantime.
                if (epc.equals(writeTagManager.getGeneratedEPCToWrite())) {
                    writeTagManager.setGeneratedEPCToWrite("");
                }
                tagTID = "";
                runOnUiThread(() -> ProgressHelper.dismiss());
            }

            @Override
            public void onSyncError(String error) {
                // The tag is still saved locally, flagged as not synced, before the retry dialog
                // appears.
                writeTagManager.saveWrittenTag(epc, tid, idProduct, false);
                tagWritten = false;
                tagTID = "";
                runOnUiThread(() -> {
                    ProgressHelper.dismiss();
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(WriteTagActivity.this);
                    alertBuilder.setCancelable(false);
                    alertBuilder.setTitle(R.string.app_name);
                    alertBuilder.setMessage(R.string.write_tag_notification_error_message);
                    alertBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
                    alertBuilder.setPositiveButton(R.string.retry, (dialog, which) -> {
                        dialog.dismiss();
                        // Retry repeats the same report with the same EPC, TID and product id.
                        setTagWritten(epc, tid, idProduct);
                    });
                    AlertDialog alertDialog = alertBuilder.create();
                    alertDialog.show();
                });
            }
        });
    }
}
