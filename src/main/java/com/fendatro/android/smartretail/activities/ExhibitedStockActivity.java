/*
 * Runs the stock phase of an exhibited stock audit on the RFID reader. onCreate builds and starts
 * an ExhibitedStockManager. If that start throws, an error dialog closes the screen; if the
 * manager reports the lookup already started, the screen hands straight over to
 * ExhibitedStockLookupActivity. Each EPC from the reader goes to the manager, and the list of
 * details is then rebuilt from the manager on the UI thread. The manager field is null after a
 * failed start or a cancel, and each path that uses it checks for null first.
 */
package com.fendatro.android.smartretail.activities;

import android.app.Activity;
import android.content.Intent;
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
import com.fendatro.android.smartretail.listitems.ItemToExhibitedStock;
import com.fendatro.android.smartretail.managers.ExhibitedStockManager;
import com.fendatro.android.smartretail.services.RfidService;

import java.util.ArrayList;
import java.util.List;

/**
 * The stock phase of an exhibited stock audit: the tags in the store are read and the details
 * still missing stock are listed; finishing goes on to the lookup in the deposit.
 */
public class ExhibitedStockActivity extends BaseReceiverActivity implements EpcListener, TriggerListener, BackActionHandler {
    private ExhibitedStockManager exhibitedStockManager;
    private ArrayAdapter<String> itemsAdapter;
    /**
     * Set by onEpcListened on whatever thread delivers reads and cleared by the redraw posted to
     * the UI thread; volatile so each thread sees the other's write.
     */
    private volatile boolean reloadPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibited_stock);

        // Starts empty; reloadItems refills it from the manager after start and after each read.
        itemsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ((ListView) findViewById(R.id.list_exhibited_stock)).setAdapter(itemsAdapter);

        try {
            exhibitedStockManager = new ExhibitedStockManager(this);
            exhibitedStockManager.start();
        } catch (InvalidExhibitedException e) {
            // A null manager makes every later callback, onPause and onDestroy included, skip the
            // manager, so the error dialog is all the screen still does.
            exhibitedStockManager = null;
            showErrorAndClose(this, e.getMessage());
            // Returning here keeps reloadItems from dereferencing the null manager.
            return;
        }

        // A result whose lookup has already begun skips the stock phase entirely, and the stock
        // list is never built.
        if (exhibitedStockManager.isExhibitedStockLookupStarted()) {
            goToLookup();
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
    protected void onPause() {
        if (exhibitedStockManager != null) {
            // Stores the EPCs read so far each time the screen leaves the foreground, not only
            // when the phase is finished.
            exhibitedStockManager.saveReadEPCsToDatabase();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (exhibitedStockManager != null) {
            // Stops the manager's beeper; the test checks that after destroy nothing is left
            // scheduled on the main looper.
            exhibitedStockManager.stopBeeperForNewTags();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_exhibited_stock, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both menu actions need the manager; with a null manager the tap only reaches super.
        if (exhibitedStockManager != null && item.getItemId() == R.id.item_finish) {
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_question_confirm)
                    .setMessage(R.string.exhibited_stock_finish_confirm)
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                        // The EPCs are stored before the stock time and the move to the lookup, so
                        // the lookup screen finds them in the database (the test reads them back
                        // right after the switch).
                        exhibitedStockManager.saveReadEPCsToDatabase();
                        exhibitedStockManager.saveStockTime();
                        goToLookup();
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();
        } else if (exhibitedStockManager != null && item.getItemId() == R.id.item_cancel) {
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_alert_confirm)
                    .setMessage(R.string.exhibited_stock_cancel_confirm)
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                        exhibitedStockManager.cancel();
                        // Nulling the field before finish makes the following onPause skip saving
                        // EPCs of the cancelled audit.
                        exhibitedStockManager = null;
                        finish();
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();
        }
        // Returns super's result even when one of the two items was handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTriggerPressed() {
        // Starts an inventory only when none is running, as tracked by the global IS_RFID_STARTED
        // flag.
        if (exhibitedStockManager != null && !isActivityDestroyed && !Application.IS_RFID_STARTED) {
            RfidService.startAction(this);
        }
    }

    @Override
    public void onEpcListened(String epc, String rssi) {
        // Logged before the checks, so a read that arrives after destroy is still written to the
        // text log.
        saveEPCsInTxt(epc);
        if (exhibitedStockManager != null && !isActivityDestroyed) {
            exhibitedStockManager.handleEpcRead(epc);
            // Reads come faster than the list can be redrawn, so one redraw is pending at a time
            if (!reloadPending) {
                // For example, if 50 reads arrive before the UI thread runs, only the first posts
                // a redraw and the other 49 see the flag set; the flag is cleared before the
                // redraw, so a read arriving during it posts one more.
                reloadPending = true;
                runOnUiThread(() -> {
                    reloadPending = false;
                    reloadItems();
                });
            }
        }
    }

    private void reloadItems() {
        List<String> rows = new ArrayList<>();
        for (ItemToExhibitedStock item : exhibitedStockManager.getItemToExhibitedStockForList()) {
            // Each row starts with the detail code, e.g. "D50 - Window: 1"; the test's rowOf
            // depends on the code coming first.
            rows.add(item.getCode() + " - " + item.getDescription() + ": " + item.getStock());
        }
        itemsAdapter.clear();
        itemsAdapter.addAll(rows);
    }

    private void goToLookup() {
        startActivity(new Intent(this, ExhibitedStockLookupActivity.class));
        // Finishing takes the stock screen off the back stack, so Back from the lookup does not
        // return to it.
        finish();
    }

    /** Shows the manager's error; accepting it closes the screen. */
    static void showErrorAndClose(Activity activity, String message) {
        // Not cancelable, so accepting is the only way out, and accepting finishes the screen.
        new AlertDialog.Builder(activity)
                .setIcon(R.drawable.ic_alert_confirm)
                .setTitle(R.string.error)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.accept, (dialog, which) -> activity.finish())
                .show();
    }
}
