/*
 * Drives ReceptionActivity end to end under Robolectric against a RetailServer started for each
 * test. setUp stores a licence pointing at that server, sets a user token and store 1, and
 * connects the reader. Each test opens the screen, confirms its first dialog, reads tags or scans
 * barcodes, uploads, and then inspects the bodies the server recorded under
 * set_package_results_epc_service. Application.STORE_ID is static and shared between tests: setUp
 * puts it back to 1 because the second test changes it to 2.
 */
package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.connectReader;
import static com.fendatro.android.smartretail.TestSetup.isDialogShown;
import static com.fendatro.android.smartretail.TestSetup.openFromGrid;
import static com.fendatro.android.smartretail.TestSetup.openFromMenu;
import static com.fendatro.android.smartretail.TestSetup.read;
import static com.fendatro.android.smartretail.TestSetup.scan;
import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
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
 * Reception against the retail server stand-in, whose store 1 has two boxes to receive: 101 with
 * two tagged shirts and a trousers without tag, 102 with one tagged shirt.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceptionActivityTest {
    /**
     * Starts with the PackageEpcHeader "99" set in setUp, so the screen treats it as a box label;
     * box list rows are shown as this EPC followed by units read over units expected.
     */
    private static final String BOX = "990000000000000000000101";
    private final Context context = RuntimeEnvironment.getApplication();
    private RetailServer server;

    @Before
    public void setUp() throws Exception {
        // The base URL is read back from the started server rather than fixed, so the licence
        // below points wherever it started.
        server = new RetailServer().start(0);
        // The tags read in the tests follow these headers: unit tags begin with 30 and box labels
        // with 99.
        storeLicence(context, new JSONObject().put("BaseUrl", server.getBaseUrl()).put("ClientId", 2)
                .put("EpcHeader", "30").put("PackageEpcHeader", "99"));
        new AccountManager(context).setUserToken("tok-demo-7f3a");
        // Static, so it is reset before each test.
        Application.STORE_ID = 1;
        connectReader(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aBoxReadWithItsUnitsIsUploadedFound() throws Exception {
        ReceptionActivity screen = openFromMenu("RECEPTION", R.id.button_reception, ReceptionActivity.class);
        // Confirming the first dialog is what makes the two boxes appear; the wait covers the
        // asynchronous load.
        clickButton(DialogInterface.BUTTON_POSITIVE);
        ListView boxes = screen.findViewById(R.id.list_reception_packages);
        waitFor(() -> boxes.getCount() == 2);
        assertEquals(BOX + ": 0 / 3", boxes.getItemAtPosition(0));

        // Box 102 is found without its shirt
        TextView total = screen.findViewById(R.id.text_total_packages);
        // Four EPCs are fed to the reader until both conditions hold: two of the box's three units
        // counted and both box labels read, even though box 102's shirt tag is never read.
        read(() -> (BOX + ": 2 / 3").equals(boxes.getItemAtPosition(0)) && "2 / 2 boxes read".equals(total.getText().toString()),
                BOX, "300000010010010000000101", "300000010010010000000102", "990000000000000000000102");
        // Switches the screen to barcode entry; the untagged trousers can then be scanned, taking
        // the count from 2 / 3 to 3 / 3.
        screen.findViewById(R.id.BARCODE).performClick();
        scan("PAN01-AZU-S");
        waitFor(() -> (BOX + ": 3 / 3").equals(boxes.getItemAtPosition(0)));

        // The shirts came with tags: their barcode is refused
        scan("CAM01-BLA-S");
        waitFor(() -> isDialogShown(context.getString(R.string.reception_barcode_not_expected)));
        // The neutral button closes the refusal, so the next dialog found by clickButton is the
        // upload confirmation.
        clickButton(DialogInterface.BUTTON_NEUTRAL);

        shadowOf(screen).clickMenuItem(R.id.item_sync_upload);
        clickButton(DialogInterface.BUTTON_POSITIVE);
        // The list empties only once the upload has finished, so this wait orders the checks below
        // after it.
        waitFor(() -> boxes.getCount() == 0);
        JSONObject box = upload(101);
        assertTrue(box.getBoolean("Found"));
        assertEquals("[\"300000010010010000000101\",\"300000010010010000000102\"]", box.getJSONArray("Epc").toString());
        // The scanned trousers are sent apart from the tags, as one barcode line with product 7
        // and quantity 1.
        assertEquals("[{\"ProductID\":7,\"Quantity\":1}]", box.getJSONArray("Barcode").toString());
        assertTrue(upload(102).getBoolean("Found"));
        // Box 102 counts as found from its label alone, so its Epc array is empty.
        assertEquals(0, upload(102).getJSONArray("Epc").length());
    }

    @Test
    public void aBoxReadInAnotherStoreIsUploadedAsReceivedThere() throws Exception {
        // Opens the same activity through the grid's reception submenu under the RECEPTION_CD
        // entry.
        ReceptionActivity screen = openFromGrid("RECEPTION_CD", ReceptionActivity.class,
                R.string.menu_item_home_reception, R.string.menu_item_reception_cd);
        clickButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> ((ListView) screen.findViewById(R.id.list_reception_packages)).getCount() == 2);
        // This first opening in store 1 only downloads; the second screen's total of two boxes
        // comes from it.
        screen.finish();

        // The device changes to store 2 and reads a box of store 1
        Application.STORE_ID = 2;
        ReceptionActivity other = openFromGrid("RECEPTION_CD", ReceptionActivity.class,
                R.string.menu_item_home_reception, R.string.menu_item_reception_cd);
        TextView total = other.findViewById(R.id.text_total_packages);
        // Only the box label is read, giving 1 of the 2 downloaded boxes.
        read(() -> "1 / 2 boxes read".equals(total.getText().toString()), BOX);

        shadowOf(other).clickMenuItem(R.id.item_sync_upload);
        clickButton(DialogInterface.BUTTON_POSITIVE);
        // Two uploads are awaited although only one box was read, so unread boxes are sent too.
        waitFor(() -> server.getUploads("set_package_results_epc_service").size() == 2);
        JSONObject box = upload(101);
        assertFalse(box.getBoolean("Found"));
        assertTrue(box.getBoolean("WrongStoreReception"));
        // The store the box was read in is sent as the current STORE_ID, 2.
        assertEquals(2, box.getLong("WrongReceptionStoreId"));
    }

    /**
     * Searches the recorded upload bodies one by one and returns the first with the given
     * PackageId. It throws AssertionError when none matches, so the test fails and names the
     * package. Each call searches again.
     */
    private JSONObject upload(long packageId) throws Exception {
        for (JSONObject body : server.getUploads("set_package_results_epc_service")) {
            if (body.getLong("PackageId") == packageId) {
                return body;
            }
        }
        throw new AssertionError("package " + packageId + " not uploaded");
    }

    /**
     * Presses the given button of the most recent dialog, which must be an appcompat AlertDialog
     * or the cast fails.
     */
    private static void clickButton(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }
}
