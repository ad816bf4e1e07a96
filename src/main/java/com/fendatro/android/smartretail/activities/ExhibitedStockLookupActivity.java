/*
 * Drives the lookup screen of an exhibited stock audit through an ExhibitedStockManager that is
 * built and switched to lookup mode in onCreate. If that start throws, the manager stays null, an
 * error is shown, and every later handler checks for null and does nothing. Tapping a row tells
 * the manager which detail the next read should match. Each RFID read goes to handleEpcLookup, and
 * the list is rebuilt only when that call returns true. Finishing saves the lookup time, closes
 * the audit in the manager and then uploads it.
 */
package com.fendatro.android.smartretail.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.exceptions.InvalidExhibitedException;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;
import com.fendatro.android.smartretail.interfaces.EpcListener;
import com.fendatro.android.smartretail.interfaces.TriggerListener;
import com.fendatro.android.smartretail.listitems.ItemToExhibitedStockLookup;
import com.fendatro.android.smartretail.managers.ExhibitedStockManager;
import com.fendatro.android.smartretail.services.RfidService;

import java.util.ArrayList;
import java.util.List;

/**
 * The lookup phase of an exhibited stock audit: the user picks a detail still missing stock and
 * reads one of its products in the deposit; finishing uploads the result.
 */
public class ExhibitedStockLookupActivity extends BaseReceiverActivity implements EpcListener, TriggerListener, BackActionHandler {
    private ExhibitedStockManager exhibitedStockManager;
    private ListView itemsList;
    private ArrayAdapter<String> itemsAdapter;
    /**
     * Kept in the same order as the adapter's rows, because reloadItems builds both from one list,
     * so a row position is also an index into this list.
     */
    private List<ItemToExhibitedStockLookup> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibited_stock);

        itemsList = findViewById(R.id.list_exhibited_stock);
        itemsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        itemsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, new ArrayList<>());
        itemsList.setAdapter(itemsAdapter);
        // Clicks can only arrive after onCreate has returned, so the manager is either set or null
        // here. Rows exist only when startLookup succeeded, because the failure path returns
        // before reloadItems.
        itemsList.setOnItemClickListener((parent, view, position, id) ->
                exhibitedStockManager.setExpectedReadDetailId(items.get(position).getDetailId()));

        // On InvalidExhibitedException the field is set back to null, because the guards in the
        // menu, trigger and tag handlers test for null. The return skips reloadItems, which would
        // otherwise call into the null manager.
        try {
            exhibitedStockManager = new ExhibitedStockManager(this);
            exhibitedStockManager.startLookup();
        } catch (InvalidExhibitedException e) {
            exhibitedStockManager = null;
            ExhibitedStockActivity.showErrorAndClose(this, e.getMessage());
            return;
        }
        reloadItems();
    }

    @Override
    public void onResume() {
        super.onResume();

        useRfidReading();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_exhibited_stock, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Without a manager the menu items do nothing and fall through to the default handling.
        if (exhibitedStockManager != null && item.getItemId() == R.id.item_finish) {
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_question_confirm)
                    .setTitle(R.string.sync_title)
                    .setMessage(R.string.sync_exhibited_stock_confirm)
                    .setPositiveButton(R.string.yes, (dialog, which) -> finishAndUpload())
                    .setNegativeButton(R.string.no, null)
                    .show();
        } else if (exhibitedStockManager != null && item.getItemId() == R.id.item_cancel) {
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_alert_confirm)
                    .setMessage(R.string.exhibited_stock_cancel_confirm)
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                        exhibitedStockManager.cancel();
                        finish();
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The lookup time is saved and the manager finished before the upload starts, so the upload
     * sends the completed state. The screen closes only from the accept button of the alert that
     * the upload callback shows. That alert cannot be cancelled, so the user must confirm.
     */
    private void finishAndUpload() {
        exhibitedStockManager.saveLookupTime();
        exhibitedStockManager.finish();
        uploadExhibitedStock(() -> new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_sync_ok)
                .setTitle(R.string.sync_ok_alert)
                .setMessage(R.string.client_audit_sync_ok)
                .setCancelable(false)
                .setPositiveButton(R.string.accept, (dialog, which) -> finish())
                .show());
    }

    @Override
    public void onTriggerPressed() {
        // A reading is started only when none is already running, as recorded in
        // Application.IS_RFID_STARTED.
        if (exhibitedStockManager != null && !isActivityDestroyed && !Application.IS_RFID_STARTED) {
            RfidService.startAction(this);
        }
    }

    @Override
    public void onEpcListened(String epc, String rssi) {
        // Every tag is written to the text log, even when the screen has no manager or has been
        // destroyed.
        saveEPCsInTxt(epc);
        // handleEpcLookup returns true only when the read changed the lookup. In that case the
        // list is rebuilt through runOnUiThread, because adapter changes must happen on the UI
        // thread.
        if (exhibitedStockManager != null && !isActivityDestroyed && exhibitedStockManager.handleEpcLookup(epc)) {
            runOnUiThread(this::reloadItems);
        }
    }

    private void reloadItems() {
        items = exhibitedStockManager.getItemToExhibitedStockLookupForList();
        List<String> rows = new ArrayList<>();
        for (ItemToExhibitedStockLookup item : items) {
            rows.add(item.getCode() + " - " + item.getDescription() + ": " + item.getStock());
        }
        // Choices are cleared because the rows are replaced and their positions may now refer to
        // other details.
        itemsList.clearChoices();
        itemsAdapter.clear();
        itemsAdapter.addAll(rows);
    }
}
