/*
 * Collects the product tags read for one externally coded document and sends them with the typed
 * code and the store. Tags are gathered in memory only, on the UI thread. A successful upload
 * empties the set and the field. A failed one keeps them so the user can resend.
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
import com.fendatro.android.smartretail.helpers.ProgressHelper;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;
import com.fendatro.android.smartretail.interfaces.EpcListener;
import com.fendatro.android.smartretail.interfaces.TriggerListener;
import com.fendatro.android.smartretail.managers.DownloadManager;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Reception by external code: the document's code is typed, the products' tags are read and both
 * are sent with the store.
 */
public class ReceptionCadonActivity extends BaseReceiverActivity implements EpcListener, TriggerListener, BackActionHandler {
    /**
     * Each valid tag is kept once, in the order it was first read; the set lives only as long as
     * this screen.
     */
    private final Set<String> epcs = new LinkedHashSet<>();
    private EditText externalCodeText;
    private TextView epcsReadText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reception_cadon);

        externalCodeText = findViewById(R.id.edit_external_code);
        epcsReadText = findViewById(R.id.text_epcs_read);
        reloadCount();
    }

    @Override
    public void onResume() {
        super.onResume();

        // This screen reads only by RFID and does not offer the switch of other reception screens.
        useRfidReading();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_reception_cadon, menu);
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
    public void onEpcListened(String epc, String rssi) {
        saveEPCsInTxt(epc);
        // Invalid tags are logged but never counted.
        if (!isActivityDestroyed && Application.EPC_INFO.isValidEpc(epc)) {
            runOnUiThread(() -> {
                // Adding and counting run on the UI thread, the same thread that clears the set
                // after an upload.
                epcs.add(epc);
                reloadCount();
            });
        }
    }

    private void upload() {
        // The code is trimmed; a blank code shows the error and nothing is sent.
        String externalCode = externalCodeText.getText().toString().trim();
        if (externalCode.isEmpty()) {
            showAlertDialogError(R.string.reception_cadon_external_code_missing);
            return;
        }
        // The progress dialog is dismissed on every outcome below.
        ProgressHelper.show(this, true, R.string.sync_reception_uploading, 0);
        try {
            downloadManager.uploadReceptionInfo(new DownloadManager.OnSyncListener() {
                @Override
                public void onSyncOk() {
                    runOnUiThread(() -> {
                        ProgressHelper.dismiss();
                        // The set is emptied only after success, so tags read while the upload was
                        // running are dropped too.
                        epcs.clear();
                        externalCodeText.setText("");
                        reloadCount();
                        showUploadedAlert(R.string.package_sync_ok_to_server);
                    });
                }

                @Override
                public void onSyncError(String error) {
                    ProgressHelper.dismiss();
                    showAlertDialogError(R.string.sync_error);
                }
            }, externalCode, Application.STORE_ID, new ArrayList<>(epcs));
        } catch (JSONException e) {
            // A JSONException thrown while the upload is being built leaves the tags and the code
            // in place.
            ProgressHelper.dismiss();
            showAlertDialogError(e.getMessage());
        }
    }

    private void reloadCount() {
        // The count shown is the number of distinct valid tags.
        epcsReadText.setText(getString(R.string.reception_epcs_read, epcs.size()));
    }
}
