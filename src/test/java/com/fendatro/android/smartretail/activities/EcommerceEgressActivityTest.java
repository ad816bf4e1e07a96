/*
 * Runs the e-commerce egress under Robolectric. setUp points the licence at a RetailServer, copies
 * its PickupPackages records into the local package repository in state 5 or 15 depending on their
 * Received flag, and connects the reader. The first test checks that an upload with nothing read
 * only shows a dialog, then reads one of the two listed packages, signs, and checks the
 * set_ecommerce_egress request, the server's message and that the uploaded package leaves the
 * list. The second test uses a server whose settings hold no egress message and checks that the
 * upload still leaves no progress dialog showing.
 */
package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.connectReader;
import static com.fendatro.android.smartretail.TestSetup.isDialogShown;
import static com.fendatro.android.smartretail.TestSetup.openFromMenu;
import static com.fendatro.android.smartretail.TestSetup.progressShown;
import static com.fendatro.android.smartretail.TestSetup.read;
import static com.fendatro.android.smartretail.TestSetup.signAndAccept;
import static com.fendatro.android.smartretail.TestSetup.startBareServer;
import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.Package;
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
 * E-commerce egress: of the two packages pending their egress one is read, signed for and
 * uploaded, and the server's message shown.
 */
@RunWith(RobolectricTestRunner.class)
public class EcommerceEgressActivityTest {
    /**
     * The package that is read and uploaded; STAYING is listed but never read.
     */
    private static final String LEAVING = "990000000000000000000022";
    private static final String STAYING = "990000000000000000000023";
    private final Context context = RuntimeEnvironment.getApplication();
    private RetailServer server;

    @Before
    public void setUp() throws Exception {
        server = new RetailServer().start(0);
        storeLicence(context, new JSONObject().put("BaseUrl", server.getBaseUrl()).put("ClientId", 2)
                .put("EpcHeader", "30").put("PackageEpcHeader", "99"));
        new AccountManager(context).setUserToken("tok-demo-7f3a");
        Application.STORE_ID = 1;
        // The pickup packages as the packages download keeps them: pending e-commerce expedition in state 15
        for (JSONObject record : server.getRecords("PickupPackages")) {
            Package pkg = new Package(record, true);
            // Unlike the delivery test, no barcode is set, since these packages are only read by
            // their EPC.
            pkg.setPackageStateId(record.getBoolean("Received") ? 5 : 15);
            new UnitOfWork(context).getPackageRepository().save(pkg);
        }
        connectReader(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aReadPackageIsSignedForAndUploaded() throws Exception {
        EcommerceEgressActivity egress = openFromMenu("ECOMMERCE_EGRESS", R.id.button_ecommerce_egress, EcommerceEgressActivity.class);
        ListView packages = egress.findViewById(R.id.list_items);
        // Two packages are listed as pending their egress.
        assertEquals(2, packages.getAdapter().getCount());

        // Nothing read yet: nothing to upload
        shadowOf(egress).clickMenuItem(R.id.item_sync_upload);
        // With no package read, the upload stops at this dialog and sends nothing.
        waitFor(() -> isDialogShown(context.getString(R.string.no_box_pending_sync)));
        ShadowDialog.getLatestDialog().dismiss();

        // List items are strings of the form EPC followed by ": read" or ": not read", so reading
        // LEAVING changes the first row's text.
        read(() -> packages.getAdapter().getItem(0).equals(LEAVING + ": read"), LEAVING);
        assertEquals(STAYING + ": not read", packages.getAdapter().getItem(1));
        shadowOf(egress).clickMenuItem(R.id.item_sync_upload);
        // The upload asks for a signature, and the request is sent only once it is accepted.
        signAndAccept();

        // The message shown comes from the server's settings.
        waitFor(() -> isDialogShown("The packages left the store"));
        JSONObject sent = server.getUploads("set_ecommerce_egress").get(0);
        // Only the package that was read is sent, by its package id 22.
        assertEquals("[22]", sent.getJSONArray("PackageIds").toString());
        assertFalse(sent.getString("SignatureImage").isEmpty());
        // Once the message is accepted, the uploaded package is no longer listed
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(() -> packages.getAdapter().getCount() == 1);
    }

    @Test
    public void anUploadAnsweredWithoutAMessageLeavesNoProgressShowing() throws Exception {
        // A server whose settings give no egress message
        server.stop();
        // startBareServer is given empty settings, so the server's answer carries no egress
        // message.
        server = startBareServer(new JSONObject());
        storeLicence(context, new JSONObject().put("BaseUrl", server.getBaseUrl()).put("ClientId", 2)
                .put("EpcHeader", "30").put("PackageEpcHeader", "99"));
        new AccountManager(context).setUserToken("tok");

        EcommerceEgressActivity egress = openFromMenu("ECOMMERCE_EGRESS", R.id.button_ecommerce_egress, EcommerceEgressActivity.class);
        ListView packages = egress.findViewById(R.id.list_items);
        read(() -> packages.getAdapter().getItem(0).equals(LEAVING + ": read"), LEAVING);
        shadowOf(egress).clickMenuItem(R.id.item_sync_upload);
        signAndAccept();

        // With no message to show, the list still drops to the one package that was not read.
        waitFor(() -> packages.getAdapter().getCount() == 1);
        // The progress shown during the upload is closed even though no message dialog follows.
        assertFalse(progressShown());
    }
}
