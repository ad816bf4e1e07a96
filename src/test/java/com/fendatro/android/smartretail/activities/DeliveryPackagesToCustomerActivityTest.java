/*
 * Runs the pickup delivery flow under Robolectric. setUp points the licence at a RetailServer,
 * copies its PickupPackages records into the local package repository (received ones in state 5,
 * the rest in 15, each with its barcode) and connects the reader. The test opens the delivery
 * screen, has a package that was not received refused when its tag is read, and then selects the
 * received package by barcode, enters an identification and signs. Finally it uploads the delivery
 * from SyncActivity and inspects the set_pickup_delivered_package_notification request.
 */
package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.connectReader;
import static com.fendatro.android.smartretail.TestSetup.idle;
import static com.fendatro.android.smartretail.TestSetup.isDialogShown;
import static com.fendatro.android.smartretail.TestSetup.openFromMenu;
import static com.fendatro.android.smartretail.TestSetup.read;
import static com.fendatro.android.smartretail.TestSetup.scan;
import static com.fendatro.android.smartretail.TestSetup.signAndAccept;
import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Handing a received pickup package to its customer, then uploading the delivery from the
 * synchronization screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DeliveryPackagesToCustomerActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private RetailServer server;

    @Before
    public void setUp() throws Exception {
        server = new RetailServer().start(0);
        // Package EPCs in these tests begin with the PackageEpcHeader given here, as the EPC read
        // below does.
        storeLicence(context, new JSONObject().put("BaseUrl", server.getBaseUrl()).put("ClientId", 2)
                .put("EpcHeader", "30").put("PackageEpcHeader", "99"));
        new AccountManager(context).setUserToken("tok-demo-7f3a");
        Application.STORE_ID = 1;
        // The pickup packages as the packages download keeps them: received ones in state 5
        for (JSONObject record : server.getRecords("PickupPackages")) {
            Package pkg = new Package(record, true);
            // The state follows the record's Received flag, which decides whether the screen lets
            // a package be delivered.
            pkg.setPackageStateId(record.getBoolean("Received") ? 5 : 15);
            // The barcode comes from the record's IsBarcode field, so scanning "PU-0021" below can
            // find the package.
            pkg.setBarcode(record.getString("IsBarcode"));
            new UnitOfWork(context).getPackageRepository().save(pkg);
        }
        connectReader(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aReceivedPackageIsSignedForAndItsDeliveryUploaded() throws Exception {
        DeliveryPackagesToCustomerActivity delivery = openFromMenu("DELIVER_PICKUP",
                R.id.button_delivery_packages_to_customer, DeliveryPackagesToCustomerActivity.class);
        ListView packages = delivery.findViewById(R.id.list_items);
        // Only one of the stored packages is listed as ready to be handed over.
        assertEquals(1, packages.getAdapter().getCount());

        // A package that was not received is refused
        read(() -> isDialogShown(context.getString(R.string.delivery_package_not_received)), "990000000000000000000022");
        ShadowDialog.getLatestDialog().dismiss();

        // The BARCODE button is clicked before the scan, so the scanned code selects the package.
        delivery.findViewById(R.id.BARCODE).performClick();
        scan("PU-0021");
        // The scan opens the dialog that asks for the customer's identification.
        AlertDialog identification = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) identification.findViewById(R.id.edit_pickup_identification)).setText("ID 4455");
        identification.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the work queued by the positive button run before the signature is given.
        idle();
        signAndAccept();
        // A delivered package leaves the list.
        assertEquals(0, packages.getAdapter().getCount());

        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
        sync.navigateToActivity(R.id.btn_sync_upload_delivered_packages);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !server.getUploads("set_pickup_delivered_package_notification").isEmpty());
        JSONObject sent = server.getUploads("set_pickup_delivered_package_notification").get(0).getJSONArray("PackageIds").getJSONObject(0);
        // The package selected by barcode has id 21, and the identification typed above travels
        // with it.
        assertEquals(21, sent.getLong("PackageId"));
        assertEquals("ID 4455", sent.getString("PickupIdentification"));
        // The signature given on the screen is sent as a non-empty image.
        assertFalse(sent.getString("SignatureImage").isEmpty());
    }
}
