/*
 * Looks up a product by a scanned or typed barcode, shows its prices, and sends price labels to an
 * external print service. A scan or a tap on the search button fills `currentProduct` and sets
 * which price views are visible. `print` then reads those visibilities to choose the single-price
 * or double-price template. Printing is two-phase: a status request goes to the print service
 * first, and only a ready reply in its callback leads to one template print request per copy.
 */
package com.fendatro.android.smartretail.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.controls.HorizontalNumberPicker;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.helpers.ProgressHelper;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;
import com.fendatro.android.smartretail.interfaces.BarcodeListener;
import com.fendatro.android.smartretail.managers.PricePrintManager;

import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;

/**
 * Shared state is `currentProduct`, which `searchBarcode` writes and the print methods read. The
 * visibility of the promo and outlet views is also shared state, because it is the only input used
 * to pick the label layout.
 */
public class PricePrintActivity extends BaseReceiverActivity implements BarcodeListener, BackActionHandler {

    private Button pricePrintButton;
    private Button searchBarcodeButton;
    private EditText barcodeEditText;

    private TextView productDescriptionTextView;
    private TextView productColorTextView;
    private TextView productSizeTextView;

    private ConstraintLayout productDetailsLayout;
    private TextView price1TextView;
    private TextView price2TextView;
    private CheckBox price3Checkbox;
    HorizontalNumberPicker qtyPicker;

