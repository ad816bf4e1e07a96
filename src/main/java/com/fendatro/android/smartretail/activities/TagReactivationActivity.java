/*
 * Collects distinct product tags read by RFID and sends them in one reactivation upload.
 * onEpcListened drops invalid reads and reads after destruction. On the UI thread it adds new tags
 * to the protected epcs set, which reload shows as a total and a list. upload and onUploaded are
 * protected, so a subclass can send the same set another way and reuse the clearing and success
 * alert. Reading restarts in each onResume.
 */
package com.fendatro.android.smartretail.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;


import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;
import com.fendatro.android.smartretail.interfaces.EpcListener;
import com.fendatro.android.smartretail.interfaces.TriggerListener;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Tag reactivation: the products' tags are read and sent to the server in one upload.
 */
public class TagReactivationActivity extends BaseReceiverActivity implements EpcListener, TriggerListener, BackActionHandler {
    /**
     * Protected so that subclasses can send the same tags. It is changed only on the UI thread.
     */
    protected final HashSet<String> epcs = new HashSet<>();
    private TextView countText;
    private ArrayAdapter<String> epcsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_reactivation);

        countText = findViewById(R.id.text_count);
        epcsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ((ListView) findViewById(R.id.list_epcs)).setAdapter(epcsAdapter);
        reload();
    }

    @Override
    public void onResume() {
        super.onResume();

        useRfidReading();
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
    public void onEpcListened(String epc, String rssi) {
        saveEPCsInTxt(epc);
        // Only the products' tags are taken
        if (isActivityDestroyed || !Application.EPC_INFO.isValidEpc(epc)) {
            return;
        }
        runOnUiThread(() -> {
            // The screen is redrawn only for a new tag; a repeat read changes nothing.
            if (epcs.add(epc)) {
                reload();
            }
        });
    }

    protected void upload() {
        // The success path goes through onUploaded, which empties the set and shows the alert.
        uploadTagReactivation(this::onUploaded, epcs);
    }

    protected void onUploaded() {
        epcs.clear();
        reload();
        showUploadedAlert(R.string.status_success_message);
    }

    private void reload() {
        // The label is followed by a space and the set size, e.g. the total label then " 5" for
        // five tags.
        countText.setText(getString(R.string.reception_total_equal) + " " + epcs.size());
        epcsAdapter.clear();
        // The list follows the HashSet's iteration order, not the order in which tags were read.
        epcsAdapter.addAll(epcs);
    }
}
