/*
 * Tests package approval against orders given to startBareServer: order 10 to store 3 with two
 * packages and order 11 to store 4 with one, both from store 1. The licence is written through
 * LicenseManager and loaded, and the activity is built directly rather than opened from the menu.
 * Labels are then scanned. Once PKG-101 is taken, a label of another destination, an unknown label
 * and a repeated one are each refused, and each refusal is read from its dialog. Syncing sends the
 * scanned labels to the approval service, after which the list and the count return to zero.
 */
package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.progressShown;
import static com.fendatro.android.smartretail.TestSetup.scan;
import static com.fendatro.android.smartretail.TestSetup.startBareServer;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.managers.AccountManager;
import com.fendatro.android.smartretail.managers.LicenseManager;
import com.fendatro.android.smartretail.stubs.server.RetailServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Sale order package approval: the store's orders are downloaded, package labels scanned (only
 * packages going to the same destination are taken) and the scanned ones approved on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class SaleOrderPackagesApprobationActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private RetailServer server;

    @Before
    public void setUp() throws Exception {
        // Orders 10 and 11 give three packages, the count the test waits for in the repository.
        server = startBareServer(new JSONObject().put("SalesOrders", new JSONArray()
                .put(saleOrder(10, 3, "PKG-101", "PKG-102"))
                .put(saleOrder(11, 4, "PKG-111"))));

        LicenseManager licenseManager = new LicenseManager(context);
        // The settings are saved and then loaded, so the app holds the base URL, client 2 and
        // EpcHeader 30 before the activity is built.
        licenseManager.setSettings(new JSONObject().put("BaseUrl", server.getBaseUrl()).put("ClientId", 2).put("EpcHeader", "30"));
        licenseManager.load();
        new AccountManager(context).setUserToken("tok");
        Application.STORE_ID = 1;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds an order from store 1 with one package per barcode; package ids are id * 10 + index,
     * so order 10 gives packages 100 and 101 and order 11 gives 110.
     */
    private static JSONObject saleOrder(long id, long destinationStoreId, String... barcodes) throws Exception {
        JSONArray packages = new JSONArray();
        for (int i = 0; i < barcodes.length; i++) {
            packages.put(new JSONObject().put("Id", id * 10 + i).put("Barcode", barcodes[i]));
        }
        return new JSONObject().put("Id", id).put("StoreId", 1).put("DestinationStoreId", destinationStoreId)
                .put("SaleOrderPackages", packages);
    }

    @Test
    public void packagesOfOneDestinationAreScannedAndApproved() throws Exception {
        // Built and set up directly by Robolectric, with no menu in between; the download of the
        // orders is awaited next.
        SaleOrderPackagesApprobationActivity activity = Robolectric.buildActivity(SaleOrderPackagesApprobationActivity.class).setup().get();
        UnitOfWork unitOfWork = new UnitOfWork(context);
        // Waits for both the three stored packages and the progress indicator to be gone, then
        // runs queued main-thread work.
        waitFor(() -> unitOfWork.getSaleOrderPackageRepository().count() == 3 && !progressShown());
        idle();

        TextView total = activity.findViewById(R.id.column_packages);
        ListView list = activity.findViewById(R.id.list_sale_order_packages);
        scan("PKG-101");
        // packages_d formatted with 1 is the count text after one accepted scan.
        assertEquals(context.getString(R.string.packages_d, 1), total.getText().toString());

        // Another destination store, an unknown label and a repeated one are refused.
        scan("PKG-111");
        assertEquals(context.getString(R.string.box_invalid_store), shownMessage());
        scan("PKG-999");
        // A label that matches no downloaded package gets the approval-status message.
        assertEquals(context.getString(R.string.box_invalid_status_approval), shownMessage());
        scan("PKG-101");
        assertEquals(context.getString(R.string.box_already_on_list), shownMessage());

        // The refusals added nothing, so this second label from order 10 brings the list to
        // exactly two.
        scan("PKG-102");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(context.getString(R.string.packages_d, 2), total.getText().toString());

        shadowOf(activity).clickMenuItem(R.id.item_sync);
        waitFor(() -> !server.getUploads("set_sale_order_packages_approbation").isEmpty());
        // EPCS holds the scanned labels; only the presence of both is checked, not their order.
        JSONArray approved = server.getUploads("set_sale_order_packages_approbation").get(0).getJSONArray("EPCS");
        assertEquals(2, approved.length());
        assertTrue(approved.toString().contains("PKG-101") && approved.toString().contains("PKG-102"));

        // After the approval the orders are downloaded again and the list starts empty.
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(context.getString(R.string.packages_d, 0), total.getText().toString());
    }

    /** The message of the dialog on screen, which is then closed */
    private static String shownMessage() {
        // Runs pending main-thread work so the dialog raised by the scan is on screen before it is
        // looked up.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        // Runs the looper again after dismissing, so the dialog has closed before the next scan.
        idle();
        return message;
    }

    private static void idle() {
        // Advances the main looper clock by 200 ms, running the tasks that fall due in that time,
        // delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
}