    private PricePrintManager pricePrintManager;
    /**
     * Null until a search succeeds, and reset to null by a failed search, so `print` does nothing
     * after an unknown barcode.
     */
    private Product currentProduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_print);

        pricePrintButton = findViewById(R.id.price_print_button);
        searchBarcodeButton = findViewById(R.id.search_barcode_button);
        barcodeEditText = findViewById(R.id.barcode_edit_text);

        productDescriptionTextView = findViewById(R.id.product_description_textview);
        productColorTextView = findViewById(R.id.product_color_textview);
        productSizeTextView = findViewById(R.id.product_size_textview);

        productDetailsLayout = findViewById(R.id.product_details_layout);
        price1TextView = findViewById(R.id.price1_textview);
        price2TextView = findViewById(R.id.price2_textview);
        price3Checkbox = findViewById(R.id.chkPrice3);
        qtyPicker = findViewById(R.id.tags_qty);

        pricePrintManager = new PricePrintManager(this);

        // The search button gets no listener in this method, and `onBarcodeListened` triggers it
        // with `performClick`.
        pricePrintButton.setOnClickListener(v -> print());

        // Quantity is limited to 1–100 copies and starts at 1; `print` checks the same bounds
        // again before sending.
        qtyPicker.setMin(1);
        qtyPicker.setMax(100);
        qtyPicker.setValue(1);

        // The outlet checkbox is only shown when the config flag is on, and `searchBarcode` hides
        // it again when the product has no positive outlet price.
        if (Application.CONFIG_INFO.SHOW_OUTLET_PRICE)
            price3Checkbox.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume, when the device reports a valid state, RFID reading is stopped and
        // barcode scanning is turned on, so scans reach `onBarcodeListened`.
        if (Application.DEVICE_HANDLER.isDeviceInValidState()) {
            Application.DEVICE_HANDLER.stopRfid();
            Application.DEVICE_HANDLER.useBarcode();
        }
    }

    @Override
    public void onBarcodeListened(String barcode, int size) {
        // Null or empty scans are ignored, so the text field keeps its current value.
        if (TextUtils.isEmpty(barcode))
            return;

        // The scan callback may arrive off the main thread, so the view updates are posted to the
        // UI thread. Clicking the search button makes a scan behave the same as a manual search.
        runOnUiThread(() -> {
            barcodeEditText.setText(barcode);
            searchBarcodeButton.performClick();
        });
    }

    public void searchBarcode(View view) {
        String barcode = barcodeEditText.getText().toString();
        // A null result means the barcode is unknown and leads to the error branch below.
        currentProduct = pricePrintManager.getProductByBarcode(barcode);
        if (currentProduct != null) {
            productDescriptionTextView.setText(pricePrintManager.getProductDescription(currentProduct));
            productColorTextView.setText(String.format(getString(R.string.price_print_color), pricePrintManager.getProductColor(currentProduct)));
            productSizeTextView.setText(String.format(getString(R.string.price_print_size), pricePrintManager.getProductSize(currentProduct)));

            price1TextView.setText(String.format(getString(R.string.price_print_original_price), getFormattedPrice(currentProduct.getPrice1())));

            // The promo price is hidden when it equals the original price or is not positive. With
            // price1 1000 and price2 1000 it is hidden. With price2 800 it is shown, and the label
            // prints both prices. The float comparison is exact.
            if (currentProduct.getPrice1() == currentProduct.getPrice2() || currentProduct.getPrice2() <= 0) {
                price2TextView.setVisibility(View.GONE);
            } else {
                price2TextView.setVisibility(View.VISIBLE);
                price2TextView.setText(String.format(getString(R.string.price_print_promo_price), getFormattedPrice(currentProduct.getPrice2())));
            }

            // The outlet price needs both the config flag and a positive value; otherwise the
            // checkbox is hidden.
            if (Application.CONFIG_INFO.SHOW_OUTLET_PRICE && currentProduct.getPrice3() > 0) {
                price3Checkbox.setText(String.format(getString(R.string.price_print_outlet_price), getFormattedPrice(currentProduct.getPrice3())));
                price3Checkbox.setVisibility(View.VISIBLE);
            } else {
                price3Checkbox.setVisibility(View.GONE);
            }

            productDetailsLayout.setVisibility(View.VISIBLE);
            // Button colour and text show whether a product is loaded (print) or a barcode still
            // has to be read.
            pricePrintButton.setBackgroundColor(getResources().getColor(R.color.colorEnabled));
            pricePrintButton.setText(R.string.price_print_print);
        } else {
            productDetailsLayout.setVisibility(View.GONE);
            pricePrintButton.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
            pricePrintButton.setText(R.string.price_print_read_barcode);
            showAlertDialogError(R.string.price_print_barcode_doesnt_exist);
        }
    }

    /**
     * Returns an empty string for zero, negative or NaN prices, because `!(price > 0)` is true for
     * NaN. Otherwise it prints whole units with '.' as the grouping separator and rounds
     * half-even: 12345.6f becomes "$12.346".
     */
    private String getFormattedPrice(float price) {
        if (!(price > 0))
            return "";

        DecimalFormat formatter = new DecimalFormat("#,###");
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
        symbols.setGroupingSeparator('.');
        formatter.setDecimalFormatSymbols(symbols);
        return "$" + formatter.format(price);
    }

    private void print() {
        if (currentProduct == null)
            return;

        // Guards the same 1–100 range set on the picker in `onCreate`.
        if (qtyPicker.getValue() < 1 || qtyPicker.getValue() > 100) {
            showAlertDialogError(R.string.price_print_invalid_quantity);
            return;
        }

        // `&&` binds tighter than `||`. The double label is used when the promo price is visible,
        // or when the outlet box is both visible and checked; otherwise the single label is used.
        if (price2TextView.getVisibility() == View.VISIBLE || price3Checkbox.getVisibility() == View.VISIBLE && price3Checkbox.isChecked())
            printDoublePrice();
        else
            printSinglePrice();
    }

    private void printSinglePrice() {
        float price = currentProduct.getPrice1();

        // The keys are placeholder tokens that the print service replaces inside the template.
        HashMap<String, String> variableData = new HashMap<>();
        variableData.put("%BARCODE%", currentProduct.getCode());
        variableData.put("%DESCRIPTION%", pricePrintManager.getProductDescription(currentProduct));
        variableData.put("%PRICE%", getFormattedPrice(price));

        sendToPrinter(pricePrintManager.getSinglePriceZPL(), variableData);
    }

    private void printDoublePrice() {
        String price1 = String.format(getString(R.string.price_print_original_price), getFormattedPrice(currentProduct.getPrice1()));
        String price2;
        // A checked outlet price takes priority over the promo price for the second price slot.
        if (price3Checkbox.getVisibility() == View.VISIBLE && price3Checkbox.isChecked())
            price2 = String.format(getString(R.string.price_print_outlet_price), getFormattedPrice(currentProduct.getPrice3()));
        else
            price2 = String.format(getString(R.string.price_print_promo_price), getFormattedPrice(currentProduct.getPrice2()));

        HashMap<String, String> variableData = new HashMap<>();
        variableData.put("%BARCODE%", currentProduct.getCode());
        variableData.put("%DESCRIPTION%", pricePrintManager.getProductDescription(currentProduct));
        variableData.put("%PRICE1%", price1);
        variableData.put("%PRICE2%", price2);

        sendToPrinter(pricePrintManager.getDoublePriceZPL(), variableData);
    }

    private void sendToPrinter(String zpl, HashMap<String, String> variableData) {
        // An empty template stops the job before the print service is contacted.
        if (TextUtils.isEmpty(zpl)) {
            showAlertDialogError(R.string.price_print_error);
            Log.e("PricePrintActivity", "No se pudo obtener el ZPL");
            return;
        }

        Intent intent = new Intent();
        // First phase: ask the print service for printer status. Printing only starts from this
        // callback.
        intent.setComponent(new ComponentName("com.zebra.printconnect", "com.zebra.printconnect.print.GetPrinterStatusService"));

        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // Result code 0 means the status query succeeded; the map then says whether the
                // printer can print.
                if (resultCode == 0) {
                    HashMap<?, ?> statusMap = (HashMap<?, ?>) resultData
                            .getSerializable("PrinterStatusMap");
                    if (statusMap != null) {
                        // When `readyToPrint` returns false, it has already shown the error and
                        // closed the progress dialog, so nothing else is needed here.
                        if (readyToPrint(statusMap))
                            print(zpl, variableData);
                    } else {
                        showAlertDialogError(R.string.price_print_printconnect_error);
                        ProgressHelper.dismiss();
                    }
                } else {
                    // The service's own error text is shown when present; otherwise a generic
                    // message is shown.
                    String errorMsg = resultData.getString("com.zebra.printconnect.PrintService.ERROR_MESSAGE");
                    Log.w("PricePrintActivity", "Error de chequeo de estado de impresora: " + errorMsg);
                    showAlertDialogError(TextUtils.isEmpty(errorMsg) ? getString(R.string.price_print_printconnect_error) : errorMsg);
                    ProgressHelper.dismiss();
                }
            }
        };

        intent.putExtra("com.zebra.printconnect.PrintService.RESULT_RECEIVER", buildIPCSafeReceiver(receiver));

        // Checks that the print service is installed before starting it. The progress dialog
        // opened here is closed in the result callbacks.
        if (getPackageManager().queryIntentServices(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            ProgressHelper.show(this, true, R.string.price_print_printing, 0);
            startService(intent);
        } else
            showAlertDialogError(R.string.price_print_printconnect_not_exists);
    }

    /**
     * Status values are read as strings, and a missing key gives `parseBoolean(null)`, which is
     * false. When the printer is not ready, the first true flag in the order below picks the
     * message, so a hot head is reported before paper out. If no flag is true, the generic print
     * error is shown.
     */
    private boolean readyToPrint(HashMap<?, ?> statusMap) {
        if (Boolean.parseBoolean((String) statusMap.get("isReadyToPrint")))
            return true;

        showAlertDialogError(
                Boolean.parseBoolean((String) statusMap.get("isHeadTooHot")) ? getString(R.string.price_print_head_too_hot) :
                        Boolean.parseBoolean((String) statusMap.get("isReceiveBufferFull")) ? getString(R.string.price_print_receive_buffer_full) :
                                Boolean.parseBoolean((String) statusMap.get("isPaperOut")) ? getString(R.string.price_print_paper_out) :
                                        Boolean.parseBoolean((String) statusMap.get("isHeadCold")) ? getString(R.string.price_print_head_cold) :
                                                Boolean.parseBoolean((String) statusMap.get("isPaused")) ? getString(R.string.price_print_paused) :
                                                        Boolean.parseBoolean((String) statusMap.get("isRibbonOut")) ? getString(R.string.price_print_ribbon_out) :
                                                                Boolean.parseBoolean((String) statusMap.get("isHeadOpen")) ? getString(R.string.price_print_head_open) :
                                                                        getString(R.string.price_print_error));

        // Closes the progress dialog opened in `sendToPrinter`, because no print request will
        // follow.
        ProgressHelper.dismiss();
        return false;
    }

    private void print(String zpl, HashMap<String, String> variableData) {
        // The template is encoded once and reused for every copy.
        byte[] bytesZpl = zpl.getBytes(StandardCharsets.UTF_8);
        // Sends one print request per copy, each with its own receiver. A quantity of 3 gives
        // three service starts and three callbacks.
        for (int printCount = 0; printCount < qtyPicker.getValue(); printCount++) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.zebra.printconnect", "com.zebra.printconnect.print.TemplatePrintWithContentService"));
            intent.putExtra("com.zebra.printconnect.PrintService.TEMPLATE_DATA", bytesZpl);
            intent.putExtra("com.zebra.printconnect.PrintService.VARIABLE_DATA", variableData);

            ResultReceiver receiver = new ResultReceiver(null) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    // A non-zero code means this copy failed; the service's message is shown, or a
                    // generic print error when it is empty.
                    if (resultCode != 0) {
                        String errorMsg = resultData.getString("com.zebra.printconnect.PrintService.ERROR_MESSAGE");
                        Log.w("PricePrintActivity", "Error de impresión: " + errorMsg);
                        showAlertDialogError(TextUtils.isEmpty(errorMsg) ? getString(R.string.price_print_error) : errorMsg);
                    }
                    // Runs on both success and failure; with several copies, the first callback to
                    // arrive closes the dialog.
                    ProgressHelper.dismiss();
                }
            };

            intent.putExtra("com.zebra.printconnect.PrintService.RESULT_RECEIVER", buildIPCSafeReceiver(receiver));

            startService(intent);
        }
    }

    // Round-trips the receiver through a Parcel so the other process gets a plain ResultReceiver, not our subclass
    private ResultReceiver buildIPCSafeReceiver(ResultReceiver receiver) {
        Parcel parcel = Parcel.obtain();
        // Writes the receiver's binder into a new parcel.
        receiver.writeToParcel(parcel, 0);
        // The position is rewound so the read starts at the data just written; without it the read
        // would start past the end.
        parcel.setDataPosition(0);
        // Reads a new `ResultReceiver` from the parcel. Results sent to it are routed back to
        // `onReceiveResult` of the original receiver.
        ResultReceiver receiverForSending = ResultReceiver.CREATOR.createFromParcel(parcel);
        // Returns the parcel to the pool; the new receiver does not depend on it any more.
        parcel.recycle();
        return receiverForSending;
    }
}
