/*
 * Tests PackageConcatenationActivity against a local RetailServer. The test reads the old
 * package's tag and checks that a sync with one tag is refused. It then reads the new package's
 * tag. The next sync is refused by the server, and its message is shown once. The final sync sends
 * both EPCs and clears the old package's label.
 */
package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.connectReader;
import static com.fendatro.android.smartretail.TestSetup.isDialogShown;
import static com.fendatro.android.smartretail.TestSetup.openFromGrid;
import static com.fendatro.android.smartretail.TestSetup.read;
import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.TestSetup;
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
 * Package concatenation: the old package's tag, then the new one's, are read and sent.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageConcatenationActivityTest {
    private static final String OLD_PACKAGE = "990000000000000000000001";
    /**
     * Both EPCs begin with "99", the licence's PackageEpcHeader.
     */
    private static final String NEW_PACKAGE = "990000000000000000000002";
    private final Context context = RuntimeEnvironment.getApplication();
    private RetailServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 gives a free port; the licence points at it through getBaseUrl.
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
    public void theOldAndTheNewPackageTagsAreSent() throws Exception {
        PackageConcatenationActivity screen = openFromGrid("PACKET_CONCATENATION", PackageConcatenationActivity.class,
                R.string.menu_item_home_picking, R.string.menu_item_package_concatenation);
        TextView oldPackage = screen.findViewById(R.id.text_old_package);
        TextView newPackage = screen.findViewById(R.id.text_new_package);

        // The old package is read first, and its label must end with OLD_PACKAGE. The new one is
        // read afterwards, into its own label.
        read(() -> oldPackage.getText().toString().endsWith(OLD_PACKAGE), OLD_PACKAGE);
        // One tag only: nothing is sent
        shadowOf(screen).clickMenuItem(R.id.item_sync);
        // The refusal dialog needs both tags to have been read.
        waitFor(() -> isDialogShown(context.getString(R.string.package_concatenation_read_both)));
        ShadowDialog.getLatestDialog().dismiss();

        // The old label already holds OLD_PACKAGE, so this read must fill the new package's label.
        read(() -> newPackage.getText().toString().endsWith(NEW_PACKAGE), NEW_PACKAGE);
        // The server's refusal is shown, once
        server.failNext("set_package_concatenation", "The old package is closed");
        shadowOf(screen).clickMenuItem(R.id.item_sync);
        // The server's own text is shown in the dialog.
        waitFor(() -> isDialogShown("The old package is closed"));
        // Runs the work still pending after the refusal. The generic sync error is then checked so
        // that it does not also appear.
        TestSetup.idle();
        assertFalse(isDialogShown(context.getString(R.string.sync_error)));

        // The same two tags are still held, so this sync is expected to reach the server's upload
        // list.
        shadowOf(screen).clickMenuItem(R.id.item_sync);
        waitFor(() -> !server.getUploads("set_package_concatenation").isEmpty());
        JSONObject sent = server.getUploads("set_package_concatenation").get(0);
        // The upload carries the old EPC as OldPackageEPC and the new one as NewPackageEPC.
        assertEquals(OLD_PACKAGE, sent.getString("OldPackageEPC"));
        assertEquals(NEW_PACKAGE, sent.getString("NewPackageEPC"));
        waitFor(() -> isDialogShown(context.getString(R.string.package_sync_ok_to_server)));
        // After the success, the old package's label shows its format with an empty value.
        assertEquals(context.getString(R.string.package_concatenation_old, ""), oldPackage.getText().toString());
    }
}
