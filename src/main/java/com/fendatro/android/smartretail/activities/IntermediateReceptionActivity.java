/*
 * Reads box (package) RFID tags during intermediate reception for the store the manager reports as
 * current. Tag reads arrive in onEpcListened, which saves each valid, unseen package EPC and only
 * sets the newEpcRead flag. A Handler loop polls that flag every 100 ms, then refreshes the read
 * counter and list and plays a tone. Reading is started either by the hardware trigger or by the
 * on-screen button, and currentRfidMethod keeps the other source from interfering until stopRfid
 * resets it. The menu can re-download data, return to store selection, or upload once at least one
 * package is complete; a successful upload clears the local tables.
 */
package com.fendatro.android.smartretail.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.adapters.IntermediateReceptionPackageAdapter;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.enumerators.RFID_METHOD;
import com.fendatro.android.smartretail.enumerators.RFID_SESSION;
import com.fendatro.android.smartretail.helpers.ToneHelper;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;
import com.fendatro.android.smartretail.interfaces.EpcListener;
import com.fendatro.android.smartretail.interfaces.TriggerListener;
import com.fendatro.android.smartretail.managers.IntermediateReceptionManager;
import com.fendatro.android.smartretail.services.RfidService;

import java.util.ArrayList;
import java.util.List;

public class IntermediateReceptionActivity extends BaseReceiverActivity implements EpcListener, TriggerListener, BackActionHandler {

