/*
 * Shows every downloaded road map of every mail company as a checkable row and counts RFID reads
 * against the checked rows. RoadMapDispatchManager holds the dispatch state: it matches each EPC,
 * tracks the EPCs expected from the checked rows and clears the tables after upload. A tag read
 * rebuilds the list and keeps the checks, a check change recomputes the expected EPCs, and both
 * end in refreshTotals. Finishing asks for a signature and then uploads, and a successful upload
 * clears the tables and closes the screen.
 */
package com.fendatro.android.smartretail.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.adapters.RoadMapDispatchAdapter;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.entities.MailCompany;
import com.fendatro.android.smartretail.enumerators.RFID_SESSION;
import com.fendatro.android.smartretail.helpers.ToneHelper;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;
import com.fendatro.android.smartretail.interfaces.EpcListener;
import com.fendatro.android.smartretail.interfaces.TriggerListener;
import com.fendatro.android.smartretail.listitems.ItemRoadMapDispatch;
import com.fendatro.android.smartretail.managers.RoadMapDispatchManager;
import com.fendatro.android.smartretail.services.RfidService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Dispatch of the road maps downloaded for the stores and mail companies chosen on the road map
 * dispatch screen: their boxes are read, and the dispatch is signed and uploaded.
 */
public class RoadMapDispatchByStoreAndMailActivity extends BaseReceiverActivity implements EpcListener, TriggerListener, BackActionHandler {
    /**
     * Holds the dispatch data and the current mail company, which getDispatches switches one
     * company at a time.
     */
    private RoadMapDispatchManager roadMapDispatchManager;
    private RoadMapDispatchAdapter adapter;
    private TextView totalsTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_road_map_dispatch_by_store_and_mail);

        totalsTextView = findViewById(R.id.totalsTextView);
        roadMapDispatchManager = new RoadMapDispatchManager(this);
        adapter = new RoadMapDispatchAdapter(new RoadMapDispatchAdapter.Callback() {
            // Tapping a row does nothing here; changing its check recomputes the expected EPCs and
            // the totals.
            @Override public void onItemClick(long roadMapDispatchId) { }
            @Override public void onCheckChanged(int position) { refreshExpectedEpcs(); }
        });
        ((ListView) findViewById(R.id.roadMapsListView)).setAdapter(adapter);

        // Every road map downloaded is checked to start with.
        List<ItemRoadMapDispatch> items = getDispatches(new ArrayList<>());
        // getDispatches is given no checked ids, so every row is checked here instead, and
        // refreshExpectedEpcs then starts from all of them.
        for (ItemRoadMapDispatch item : items) {
            item.setChecked(true);
        }
        adapter.setList(items);
        refreshExpectedEpcs();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The same reader set-up as the road map screen, except that the reader always works in
        // RFID mode.
        if (Application.DEVICE_HANDLER.isDeviceInValidState()) {
            Application.DEVICE_HANDLER.removeFilters();
            Application.USE_FILTER = false;
            Application.DEVICE_HANDLER.setSession(RFID_SESSION.SESSION_S1);
            Application.DEVICE_HANDLER.setPower(Application.CONFIG_INFO.POWER_CONFIG.getPowerForRoadMapDispatch());
            Application.DEVICE_HANDLER.useRfid();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_road_map_dispatch, menu);
        // The shared dispatch menu shows only the finish item on this screen.
        menu.findItem(R.id.item_finish).setVisible(true);
        menu.findItem(R.id.item_sync).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_finish) {
            finishDispatch();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void finishDispatch() {
        // With no reads an error is shown. When all reads are complete the screen goes straight to
        // the signature. When the reads are partial the user must confirm before signing.
        if (!roadMapDispatchManager.areThereReadBoxes()) {
            showAlertDialogError(R.string.road_map_no_package_exists_message);
        } else if (roadMapDispatchManager.areReadsComplete()) {
            showSignatureDialog();
        } else {
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_alert_confirm)
                    .setTitle(getString(R.string.attention))
                    .setMessage(R.string.upload_road_map_dispatch_incomplete)
                    .setPositiveButton(R.string.yes, (dialog, which) -> showSignatureDialog())
                    .setNegativeButton(R.string.no, null)
                    .show();
        }
    }

    private void showSignatureDialog() {
        // The signature is saved as roadMapReceptionImage.png, then the dispatch uploads, and
        // showSyncOkAlert runs on success.
        showSignatureDialog("roadMapReceptionImage.png", () -> uploadRoadMapDispatch(this::showSyncOkAlert));
    }

    private void showSyncOkAlert() {
        // The tables are cleared first. The alert cannot be cancelled, so OK is the only way out,
        // and it finishes the activity.
        roadMapDispatchManager.clearDataFromTables();

        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_sync_ok)
                .setTitle(R.string.sync_ok_alert)
                .setMessage(R.string.package_sync_ok_to_server)
                .setPositiveButton(R.string.ok, (dialog, which) -> finish())
                .setCancelable(false)
                .show();
    }

    @Override
    public void onEpcListened(String epc, String power) {
        // The EPC is saved even after the activity is destroyed. Matching runs on the UI thread
        // because it rebuilds the list.
        saveEPCsInTxt(epc);

        if (!isActivityDestroyed) {
            runOnUiThread(() -> {
                // The list is rebuilt and a tone played only when processEpc returns true for this
                // EPC.
                if (roadMapDispatchManager.processEpc(epc)) {
                    loadDispatches();
                    ToneHelper.playTagFoundSound();
                }
            });
        }
    }

    @Override
    public void onTriggerPressed() {
        if (!isActivityDestroyed && Application.DEVICE_HANDLER.isDeviceInValidState())
            RfidService.startAction(this);
    }

    @Override
    public void onTriggerReleased() {
        if (!isActivityDestroyed && Application.DEVICE_HANDLER.isDeviceInValidState())
            RfidService.stopAction(this);
    }

    private void loadDispatches() {
        // The checked ids are read from the current rows before the list is replaced, so the
        // rebuilt rows keep the user's checks. Only the totals are refreshed here; the expected
        // EPCs are not recomputed.
        adapter.setList(getDispatches(roadMapDispatchManager.getCheckedDispatchIds(adapter.getList())));
        refreshTotals();
    }

    /**
     * The road maps of every mail company, as the manager gives them one company at a time.
     */
    private List<ItemRoadMapDispatch> getDispatches(List<Long> checkedDispatchIds) {
        List<ItemRoadMapDispatch> items = new ArrayList<>();
        for (MailCompany mailCompany : roadMapDispatchManager.getMailItems()) {
            // The company must be set before getMailDispatches, because the dispatches come from
            // the company just set.
            roadMapDispatchManager.setAndGetMailCompany(mailCompany.getId());
            items.addAll(roadMapDispatchManager.getMailDispatches(checkedDispatchIds));
        }
        return items;
    }

    private void refreshExpectedEpcs() {
        roadMapDispatchManager.refreshExpectedEpcs(adapter.getList());
        refreshTotals();
    }

    private void refreshTotals() {
        // Only checked rows count. For example, checked rows at 5 of 10 and 2 of 4 plus an
        // unchecked row at 3 of 3 show "7 / 14".
        int total = 0;
        int read = 0;
        for (ItemRoadMapDispatch item : adapter.getList()) {
            if (item.isChecked()) {
                total += item.getTotal();
                read += item.getRead();
            }
        }
        totalsTextView.setText(String.format(Locale.US, "%d / %d", read, total));
    }
}
