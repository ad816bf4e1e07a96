/*
 * Checks that a tag carries the product its barcode names, one product at a time. onResume turns
 * on TID reads and waits for a barcode scan. A known barcode stores the product and the barcode
 * and starts RFID reading. Each successful TID read compares the tag's product with the stored one
 * and hands the result to save on the UI thread. save records the result with the store id, clears
 * the product and prompts for the next scan. onPause turns TID reading off again.
 */
package com.fendatro.android.smartretail.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.ProductInfo;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.entities.TagValidationResult;
import com.fendatro.android.smartretail.enumerators.TAG_ACCESS_OPERATION;
import com.fendatro.android.smartretail.enumerators.TAG_ACCESS_OPERATION_RESULT;
import com.fendatro.android.smartretail.interfaces.AccessTagListener;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;
import com.fendatro.android.smartretail.interfaces.BarcodeListener;
import com.fendatro.android.smartretail.interfaces.TriggerListener;

import java.util.Date;

/**
 * Tag validation: a product's barcode is scanned, then its tag is read (EPC and TID) and checked
 * against the product. The result is kept for UploadResultsService to upload.
 */
public class TagValidationActivity extends BaseReceiverActivity implements AccessTagListener, BarcodeListener, TriggerListener, BackActionHandler {
    private TextView productText;
    private TextView resultText;
    /**
     * Volatile because the tag callback reads it from the reader's thread while the UI thread sets
     * and clears it. Null means no product is waiting for a tag.
     */
    private volatile Product product;
    /**
     * The barcode of the product that is waiting, saved with the result. It is set together with
     * product on the UI thread.
     */
    private String barcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_validation);

        productText = findViewById(R.id.text_product);
        resultText = findViewById(R.id.text_result);
        productText.setText(R.string.button_read_barcode);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every tag is read, with its TID, once the product is scanned
        Application.READ_TID = true;
        waitForScan();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Switched off while the screen is hidden, undoing what onResume switched on.
        Application.READ_TID = false;
    }

    @Override
    public void onBarcodeListened(String barcode, int symbology) {
        if (barcode == null || barcode.isEmpty() || isActivityDestroyed) {
            return;
        }
        runOnUiThread(() -> {
            Product scanned = Application.EPC_INFO.getProductByBarcode(barcode);
            if (scanned == null) {
                showAlertDialogError(getString(R.string.product_doesnt_exist) + " " + barcode);
                return;
            }
            this.barcode = barcode;
            // The product is set before RFID reading starts, so the first tag callback already
            // finds it.
            product = scanned;
            productText.setText(getString(R.string.tag_validation_read_tag, scanned.getCode()));
            useRfidReading();
        });
    }

    @Override
    public void onAccessTagListened(String epc, String tid, TAG_ACCESS_OPERATION operation, TAG_ACCESS_OPERATION_RESULT result) {
        // Read once into a local, so the checks and the saved result use the same product even if
        // the UI thread clears the field in the meantime.
        Product scanned = product;
        if (isActivityDestroyed || scanned == null || operation != TAG_ACCESS_OPERATION.READ_TID || result != TAG_ACCESS_OPERATION_RESULT.OK) {
            return;
        }
        ProductInfo productInfo = Application.EPC_INFO.getProductInfo(epc);
        // An error is recorded when the tag's product is unknown or has another id. For example,
        // scanned product 5 and a tag of product 8 give an error result.
        boolean validationError = productInfo == null || productInfo.getId() != scanned.getId();
        runOnUiThread(() -> save(scanned, epc, tid, validationError));
    }

    /**
     * Keeps the first tag read for the product scanned; the next product is then scanned.
     */
    private void save(Product scanned, String epc, String tid, boolean validationError) {
        // Several tags can be read before the first result arrives here. Once product has been
        // cleared or replaced, later results for the old scan are dropped, so only the first one
        // is saved.
        if (product != scanned) {
            return;
        }
        new UnitOfWork(this).getTagValidationResultRepository()
                .save(new TagValidationResult(new Date(), Application.STORE_ID, barcode, epc, tid, validationError));
        // Clearing product makes the tag callback ignore further reads until a new barcode is
        // scanned.
        product = null;
        productText.setText(R.string.button_read_barcode);
        resultText.setText(getString(validationError ? R.string.tag_validation_error : R.string.tag_validation_ok, epc, scanned.getCode()));
    }
}
