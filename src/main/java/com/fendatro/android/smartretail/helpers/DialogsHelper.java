package com.fendatro.android.smartretail.helpers;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.interfaces.BarcodeListener;
import com.fendatro.android.smartretail.views.CaptureSignatureView;

import java.io.FileOutputStream;

/**
 * Dialogs that several screens share.
 */
public class DialogsHelper {

    /**
     * Shows a dialog to type a barcode; the typed code reaches the listener as a scanned one,
     * with its length as the type, as DataWedge scans do.
     */
    public static AlertDialog getManualBarcodeDialog(Context context, BarcodeListener listener) {
        EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setSingleLine(true);

        return new AlertDialog.Builder(context)
                .setTitle(R.string.manual_barcode)
                .setView(input)
                .setPositiveButton(R.string.accept, (dialog, which) -> {
                    String barcode = input.getText().toString().trim();
                    listener.onBarcodeListened(barcode, barcode.length());
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Asks for the road map signature and saves it as roadMapReceptionImage.png, the file that the
     * road map dispatch and reception uploads send, then runs onSigned.
     */
    public static void showSignatureDialog(Context context, Runnable onSigned) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(R.string.roadmap_signature);

        int padding = 20;
        // Container for the signature view
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParam.setMargins(padding, padding, padding, padding);
        final CaptureSignatureView signatureView = new CaptureSignatureView(context, null);
        layout.addView(signatureView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        alert.setView(layout);

        alert.setPositiveButton(android.R.string.ok, (dialog, whichButton) -> {
            // An unsigned OK reopens the dialog, which is also how clearing is done. The dialog
            // cannot be cancelled, so the user has to sign to leave it.
            if (!signatureView.isSigned()) {
                showSignatureDialog(context, onSigned);
            } else {
                // A failure to write the signature file is only logged, and the upload still runs.
                try {
                    FileOutputStream fos = context.openFileOutput("roadMapReceptionImage.png", Context.MODE_PRIVATE);
                    fos.write(signatureView.getBytes());
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                onSigned.run();
            }
        });

        alert.setNeutralButton(R.string.clear_sign, (dialog, whichButton) -> showSignatureDialog(context, onSigned));
        alert.setCancelable(false);
        alert.show();
    }
}
