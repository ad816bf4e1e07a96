/*
 * Lets the user pick a product, either by typing a model code and choosing a color and size or by
 * scanning a barcode, and then writes a newly generated EPC to a nearby RFID tag. The search
 * button runs searchProduct without the barcode flag; that asks WriteTagManager to generate an EPC
 * and then switches the shared Application.DEVICE_HANDLER from barcode to RFID reading. A
 * self-repeating 150 ms timer counts the tags seen in that window. A trigger press writes the EPC
 * to the tag in the field of view. A 1 s polling timer then waits for the write result flag set by
 * onAccessTagListened, reports success to the manager, and rollback returns the device and form to
 * barcode mode.
 */
package com.fendatro.android.smartretail.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.entities.Color;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.entities.ProductModel;
import com.fendatro.android.smartretail.entities.Size;
import com.fendatro.android.smartretail.enumerators.RFID_SESSION;
import com.fendatro.android.smartretail.enumerators.TAG_ACCESS_OPERATION;
import com.fendatro.android.smartretail.enumerators.TAG_ACCESS_OPERATION_RESULT;
import com.fendatro.android.smartretail.helpers.ProgressHelper;
import com.fendatro.android.smartretail.interfaces.AccessTagListener;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;
import com.fendatro.android.smartretail.interfaces.BarcodeListener;
import com.fendatro.android.smartretail.interfaces.EpcListener;
import com.fendatro.android.smartretail.interfaces.TriggerListener;
import com.fendatro.android.smartretail.managers.WriteTagManager;

import java.util.ArrayList;
import java.util.List;

public class WriteForExhibitionActivity extends BaseReceiverActivity implements EpcListener, AccessTagListener, BarcodeListener, TriggerListener, BackActionHandler {

    /**
     * Static copy of the localized placeholder text. It is filled in onCreate before any spinner
     * is built, because it is both the code of the dummy first spinner item and the value the
     * listeners compare against to detect "nothing chosen".
     */
    private static String SELECT_MESSAGE;
    /**
     * True from EPC generation until rollback or writeTag. It keeps startTagTimer looping and
     * makes the back button cancel the operation instead of closing the screen.
     */
    private boolean readingTag;

    private WriteTagManager writeTagManager;
    /**
     * Gates onTriggerPressed: a trigger press only writes while this is true, which happens after
     * an EPC has been generated and before a write starts.
     */
    private boolean usingRFID;

    private AutoCompleteTextView productModelAutoComplete;
    private String selectedProductModel;

    private Spinner colorSpinner;
    private String selectedColor;

    private Spinner sizeSpinner;
    private String selectedSize;

    private EditText codeEditText;

    private Button writeTagButton;
    private Button searchButton;
    /**
     * Set from onAccessTagListened when a WRITE succeeds, and polled by startCheckTagWritedTimer;
     * it is cleared again once that poll has acted on it.
     */
    private boolean tagWritten = false;
    /**
     * tagTIDRead, tagTID and tagLock are set by the access callback and cleared on failures; the
     * server notification passes "-" as TID rather than tagTID.
     */
    private boolean tagTIDRead = false;
    private String tagTID = "";
    private boolean tagLock = false;

    /**
     * Models returned for the chosen model code; process turns their ids into the filter for the
     * color and size lists.
     */
    private List<ProductModel> productModelList;

    public WriteForExhibitionActivity() {
        readingTag = false;
        usingRFID = false;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_write_for_exhibition);

        // Must run before configureProductModelTextView and the spinners, which insert and compare
        // this placeholder.
        SELECT_MESSAGE = getString(R.string.select_combo);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        writeTagManager = new WriteTagManager(this);
        productModelAutoComplete = (AutoCompleteTextView) findViewById(R.id.write_tag_code_product_model);
        colorSpinner = (Spinner) findViewById(R.id.color_spinner);
        sizeSpinner = (Spinner) findViewById(R.id.size_spinner);
        codeEditText = (EditText) findViewById(R.id.write_tag_code);