    protected IntermediateReceptionManager receptionManager;
    protected TextView totalPackagesText;
    protected TextView receivedPackageEpcsText;
    /**
     * UNDEFINED when idle, TRIGGER or BUTTON while that source owns the reading; only stopRfid
     * resets it.
     */
    private RFID_METHOD currentRfidMethod = RFID_METHOD.UNDEFINED;
    private Button button;
    private ListView listView;
    private IntermediateReceptionPackageAdapter packageAdapter;
    /**
     * Set by the tag listener and cleared by the polling loop, which does the UI work and plays
     * the tone.
     */
    private boolean newEpcRead;
    private long storeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_intermediate_reception);

        button = findViewById(R.id.button_audit);
        totalPackagesText = findViewById(R.id.text_total_packages);
        receivedPackageEpcsText = findViewById(R.id.text_received_package_epcs);
        listView = findViewById(R.id.list_reception_packages);

        receptionManager = new IntermediateReceptionManager(this);
        storeId = receptionManager.getCurrentStore();

        receivedPackageEpcsText.setText(receptionManager.getDescriptionStore(storeId));

        packageAdapter = new IntermediateReceptionPackageAdapter(new ArrayList<>());
        listView.setAdapter(packageAdapter);

        // Starts the 100 ms polling loop once per creation.
        checkReadStatus();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Readies the reader for box reads: no filters, session S1, the configured
        // intermediate-reception power, then RFID mode.
        if (Application.DEVICE_HANDLER.isDeviceInValidState()) {
            Application.DEVICE_HANDLER.removeFilters();
            Application.USE_FILTER = false;
            Application.DEVICE_HANDLER.setSession(RFID_SESSION.SESSION_S1);
            Application.DEVICE_HANDLER.setPower(Application.CONFIG_INFO.POWER_CONFIG.getPowerForIntermediateReception());
            Application.DEVICE_HANDLER.useRfid();
        }

        reloadTextViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_intermediate_reception_package, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.item_sync_download) {
            showDownloadConfirmationAlertDialog();

        } else if (item.getItemId() == R.id.item_show_stores) {
            showStoreSelectionAlertDialog();

        } else if (item.getItemId() == R.id.item_sync_upload) {
            upload();
        }

        // Every item falls through to the superclass as well, even when handled above.
        return super.onOptionsItemSelected(item);
    }

    private void showStoreSelectionAlertDialog() {
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_alert_confirm)
                .setTitle(getString(R.string.home_store))
                .setMessage(R.string.intermediate_reception_warning)
                .setPositiveButton(R.string.yes, (dialog, which) -> goToIntermediateReceptionStoreSelectionActivity())
                .setNegativeButton(R.string.no, null)
                .show();
    }

    private void showDownloadConfirmationAlertDialog() {
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_alert_confirm)
                .setTitle(getString(R.string.sync_road_map_confirm))
                .setMessage(R.string.sync_road_map_download_confirm)
                .setPositiveButton(R.string.yes, (dialog, which) -> download())
                .setNegativeButton(R.string.no, null)
                .show();
    }

    protected void download() {
        downloadIntermediateReceptionInfo(() -> {
            // The activity is finished and relaunched with the same intent, so it rebuilds from
            // the freshly downloaded data.
            finish();
            startActivity(getIntent());
        }, storeId);
    }

    private void upload() {
        // Upload is refused unless the manager reports at least one completely read package.
        if (validateFinishingIntermediateReception()) {
            return;
        }

        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_question_confirm)
                .setTitle(getString(R.string.sync_title))
                .setMessage(R.string.sync_package_confirm)
                .setPositiveButton(R.string.yes, (dialog, which) -> uploadIntermediateReceptionPackages(this::showSyncOkAlert))
                .setNegativeButton(R.string.no, null)
                .show();
    }

    private boolean validateFinishingIntermediateReception() {
        if (!receptionManager.anyPackageThatWereReadComplete()) {
            showAlertDialogError(R.string.road_map_no_package_exists_message);
            return true;
        }

        return false;
    }

    private void showSyncOkAlert() {
        // Local reception data is cleared before the dialog appears. The dialog cannot be
        // cancelled, so the user always leaves through store selection.
        clearDataFromAllRoadMapTables();

        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_sync_ok)
                .setTitle(R.string.sync_ok_alert)
                .setMessage(R.string.package_sync_ok_to_server)
                .setPositiveButton(R.string.accept, (dialog, which) -> goToIntermediateReceptionStoreSelectionActivity())
                .setCancelable(false)
                .show();
    }

    private void clearDataFromAllRoadMapTables() {
        receptionManager.clearDataFromAllTables();
        reloadTextViews();
    }

    private void goToIntermediateReceptionStoreSelectionActivity() {
        Intent intent = new Intent(
                IntermediateReceptionActivity.this,
                IntermediateReceptionStoreSelectionActivity.class
        );

        startActivity(intent);
        finish();
    }

    @Override
    public void onEpcListened(String epc, String power) {
        // Every read is written to the text log first, even after the activity is destroyed.
        saveEPCsInTxt(epc);

        if (!isActivityDestroyed) {
            // Only valid package EPCs are kept, and only when not already recorded as a read EPC
            // or as a read package; duplicates are dropped silently.
            if (Application.EPC_INFO.isValidPackageEpc(epc) && !receptionManager.wasEpcRead(epc) && !receptionManager.wasPackageRead(epc)) {

                receptionManager.savePackageEPC(epc);
                // No view is touched here; the polling loop picks up this flag.
                newEpcRead = true;
            }
        }
    }

    private void reloadTextViews() {
        // Both lists are built on the calling thread; only the text and adapter updates are posted
        // to the UI thread.
        List totalPackets = receptionManager.getItemsToReceive();
        List readPackets = receptionManager.getReadPackets(totalPackets);

        runOnUiThread(() -> {
            // Example: 3 read of 10 expected boxes passes 3 and 10 into the format string.
            totalPackagesText.setText(String.format(getString(R.string.reception_read_boxes_numbers), readPackets.size(), totalPackets.size()));
            packageAdapter.setList(totalPackets);
        });
    }

    @Override
    public void onTriggerPressed() {
        // The trigger starts reading only when the button is not in control and reading is not
        // already running.
        if (currentRfidMethod != RFID_METHOD.BUTTON && !isActivityDestroyed && !Application.IS_RFID_STARTED) {
            currentRfidMethod = RFID_METHOD.TRIGGER;
            startRfid();

            runOnUiThread(() -> {
                button.setText(getString(R.string.reception_reading));
            });
        }
    }

    @Override
    public void onTriggerReleased() {
        // Releasing the trigger stops reading unless the on-screen button started it.
        if (currentRfidMethod != RFID_METHOD.BUTTON && !isActivityDestroyed && Application.IS_RFID_STARTED) {
            stopRfid();
        }
    }

    public void onClick(View view) {
        // The button toggles reading, but is ignored while the trigger is holding reading or the
        // device is not ready.
        if (currentRfidMethod != RFID_METHOD.TRIGGER && Application.DEVICE_HANDLER.isDeviceInValidState()) {
            if (!Application.IS_RFID_STARTED) {
                currentRfidMethod = RFID_METHOD.BUTTON;
                startRfid();

                runOnUiThread(() -> {
                    button.setText(getString(R.string.reception_stop));
                });

            } else {
                stopRfid();
            }
        }
    }

    void startRfid() {
        RfidService.startAction(this);
    }

    void stopRfid() {
        RfidService.stopAction(this);
        // Resetting to UNDEFINED lets either the trigger or the button start the next read.
        currentRfidMethod = RFID_METHOD.UNDEFINED;

        runOnUiThread(() -> {
            button.setText(getString(R.string.reception_start));
        });
    }

    private void checkReadStatus() {
        // The Handler is created in onCreate, so its runnable runs on the main thread.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Once the activity is destroyed the runnable stops reposting, which ends the
                // loop.
                if (isActivityDestroyed) {
                    return;
                }

                if (newEpcRead) {
                    reloadTextViews();
                    ToneHelper.playTagFoundSound();
                    newEpcRead = false;
                }

                // Reposts itself every 100 ms; many tags read within one period produce one
                // refresh and one tone.
                handler.postDelayed(this, 100);
            }
        });
    }
}
