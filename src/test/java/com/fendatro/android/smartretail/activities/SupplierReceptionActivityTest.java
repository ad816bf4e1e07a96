/*
 * Drives the supplier reception screen against a local RetailServer. setUp stores a licence that
 * points at that server and sets the EPC layout positions, then sets a user token and store id,
 * loads the catalogue and connects the reader. tearDown stops the server after each test. One test
 * downloads an order by its number, reads three tags and checks that only the two matching tags
 * are uploaded under the delivery id. The other reads a tag with no delivery, gets refused until a
 * number is typed, then checks that the blind reading upload carries that number.
 */
package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.connectReader;
import static com.fendatro.android.smartretail.TestSetup.isDialogShown;
import static com.fendatro.android.smartretail.TestSetup.openFromGrid;
import static com.fendatro.android.smartretail.TestSetup.openFromMenu;
import static com.fendatro.android.smartretail.TestSetup.read;
import static com.fendatro.android.smartretail.TestSetup.storeCatalogue;
import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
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
import org.robolectric.shadows.ShadowDialog;

/**
 * Supplier reception against the retail server stand-in, whose purchase order PO-0101 expects two
 * shirts and a trousers, each by its tag.
 */
@RunWith(RobolectricTestRunner.class)
public class SupplierReceptionActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private RetailServer server;

    @Before
    public void setUp() throws Exception {
        // The server is started first because the licence's BaseUrl is read back from the running
        // instance.
        server = new RetailServer().start(0);
        // All the tags read in the tests start with the EpcHeader value set here, and none starts
        // with the PackageEpcHeader value.
        storeLicence(context, new JSONObject().put("BaseUrl", server.getBaseUrl()).put("ClientId", 1)
                .put("EpcHeader", "30").put("PackageEpcHeader", "99")
                .put("ProductModelCharStart", 2).put("ProductModelCharEnd", 7).put("ColorCharStart", 8)
                .put("ColorCharEnd", 10).put("SizeCharStart", 11).put("SizeCharEnd", 13));
        new AccountManager(context).setUserToken("tok-demo-7f3a");
        // STORE_ID is a static field assigned through the class, so it is set before each test and
        // no value left by another test carries over.
        Application.STORE_ID = 1;
        storeCatalogue(context, server);
        connectReader(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theTagsOfThePurchaseOrderAreUploadedUnderItsDelivery() throws Exception {
        SupplierReceptionActivity screen = openFromMenu("SUPPLIER_RECEPTION", R.id.button_supplier_reception, SupplierReceptionActivity.class);
        ((EditText) screen.findViewById(R.id.edit_number)).setText("PO-0101");
        // Download asks for confirmation in an AlertDialog, and its positive button starts the
        // request.
        shadowOf(screen).clickMenuItem(R.id.item_sync_download);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The download finishes asynchronously, so the test polls the stored delivery details and
        // only starts reading once the order is in the database.
        waitFor(() -> new UnitOfWork(context).getDeliveryDetailRepository().count() == 2);

        // A shirt that the order does not name is not received
        TextView count = screen.findViewById(R.id.text_epcs_read);
        // Three EPCs go in, but the wait is for a count of 2, so the test passes only once exactly
        // two tags are taken.
        read(() -> "EPCs read: 2".equals(count.getText().toString()),
                "300000010010010000000201", "300000020030010000000201", "300000010010010000000299");

        // An order was downloaded, so the upload goes to the delivery results service, and the
        // test waits for the server to record that call.
        shadowOf(screen).clickMenuItem(R.id.item_sync_upload);
        waitFor(() -> !server.getUploads("set_delivery_results_epc_service").isEmpty());
        JSONObject upload = server.getUploads("set_delivery_results_epc_service").get(0);
        // The expected Epc array keeps the order in which the tags were read and leaves out the
        // third tag.
        assertEquals(1, upload.getLong("DeliveryId"));
        assertEquals("[\"300000010010010000000201\",\"300000020030010000000201\"]", upload.getJSONArray("Epc").toString());
    }

    @Test
    public void withoutDeliveryTheTagsAreSentWithTheNumberTyped() throws Exception {
        // Here the screen is reached through the home grid, and no order is downloaded, so there
        // is no delivery to upload under.
        SupplierReceptionActivity screen = openFromGrid("SUPPLIER_RECEPTION", SupplierReceptionActivity.class,
                R.string.menu_item_home_reception, R.string.menu_item_reception_suppliers);
        TextView count = screen.findViewById(R.id.text_epcs_read);
        read(() -> "EPCs read: 1".equals(count.getText().toString()), "300000010010010000000301");

        shadowOf(screen).clickMenuItem(R.id.item_sync_upload);
        // Uploading with the number field still empty brings up a dialog, and its neutral button
        // dismisses it.
        waitFor(() -> isDialogShown(context.getString(R.string.supplier_reception_number_missing)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        ((EditText) screen.findViewById(R.id.edit_number)).setText("CONT-7");
        // With a number typed, the second upload goes to the blind reading service instead,
        // carrying the typed number and the single tag.
        shadowOf(screen).clickMenuItem(R.id.item_sync_upload);
        waitFor(() -> !server.getUploads("set_blind_reading_service").isEmpty());
        JSONObject upload = server.getUploads("set_blind_reading_service").get(0);
        assertEquals("CONT-7", upload.getString("Number"));
        assertEquals("[\"300000010010010000000301\"]", upload.getJSONArray("Tags").toString());
    }
}
