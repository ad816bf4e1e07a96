/*
 * Runs package cancellation from the menu against a RetailServer created and started on port 0,
 * with no data passed in. The test waits until three packages are stored and no progress shows.
 * Two labels are then scanned around a refused one of another store. Syncing is checked to reach
 * the cancellation service alone, with both labels in EPCS.
 */
package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.isDialogShown;
import static com.fendatro.android.smartretail.TestSetup.openFromMenu;
import static com.fendatro.android.smartretail.TestSetup.progressShown;
import static com.fendatro.android.smartretail.TestSetup.scan;
import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ListView;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.managers.AccountManager;
import com.fendatro.android.smartretail.stubs.server.RetailServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

/**
 * Sale order package cancellation: the store's orders are downloaded, package labels scanned as on
 * the approval screen, and the scanned ones sent to the cancellation service.
 */
@RunWith(RobolectricTestRunner.class)
public class SalesOrderPackagesCancellationActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private RetailServer server;

    @Before
    public void setUp() throws Exception {
        // Started with port 0, so the licence takes the actual address from getBaseUrl.
        server = new RetailServer().start(0);
        storeLicence(context, new JSONObject().put("BaseUrl", server.getBaseUrl()).put("ClientId", 2).put("EpcHeader", "30"));
        new AccountManager(context).setUserToken("tok-demo-7f3a");
        Application.STORE_ID = 1;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void scannedPackagesAreCancelled() throws Exception {
        SalesOrderPackagesCancellationActivity cancellation = openFromMenu("SALE_ORDER_PACKAGES_CANCELLATION",
                R.id.button_sale_order_packages_cancelation, SalesOrderPackagesCancellationActivity.class);
        // Three packages must be stored and the progress indicator gone before the first scan.
        waitFor(() -> new UnitOfWork(context).getSaleOrderPackageRepository().count() == 3 && !progressShown());
        ListView list = cancellation.findViewById(R.id.list_sale_order_packages);

        scan("PKG-101");
        // A package of an order to another store is refused
        scan("PKG-111");
        // The refusal dialog is awaited rather than asserted at once, then dismissed before the
        // next scan.
        waitFor(() -> isDialogShown(context.getString(R.string.box_invalid_store)));
        ShadowDialog.getLatestDialog().dismiss();
        scan("PKG-102");
        // The refused label is not listed; the two rows are PKG-101 and PKG-102.
        assertEquals(2, list.getAdapter().getCount());

        shadowOf(cancellation).clickMenuItem(R.id.item_sync);
        waitFor(() -> !server.getUploads("set_sale_order_packages_cancellation").isEmpty());
        JSONArray cancelled = server.getUploads("set_sale_order_packages_cancellation").get(0).getJSONArray("EPCS");
        // Compared as sets, so the order within EPCS does not matter; the first two entries must
        // be the two labels.
        assertEquals(Set.of("PKG-101", "PKG-102"), Set.of(cancelled.getString(0), cancelled.getString(1)));
        // Cancelling sends nothing to the approval service.
        assertEquals(0, server.getUploads("set_sale_order_packages_approbation").size());
    }
}