        writeTagButton = (Button) findViewById(R.id.write_tag_button);
        // The write button starts with the barcode prompt; startTagTimer later switches its label
        // and colour while tags are being counted.
        writeTagButton.setText(R.string.button_read_barcode);

        searchButton = (Button) findViewById(R.id.write_tag_search_button);
        // Empty input is ignored; the code is upper-cased before lookup and passed with
        // byReading=false, so a match goes on to EPC generation and RFID writing.
        searchButton.setOnClickListener(v -> {
            String query = codeEditText.getText().toString();
            if (query.isEmpty()) return;
            searchProduct(query.toUpperCase(), false);
        });

        // The code field is display-only; its text comes from generateSelectedProductCode or
        // searchProduct.
        codeEditText.setEnabled(false);
        configureProductModelTextView();
    }

    @Override
    public void onBackPressed() {
        // During an active read, back cancels through rollback, which stops RFID and resets the
        // form, rather than leaving the screen.
        if (!readingTag) {
            super.onBackPressed();
        } else {
            rollback();
        }
    }

    /**
     * Also called again from searchProduct, which rebuilds the adapter each time a product is
     * found.
     */
    private void configureProductModelTextView() {
        ArrayAdapter<String> _adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, writeTagManager.getProductModelCodes());
        productModelAutoComplete.setAdapter(_adapter);

        // Choosing a suggestion clears any previous color and size, so the spinners start from
        // their placeholders; if the code has no models, the spinners are left as they were.
        productModelAutoComplete.setOnItemClickListener((adapterView, view, i, l) -> {
            selectedProductModel = adapterView.getItemAtPosition(i).toString();
            selectedColor = null;
            selectedSize = null;
            productModelList = writeTagManager.getProductModels(selectedProductModel);
            if (productModelList == null || productModelList.size() == 0) return;
            process();
        });

        // When the dropdown closes, the typed text is upper-cased and validated. An unknown code
        // clears the model and disables search, so a free-typed value cannot be searched.
        productModelAutoComplete.setOnDismissListener(() -> {
            String text = productModelAutoComplete.getText().toString().toUpperCase();
            productModelAutoComplete.setText(text);
            ProductModel model = writeTagManager.getProductModel(text);
            if (model == null) {
                selectedProductModel = null;
                searchButton.setEnabled(false);
                return;
            }
            selectedProductModel = text;
            selectedColor = null;
            selectedSize = null;
            productModelList = writeTagManager.getProductModels(selectedProductModel);

            process();
        });
    }

    /**
     * Collects the ids of every model for the chosen code; with color and size still null, the
     * code field shows just the model code.
     */
    private void process() {
        ArrayList<Long> productModels = new ArrayList<>();
        for (ProductModel productModel : productModelList) {
            productModels.add(productModel.getId());
        }
        colorSpinner.setVisibility(View.VISIBLE);
        generateSelectedProductCode();
        codeEditText.setText(selectedProductModel);
        // Any exception while building the spinners is printed and swallowed, so the screen stays
        // usable with partly filled spinners.
        try {
            configureColorSpinner(productModels);
            configureSizeSpinner(productModels);
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Joins model, color and size codes, skipping null or empty parts. For example, model "AB12",
     * color "05" and size "M" give "AB1205M"; with only the model set it gives "AB12".
     */
    private void generateSelectedProductCode() {
        codeEditText.setText(String.format("%s%s%s",
                ((selectedProductModel != null && !selectedProductModel.isEmpty()) ? selectedProductModel : ""),
                ((selectedColor != null && !selectedColor.isEmpty()) ? selectedColor : ""),
                ((selectedSize != null && !selectedSize.isEmpty()) ? selectedSize : "")));
    }

    /**
     * Shows colors available for the given model ids, with a placeholder at index 0. An empty or
     * null list returns before touching the spinner, so its old adapter and listener stay.
     */
    private void configureColorSpinner(ArrayList<Long> productModels) {
        List<Color> colorList = writeTagManager.getColorsFromProductModel(productModels);
        if (colorList == null || colorList.size() == 0) return;

        Color textToColorCombo = new Color();
        textToColorCombo.setCode(SELECT_MESSAGE);
        colorList.add(0, textToColorCombo);

        // Each row shows "code - description" when there is a description, otherwise just the
        // code; the placeholder has no description, so it shows only the placeholder text.
        ArrayAdapter<Color> colorSpinnerAdapter = new ArrayAdapter<Color>(this, R.layout.custom_spinner_layout, colorList) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                String description = getItem(position).getDescription();
                if (description != null && !description.isEmpty())
                    view.setText(String.format("%s - %s", getItem(position).getCode(), getItem(position).getDescription()));
                else view.setText(getItem(position).getCode());
                return view;
            }
        };

        colorSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        colorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedColor = ((Color) adapterView.getItemAtPosition(i)).getCode();
                // The placeholder clears the color and disables search until a real color is
                // picked.
                if (selectedColor.equals(SELECT_MESSAGE)) {
                    selectedColor = null;
                    searchButton.setEnabled(false);
                    generateSelectedProductCode();
                    return;
                }
                // The size is re-read from the size spinner, so a size already chosen survives a
                // color change, and search is enabled only when that size is a real one.
                selectedSize = null;
                Size sizeSpinnerSelectedItem = (Size) sizeSpinner.getSelectedItem();
                if (sizeSpinnerSelectedItem != null && !sizeSpinnerSelectedItem.getCode().equals(SELECT_MESSAGE)) {
                    selectedSize = sizeSpinnerSelectedItem.getCode();
                    searchButton.setEnabled(true);
                }
                generateSelectedProductCode();
                sizeSpinner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        colorSpinner.setAdapter(colorSpinnerAdapter);
        // When searchProduct has preset selectedColor before calling this, the matching entry is
        // selected; if nothing matches, the placeholder stays selected.
        if (selectedColor != null && !selectedColor.isEmpty()) {
            for (Color color : colorList) {
                if (color.getCode().equals(selectedColor)) {
                    colorSpinner.setSelection(colorList.indexOf(color));
                }
            }
        }
    }

    /**
     * Same pattern as configureColorSpinner for sizes, but rows show only the code and the
     * spinner's visibility is not changed here.
     */
    private void configureSizeSpinner(ArrayList<Long> productModels) {
        List<Size> sizeList = writeTagManager.getSizesFromProductModel(productModels);
        if (sizeList == null || sizeList.size() == 0) return;

        Size textToColorCombo = new Size();
        textToColorCombo.setCode(SELECT_MESSAGE);
        sizeList.add(0, textToColorCombo);

        ArrayAdapter<Size> sizeSpinnerAdapter = new ArrayAdapter<Size>(this, R.layout.custom_spinner_layout, sizeList) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).getCode());
                return view;
            }
        };
        sizeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedSize = ((Size) adapterView.getItemAtPosition(i)).getCode();
                if (selectedSize.equals(SELECT_MESSAGE)) {
                    selectedSize = null;
                    searchButton.setEnabled(false);
                    generateSelectedProductCode();
                    return;
                }
                // Picking a real size enables search on its own; the color is not checked in this
                // listener.
                searchButton.setEnabled(true);
                generateSelectedProductCode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        sizeSpinner.setAdapter(sizeSpinnerAdapter);
        // Applies a size preset by searchProduct, as done for colors.
        if (selectedSize != null && !selectedSize.isEmpty()) {
            for (Size size : sizeList) {
                if (size.getCode().equals(selectedSize)) {
                    sizeSpinner.setSelection(sizeList.indexOf(size));
                }
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the screen always returns to barcode mode with RFID stopped, so a trigger
        // press cannot write until a new EPC is generated.
        if (Application.DEVICE_HANDLER.isDeviceInValidState()) {
            Application.DEVICE_HANDLER.stopRfid();
            Application.DEVICE_HANDLER.useBarcode();
            usingRFID = false;
        }
    }

    @Override
    public void onBarcodeListened(String barcodeData, int barcodeType) {

        // A scanned code goes through searchProduct with byReading=true, which only fills the
        // form; the user must still press search to start writing.
        if (barcodeData == null || barcodeData.isEmpty()) return;
        searchProduct(barcodeData, true);
    }

    @Override
    public void onTriggerReleased() {
    }

    @Override
    public void onTriggerPressed() {
        // usingRFID is cleared before writeTag so that further trigger presses during the write do
        // not start a second write.
        if (usingRFID) {
            String tag = writeTagManager.getFieldOfViewTag();
            if (tag != null) {
                usingRFID = false;
                writeTag(tag);
            }
        }
    }

    /**
     * Runs its body on the UI thread because it updates views and can be reached from the barcode
     * callback.
     */
    private void searchProduct(String code, boolean byReading) {
        //UI code
        runOnUiThread(() -> {
            final Product p = writeTagManager.getProduct(code);
            if (p == null) {
                showAlertDialogError(getString(R.string.write_tag_search_product_not_found) + " " + code);
                codeEditText.setText("");
                return;
            }

            //UI code
            codeEditText.setText(p.getCode());
            // The model, color and size codes are derived from the product's ids and stored before
            // the spinners are rebuilt, so each spinner can preselect them.
            selectedProductModel = writeTagManager.getProductModel(p.getProductModelId()).getCode();
            configureProductModelTextView();
            productModelAutoComplete.setText(selectedProductModel);
            productModelAutoComplete.performCompletion();
            selectedColor = writeTagManager.getColor(p.getColorId()).getCode();
            configureColorSpinner(new ArrayList<Long>() {{
                add(p.getProductModelId());
            }});
            selectedSize = writeTagManager.getSize(p.getSizeId()).getCode();
            configureSizeSpinner(new ArrayList<Long>() {{
                add(p.getProductModelId());
            }});

            // Only a manual search locks the inputs and requests a new EPC from the manager; a
            // barcode scan stops after filling the form.
            if (!byReading) {
                searchButton.setEnabled(false);
                productModelAutoComplete.setEnabled(false);
                colorSpinner.setEnabled(false);
                sizeSpinner.setEnabled(false);
                ProgressHelper.show(WriteForExhibitionActivity.this, true, R.string.write_tag_get_epc, 0);

                //Se genera un nuevo tag (epc) a traves del servicio para luego ser escrito en el chip.
                writeTagManager.generateTag(p.getId(), new WriteTagManager.OnSyncListener() {
                    @Override
                    public void onSyncOk() {
                        ProgressHelper.dismiss();
                        searchButton.setEnabled(false);
                        // Both flags are set before the EPC is checked; an empty EPC resets them
                        // again through rollback.
                        readingTag = true;
                        usingRFID = true;

                        //EPC A ESCRIBIR.
                        String epcToWrite = writeTagManager.getGeneratedEPCToWrite();
                        if (epcToWrite == null || epcToWrite.isEmpty()) {
                            writeTagManager.clearFieldOfView();
                            rollback();
                            showAlertDialogError(R.string.couldnt_obtain_epc_for_tag);
                            return;
                        }

                        // Double quotes are stripped and the cleaned value is stored back, so
                        // writeTag and the later notification use the same EPC; for example, a
                        // value of ABC wrapped in quotes becomes ABC.
                        if (epcToWrite.contains("\"")) {
                            epcToWrite = epcToWrite.replace("\"", "");
                            writeTagManager.setGeneratedEPCToWrite(epcToWrite);
                        }

                        //UI CODE
                        writeTagButton.setEnabled(true);
                        // clear fov
                        writeTagManager.clearFieldOfView();

                        // Order matters: switch to RFID, set session S0 and the read power for
                        // writing, disable the filter, start reading, then start the counting
                        // timer, which only runs because readingTag is already true.
                        Application.DEVICE_HANDLER.useRfid();
                        Application.DEVICE_HANDLER.setSession(RFID_SESSION.SESSION_S0);
                        Application.DEVICE_HANDLER.setPower(Application.CONFIG_INFO.POWER_CONFIG.getPowerForReadingInWriting());
                        Application.USE_FILTER = false;
                        Application.DEVICE_HANDLER.startRfid();
                        startTagTimer();
                    }

                    @Override
                    public void onSyncError(String exception) {
                        ProgressHelper.dismiss();
                        writeTagManager.clearFieldOfView();
                        rollback();
                        showAlertDialogError(R.string.couldnt_obtain_epc_for_tag);
                    }
                });
            }
        });
    }

    @Override
    public void onEpcListened(String epcTag, String tidTag) {
        // Only EPCs that Application.EPC_INFO.isValidEpc rejects are added to the field of view,
        // so tags already holding a valid EPC do not count toward the one-tag condition.
        if (!Application.EPC_INFO.isValidEpc(epcTag)) {
            writeTagManager.addTagToFieldOfView(epcTag);
        }
    }

    private void rollback() {
        // RFID is stopped only if it is running; after writeTag it has already been stopped.
        if (Application.IS_RFID_STARTED) {
            stopTagTimer();
            Application.DEVICE_HANDLER.stopRfid();
        }

        Application.DEVICE_HANDLER.useBarcode();
        // Index 0 is the placeholder in both spinners, so the form returns to "nothing chosen".
        colorSpinner.setSelection(0);
        sizeSpinner.setSelection(0);
        productModelAutoComplete.setText("");
        codeEditText.setText("");
        productModelAutoComplete.setEnabled(true);
        searchButton.setEnabled(true);
        colorSpinner.setEnabled(true);
        sizeSpinner.setEnabled(true);
        usingRFID = false;
        selectedProductModel = selectedColor = selectedSize = null;
        readingTag = false;
        // The button reset is delayed by 500 ms so it lands after any timer tick already posted
        // (up to 150 ms away), which would otherwise overwrite the label.
        new Handler().postDelayed(() -> {
            writeTagButton.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
            writeTagButton.setText(R.string.button_read_barcode);
            writeTagButton.setEnabled(false);
        }, 500);
        usingRFID = false;
    }


    /**
     * Every 150 ms checks how many tags were seen since the last tick, then clears the set and
     * schedules itself again; the loop ends at the first tick after readingTag becomes false.
     */
    private void startTagTimer() {
        if (!readingTag) return;
        new Handler().postDelayed(() -> {
            int qty = writeTagManager.getFieldOfViewQty();
            // Exactly one tag is needed for the write prompt; zero or several show the "put tag
            // near" text with the count, for example "... - TAGS (3)".
            if (qty == 1) {
                writeTagButton.setBackgroundColor(getResources().getColor(R.color.colorEnabled));
                writeTagButton.setText(R.string.write_for_exhibition_write_button);
            } else {
                writeTagButton.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
                writeTagButton.setText(getString(R.string.write_tag_write_button_put_tag_near) + " - TAGS (" + writeTagManager.getFieldOfViewQty() + ")");
            }
            writeTagManager.clearFieldOfView();
            startTagTimer();
        }, 150);
    }

    private void stopTagTimer() {
        readingTag = false;
    }

    /**
     * Stops the counting loop and RFID reading and raises the power to the writing level before
     * the write is issued. The result poll starts just before the write call, so a fast result is
     * still seen.
     */
    private void writeTag(String fovTag) {
        stopTagTimer();
        String epcToWrite = writeTagManager.getGeneratedEPCToWrite();

        Application.DEVICE_HANDLER.stopRfid();
        Application.DEVICE_HANDLER.setPower(Application.CONFIG_INFO.POWER_CONFIG.getPowerForWriting());

        runOnUiThread(() -> {
            startCheckTagWritedTimer(0);
            ProgressHelper.show(WriteForExhibitionActivity.this, true, R.string.write_tag_waiting, 0);
            Application.DEVICE_HANDLER.write(fovTag, null, epcToWrite, true, false);
        });
    }

    /**
     * Every 1000 ms checks tagWritten, retrying while it is false and retry is below 10. Starting
     * from 0, the callback runs up to 11 times, about 11 s, before giving up.
     */
    private void startCheckTagWritedTimer(int retry) {
        new Handler().postDelayed(() -> {
            if (!tagWritten && retry < 10) {
                startCheckTagWritedTimer(retry + 1);
                return;
            }

            ProgressHelper.dismiss();
            writeTagButton.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
            writeTagButton.setText(R.string.button_read_barcode);
            writeTagButton.setEnabled(false);
            // On success the flag is cleared before the notification starts, and the EPC is passed
            // with "-" as TID; rollback then runs at once without waiting for the server reply.
            if (tagWritten) {
                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.main_layout), R.string.write_tag_success_write, Snackbar.LENGTH_LONG);
                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorSuccess));
                TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                snackbar.show();

                ProgressHelper.show(WriteForExhibitionActivity.this, true, R.string.write_tag_notification_message, 0);
                tagWritten = false;
                notifiyTagWritten(writeTagManager.getGeneratedEPCToWrite(), "-");
            } else {
                tagWritten = false;
                tagTIDRead = false;
                tagLock = false;
                showAlertDialogError(R.string.write_tag_cannot_write);
            }
            rollback();
        }, 1000);
    }

    @Override
    public void onAccessTagListened(String tag, String tid, TAG_ACCESS_OPERATION operation, TAG_ACCESS_OPERATION_RESULT result) {

        // Flag updates are posted to the UI thread, the same thread on which
        // startCheckTagWritedTimer reads them.
        runOnUiThread(() -> {
            // Any successful WRITE sets the flag; unlike READ_TID, the tag is not compared with
            // the field-of-view tag.
            if (operation == TAG_ACCESS_OPERATION.WRITE && result == TAG_ACCESS_OPERATION_RESULT.OK) {
                tagWritten = true;
            }
            if (tag.equalsIgnoreCase(writeTagManager.getFieldOfViewTag()) && operation == TAG_ACCESS_OPERATION.READ_TID && result == TAG_ACCESS_OPERATION_RESULT.OK) {
                tagTIDRead = true;
                tagTID = tid;
            }
            if (operation == TAG_ACCESS_OPERATION.LOCK && result == TAG_ACCESS_OPERATION_RESULT.OK) {
                tagLock = true;
            }
        });
    }

    /**
     * Reports the written EPC through the manager. The outcome is saved locally with true on
     * success or false on failure, and a failure offers a non-cancelable retry dialog that calls
     * this method again with the same EPC and TID.
     */
    private void notifiyTagWritten(String epc, String tid) {
        writeTagManager.setTagWritten(epc, tid, 0, new WriteTagManager.OnSyncListener() {
            @Override
            public void onSyncOk() {
                // A reply that arrives but reports false is handled as an error, with an empty
                // message.
                if (writeTagManager.getResponseSetTagWritten()) {
                    writeTagManager.saveWrittenTag(epc, tid, 0, true);
                } else {
                    onSyncError("");
                    return;
                }
                // The generated EPC and TID are cleared only after a confirmed notification.
                writeTagManager.setGeneratedEPCToWrite("");
                tagTID = "";
                runOnUiThread(ProgressHelper::dismiss);
            }

            @Override
            public void onSyncError(String errorMessage) {
                // Each failed attempt, including each failed retry, saves a record marked false
                // before the dialog is shown.
                writeTagManager.saveWrittenTag(epc, tid, 0, false);
                tagWritten = false;
                tagTIDRead = false;
                tagTID = "";

                //UI CODE
                runOnUiThread(() -> {
                    ProgressHelper.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(WriteForExhibitionActivity.this);
                    builder.setCancelable(false);
                    builder.setTitle(R.string.app_name);
                    builder.setMessage(R.string.write_tag_notification_error_message);
                    builder.setNegativeButton(R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss());
                    builder.setPositiveButton(R.string.retry, (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        notifiyTagWritten(epc, tid);
                    });
                    builder.create().show();
                });
            }
        });
    }
}
