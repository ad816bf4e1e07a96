/*
 * Tests PackageLocateActivity against a local RetailServer. The test first types an unknown LPN
 * and checks the not-found dialog. It then puts two package tags in the field, scans LPN-1001 and
 * checks two things: the locate percentage, and a single stored result that targets that LPN's
 * EPC.
 */
package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.connectReader;
import static com.fendatro.android.smartretail.TestSetup.isDialogShown;
import static com.fendatro.android.smartretail.TestSetup.locate;
import static com.fendatro.android.smartretail.TestSetup.openFromMenu;
import static com.fendatro.android.smartretail.TestSetup.scan;
import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.EditText;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.LocateResult;
import com.fendatro.android.smartretail.managers.AccountManager;
import com.fendatro.android.smartretail.stubs.server.RetailServer;
import com.zebra.rfid.api3.SimulatedReader;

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
 * Locating a package by its LPN: the server answers the package's EPC and the reader follows that
 * tag only.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageLocateActivityTest {
    // The EPCs that the server stand-in holds for LPN-1001 and LPN-1002
    private static final String PACKAGE_1001 = "990000000000000000001001";
    /**
     * Given a stronger RSSI than PACKAGE_1001, so following it would raise the percentage.
     */
    private static final String PACKAGE_1002 = "990000000000000000001002";
    private final Context context = RuntimeEnvironment.getApplication();
    private RetailServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 gives a free port; the licence takes the URL from the server.
        server = new RetailServer().start(0);
        storeLicence(context, new JSONObject().put("BaseUrl", server.getBaseUrl()).put("ClientId", 2)
                .put("EpcHeader", "30").put("PackageEpcHeader", "99"));
        new AccountManager(context).setUserToken("tok-demo-7f3a");
        Application.STORE_ID = 1;
        connectReader(context);
    }

    @After
    public void tearDown() {
        // The server is stopped after each test.
        server.stop();
    }

    @Test
    public void theScannedLpnsPackageIsLocated() {
        // The screen is opened from the menu by the "box locate" button.
        PackageLocateActivity screen = openFromMenu("PACKAGE_LOCATE", R.id.button_locate_box, PackageLocateActivity.class);

        // An LPN that the server does not know
        ((EditText) screen.findViewById(R.id.edit_lpn)).setText("LPN-9999");
        // A typed LPN is looked up when the locate button is clicked.
        screen.findViewById(R.id.locate_button).performClick();
        // The expected message is formatted with the typed LPN.
        waitFor(() -> isDialogShown(context.getString(R.string.package_locate_lpn_not_found, "LPN-9999")));
        // The dialog is closed so that it is not mistaken for later dialogs.
        ShadowDialog.getLatestDialog().dismiss();

        SimulatedReader.get().addTag(PACKAGE_1001, null, null).setRssi((short) -35);
        // Another package, closer to the reader: it is not searched
        SimulatedReader.get().addTag(PACKAGE_1002, null, null).setRssi((short) -31);
        // The LPN is scanned this time rather than typed. The server answers PACKAGE_1001 for it.
        scan("LPN-1001");

        // -35 dBm is 90 % of the way from -80 to -30
        assertEquals(90, locate());
        List<LocateResult> results = new UnitOfWork(context).getLocateResultRepository().getAll();
        // A single result shows that one locate ran.
        assertEquals(1, results.size());
        // The result targets PACKAGE_1001, not the closer PACKAGE_1002.
        assertEquals(PACKAGE_1001, results.get(0).getTargets());
    }
}
