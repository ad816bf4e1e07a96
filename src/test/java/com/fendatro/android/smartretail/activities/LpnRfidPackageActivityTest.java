/*
 * Tests LpnRfidPackageActivity against a local RetailServer. setUp stores a licence with product
 * and package EPC headers, sets the user token and STORE_ID, and connects the reader. The test
 * opens the screen from the home grid, cancels one LPN and scans another, and reads a package tag.
 * It checks that a sync with no zone is refused. After the zone is typed, it checks the fields
 * that the server receives, the success dialog and the cleared LPN label.
 */
package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.connectReader;
import static com.fendatro.android.smartretail.TestSetup.isDialogShown;
import static com.fendatro.android.smartretail.TestSetup.openFromGrid;
import static com.fendatro.android.smartretail.TestSetup.read;
import static com.fendatro.android.smartretail.TestSetup.scan;
import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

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
 * LPN RFID package: the box's LPN scanned, its package tag read and the zone typed are sent.
 */
@RunWith(RobolectricTestRunner.class)
public class LpnRfidPackageActivityTest {
    /**
     * Starts with "99", the same as the licence's PackageEpcHeader.
     */
    private static final String PACKAGE = "990000000000000000000007";
    private final Context context = RuntimeEnvironment.getApplication();
    private RetailServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 gives a free port; the licence reads its base URL from the server.
        server = new RetailServer().start(0);
        storeLicence(context, new JSONObject().put("BaseUrl", server.getBaseUrl()).put("ClientId", 2)
                .put("EpcHeader", "30").put("PackageEpcHeader", "99"));
        new AccountManager(context).setUserToken("tok-demo-7f3a");
        Application.STORE_ID = 1;
        connectReader(context);
    }

    @After
    public void tearDown() {
        // Stops the server so that the next test can start its own.
        server.stop();
    }

    @Test
    public void theLpnThePackageTagAndTheZoneAreSent() throws Exception {
        // The two string resources name the grid entry and then the menu entry under it.
        LpnRfidPackageActivity screen = openFromGrid("LPN_RFID_PACKAGE", LpnRfidPackageActivity.class,
                R.string.menu_item_home_expedition, R.string.menu_lpn_rfid_package);
        TextView packageText = screen.findViewById(R.id.text_package);

        // An LPN cancelled before its reading: the next one is scanned
        scan("LPN-0999");
        // Cancelling discards LPN-0999, so the upload checked below must carry LPN-1001.
        shadowOf(screen).clickMenuItem(R.id.item_cancel);
        scan("LPN-1001");
        // read is given the tag and a condition: the package label must end with that EPC.
        read(() -> packageText.getText().toString().endsWith(PACKAGE), PACKAGE);
        // No zone typed: nothing is sent
        shadowOf(screen).clickMenuItem(R.id.item_sync);
        // The dialog shows that the sync was refused because no zone was typed; no upload is
        // expected.
        waitFor(() -> isDialogShown(context.getString(R.string.lpn_rfid_package_incomplete)));
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) screen.findViewById(R.id.edit_zone)).setText("Z-04");
        // The LPN, the tag and the zone are all set now, so this sync goes to the server.
        shadowOf(screen).clickMenuItem(R.id.item_sync);
        // Waits until the server has logged an upload for this service, then checks its first
        // entry.
        waitFor(() -> !server.getUploads("set_lpn_rfid_package").isEmpty());
        JSONObject sent = server.getUploads("set_lpn_rfid_package").get(0);
        assertEquals("LPN-1001", sent.getString("LPN"));
        assertEquals(PACKAGE, sent.getString("EPCPackage"));
        // The typed zone is sent as CheckpointCode.
        assertEquals("Z-04", sent.getString("CheckpointCode"));
        waitFor(() -> isDialogShown(context.getString(R.string.package_sync_ok_to_server)));
        // After the success, the LPN label shows its format with an empty value, so the screen is
        // ready for the next box.
        assertEquals(context.getString(R.string.lpn_rfid_package_lpn, ""), ((TextView) screen.findViewById(R.id.text_lpn)).getText().toString());
    }
}
