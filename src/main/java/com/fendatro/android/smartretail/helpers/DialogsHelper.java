package com.fendatro.android.smartretail.helpers;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.interfaces.BarcodeListener;

/**
 * Dialogs that several screens share.
 */
public class DialogsHelper {

    /**
     * Shows a dialog to type a barcode; the typed code reaches the listener as a scanned one,
     * with its length as the type, as DataWedge scans do.
     */
    public static AlertDialog getManualBarcodeDialog(Context context, BarcodeListener listener) {
        // The typed code ends up on the listener exactly as a scan would, so screens need no
        // separate path for typed codes.
        EditText input = new EditText(context);
        // With a single line, Enter cannot add a line break to the code.
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setSingleLine(true);

        // show() already puts the dialog on screen; callers get it back only to keep or dismiss
        // it.
        return new AlertDialog.Builder(context)
                .setTitle(R.string.manual_barcode)
                .setView(input)
                .setPositiveButton(R.string.accept, (dialog, which) -> {
                    // Surrounding spaces are dropped. An empty entry still reaches the listener,
                    // as "" with type 0.
                    String barcode = input.getText().toString().trim();
                    listener.onBarcodeListened(barcode, barcode.length());
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
