/*
 * Runs the master data download three times on the sync screen against a local RetailServer. The
 * first run has no type choice, the second is answered Updates and the third Complete. After the
 * first and last runs the store table must hold exactly the server's stores; after the last run
 * the colours, brands and products must match the server's counts as well. downloadMainData clears
 * the saved download state before each run, so every call downloads again, and waits until the
 * helper no longer reports the days as expired.
 */
package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.gridTitles;
import static com.fendatro.android.smartretail.TestSetup.openFromGrid;
import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.helpers.UpdateMasterTablesHelper;
import com.fendatro.android.smartretail.managers.AccountManager;
import com.fendatro.android.smartretail.stubs.server.RetailServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The sync screen's master data download: the first one is complete, then the user chooses
 * "Updates" and "Complete".
 */
@RunWith(RobolectricTestRunner.class)
public class SyncMainDataTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private RetailServer server;

    @Before
    public void setUp() throws Exception {
        server = new RetailServer().start(0);
        storeLicence(context, new JSONObject().put("ClientId", 2).put("BaseUrl", server.getBaseUrl()));
        new AccountManager(context).setUserToken("tok-demo-7f3a");
        Application.STORE_ID = 1;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void updatesThenCompleteKeepTheStores() throws Exception {
        // This test opens SyncActivity from a single home grid entry, not SyncDefaultActivity from
        // the menu button.
        SyncActivity sync = openFromGrid("SYNCHRONIZATION,ADVANCED_CONFIGURATION", SyncActivity.class, R.string.menu_item_sync);
        RecyclerView grid = sync.findViewById(R.id.recycler_view);
        UnitOfWork unitOfWork = new UnitOfWork(context);

        // A type of 0 answers no dialog, because the first download is expected to run without
        // asking for a type.
        downloadMainData(grid, 0);
        assertEquals(server.getRecords("Stores").size(), unitOfWork.getStoreRepository().count());
        downloadMainData(grid, R.string.updates);
        downloadMainData(grid, R.string.complete);

        assertEquals(server.getRecords("Stores").size(), unitOfWork.getStoreRepository().count());
        assertEquals(server.getRecords("Colors").size(), unitOfWork.getColorRepository().count());
        assertEquals(server.getRecords("Brands").size(), unitOfWork.getBrandRepository().count());
        assertEquals(server.getRecords("Products").size(), unitOfWork.getProductRepository().count());
    }

    /** Taps "Download master data", chooses the download type when asked and waits for its end. */
    private void downloadMainData(RecyclerView grid, int type) {
        // Clearing these preferences makes each call start from an expired state, so the wait at
        // the end can only pass after the new download. commit writes synchronously, so the clear
        // is done before the tap.
        context.getSharedPreferences("UpdateMasterTables", Context.MODE_PRIVATE).edit().clear().commit();
        List<String> titles = gridTitles(grid);
        // The main download entry is tapped directly when it already shows; otherwise the section
        // title is tapped first and the titles are read again, because the grid has changed.
        if (!titles.contains(context.getString(R.string.sync_download_main))) {
            grid.getChildAt(titles.indexOf(context.getString(R.string.sync_download_title))).performClick();
            titles = gridTitles(grid);
        }
        grid.getChildAt(titles.indexOf(context.getString(R.string.sync_download_main))).performClick();
        if (type != 0) {
            AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
            // The positive button is Updates and the negative is Complete; any nonzero type other
            // than R.string.updates picks Complete.
            choice.getButton(type == R.string.updates ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        // A new helper is built on each poll, so every check reads the stored state as it is at
        // that moment.
        waitFor(() -> !new UpdateMasterTablesHelper(context).haveTheDaysExpired());
    }
}
