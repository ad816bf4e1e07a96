/*
 * Tests the synchronization screen, reached from the list menu, with a licence that points at a
 * local RetailServer and a user token. The first test taps two grid entries, found by their
 * titles, to start the master data download. It then waits until the local product count equals
 * the server's and checks that the stores match too. The second test runs Export through two
 * confirmations and takes the chooser Intent the screen starts. It opens the zip behind that
 * Intent's stream Uri and checks that it holds a database file starting with the SQLite header.
 */
package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.clickPositive;
import static com.fendatro.android.smartretail.TestSetup.gridTitles;
import static com.fendatro.android.smartretail.TestSetup.isDialogShown;
import static com.fendatro.android.smartretail.TestSetup.openFromMenu;
import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.managers.AccountManager;
import com.fendatro.android.smartretail.stubs.server.RetailServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The list menu's Synchronize opens the synchronization screen, whose master data download fills
 * the database from the server and whose Export mails the database and settings as a zip.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncDefaultActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private RetailServer server;

    @Before
    public void setUp() throws Exception {
        server = new RetailServer().start(0);
        // The licence is parsed from a JSON literal, and BaseUrl is added afterwards because the
        // server's address is only known once it runs.
        storeLicence(context, new JSONObject("{\"ClientId\":1,\"EpcHeader\":\"30\",\"ProductModelCharStart\":2,\"ProductModelCharEnd\":7,"
                + "\"ColorCharStart\":8,\"ColorCharEnd\":10,\"SizeCharStart\":11,\"SizeCharEnd\":13}").put("BaseUrl", server.getBaseUrl()));
        new AccountManager(context).setUserToken("tok-demo-7f3a");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void synchronizeDownloadsTheMasterData() {
        SyncDefaultActivity sync = openFromMenu("SYNCHRONIZATION,ADVANCED_CONFIGURATION", R.id.button_sync, SyncDefaultActivity.class);
        RecyclerView grid = sync.findViewById(R.id.recycler_view);
        // The titles are looked up again on each pass, because the first tap changes the grid, so
        // no position is hard-coded.
        for (int title : new int[]{R.string.sync_download_title, R.string.sync_download_main}) {
            grid.getChildAt(gridTitles(grid).indexOf(context.getString(title))).performClick();
        }

        UnitOfWork unitOfWork = new UnitOfWork(context);
        // Products are compared by count with the server's records, and the wait ends only when
        // that count is reached. The stores are then compared without waiting.
        waitFor(() -> unitOfWork.getProductRepository().count() == server.getRecords("Products").size());
        assertEquals(server.getRecords("Stores").size(), unitOfWork.getStoreRepository().count());
    }

    @Test
    public void exportMailsAZipThatHoldsTheDatabase() throws Exception {
        SyncDefaultActivity sync = openFromMenu("SYNCHRONIZATION,ADVANCED_CONFIGURATION", R.id.button_sync, SyncDefaultActivity.class);
        shadowOf(sync).clickMenuItem(R.id.item_export);
        // The first confirmation starts the export; the second dialog, asking about sending the
        // configuration, is awaited before it is accepted.
        clickPositive();
        waitFor(() -> isDialogShown(context.getString(R.string.sync_activity_send_configuration_confirm)));
        clickPositive();

        // Export starts a chooser that wraps the actual send Intent, so the zip Uri is read from
        // the inner Intent's EXTRA_STREAM.
        Intent chooser = shadowOf(sync).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri zip = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        Set<String> entries = new HashSet<>();
        // The zip is read through the content resolver, the same way a receiving app would read
        // it, and each entry name is collected.
        try (InputStream in = context.getContentResolver().openInputStream(zip); ZipInputStream files = new ZipInputStream(in)) {
            for (ZipEntry entry = files.getNextEntry(); entry != null; entry = files.getNextEntry()) {
                entries.add(entry.getName());
                if (entry.getName().equals("rfidMobile.db")) {
                    // An SQLite database file begins with the text "SQLite format 3", so checking
                    // these 15 bytes shows the entry is a real database.
                    assertEquals("SQLite format 3", new String(files.readNBytes(15)));
                }
            }
        }
        // The set of entry names is the failure message, so when the database is missing the
        // message shows which entries the zip did hold.
        assertTrue(entries.toString(), entries.contains("rfidMobile.db"));
    }
}
