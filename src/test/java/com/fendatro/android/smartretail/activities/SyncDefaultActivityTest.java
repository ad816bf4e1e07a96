package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.gridTitles;
import static com.fendatro.android.smartretail.TestSetup.openFromMenu;
import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;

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

/**
 * The list menu's Synchronize opens the synchronization screen, whose master data download fills
 * the database from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncDefaultActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private RetailServer server;

    @Before
    public void setUp() throws Exception {
        server = new RetailServer().start(0);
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
        for (int title : new int[]{R.string.sync_download_title, R.string.sync_download_main}) {
            grid.getChildAt(gridTitles(grid).indexOf(context.getString(title))).performClick();
        }

        UnitOfWork unitOfWork = new UnitOfWork(context);
        waitFor(() -> unitOfWork.getProductRepository().count() == server.getRecords("Products").size());
        assertEquals(server.getRecords("Stores").size(), unitOfWork.getStoreRepository().count());
    }
}
