/*
 * Requests a wildcard tag for a scanned product and a typed serial. onResume starts barcode
 * reading. Each barcode is looked up on the UI thread: a known one is kept as product, an unknown
 * one clears it and shows an error. The upload menu item builds a request from the product's id
 * and code, the serial text and the store id. It passes that request to generateWildCardToWrite
 * with a success callback and an error handler.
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
import com.fendatro.android.smartretail.dtos.WildcardTagAssociateDTO;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;
import com.fendatro.android.smartretail.interfaces.BarcodeListener;

/**
 * Associating a tag: the product's barcode is scanned and the serial typed, and the server is
 * asked for the wildcard tag of that product and serial.
 */
public class WriteAssociateTagActivity extends BaseReceiverActivity implements BarcodeListener, BackActionHandler {
    private TextView productText;
    private EditText serialText;
    /**
     * Set only on the UI thread. It is null until a known barcode is scanned and is reset to null
     * by an unknown one, which blocks the upload.
     */
    private Product product;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_associate_tag);

        productText = findViewById(R.id.text_product);
        serialText = findViewById(R.id.edit_serial);
        productText.setText(R.string.button_read_barcode);
    }

    @Override
    public void onResume() {
        super.onResume();

        useBarcodeReading();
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
    public void onBarcodeListened(String barcode, int symbology) {
        if (barcode == null || barcode.isEmpty() || isActivityDestroyed) {
            return;
        }
        runOnUiThread(() -> {
            // Assigned before the null check, so a failed scan also forgets the previously scanned
            // product.
            product = Application.EPC_INFO.getProductByBarcode(barcode);
            if (product == null) {
                productText.setText(R.string.button_read_barcode);
                showAlertDialogError(getString(R.string.product_doesnt_exist) + " " + barcode);
                return;
            }
            productText.setText(product.getCode());
        });
    }

    private void upload() {
        if (product == null) {
            showAlertDialogError(R.string.button_read_barcode);
            return;
        }
        // The serial is sent exactly as typed, with no trimming.
        WildcardTagAssociateDTO request = new WildcardTagAssociateDTO(product.getId(), serialText.getText().toString(),
                Application.STORE_ID, product.getCode());
        generateWildCardToWrite(() -> {
            // Only the serial is cleared on success. The product stays, so further serials of the
            // same product need no new scan.
            serialText.setText("");
            showUploadedAlert(R.string.status_success_message);
        }, request, this::showAlertDialogError);
    }
}
