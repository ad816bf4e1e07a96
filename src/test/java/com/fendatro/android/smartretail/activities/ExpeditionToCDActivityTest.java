/*
 * Runs the shipment to the distribution centre under Robolectric. setUp points the licence at a
 * RetailServer, clears the static expedition packages, copies the server's stores and the product
 * catalogue into the local database and connects the reader. The test reads a package tag, checks
 * that a package without products cannot be saved, reads a product, saves and finishes, and then
 * checks that the expedition reached set_expeditions_to_cd_service and not
 * set_expeditions_service.
 */
package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.connectReader;
import static com.fendatro.android.smartretail.TestSetup.epc;
import static com.fendatro.android.smartretail.TestSetup.isDialogShown;
import static com.fendatro.android.smartretail.TestSetup.openFromMenu;
import static com.fendatro.android.smartretail.TestSetup.read;
import static com.fendatro.android.smartretail.TestSetup.storeCatalogue;
import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.Store;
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
 * Shipping to the distribution centre: a package is read and finished as on the shipping screen,
 * and goes to the expeditions-to-CD service.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpeditionToCDActivityTest {
    /**
     * The package's EPC begins with the licence's PackageEpcHeader, as each package EPC in these
     * tests does.
     */
    private static final String PACKAGE = "990000000000000000000031";
    private final Context context = RuntimeEnvironment.getApplication();
    private RetailServer server;

    @Before
    public void setUp() throws Exception {
        server = new RetailServer().start(0);
        storeLicence(context, new JSONObject().put("BaseUrl", server.getBaseUrl()).put("ClientId", 2)
                .put("EpcHeader", "30").put("PackageEpcHeader", "99"));
        new AccountManager(context).setUserToken("tok-demo-7f3a");
        Application.STORE_ID = 1;
        // EXPEDITION_INFO.packages is static, so packages left by another test would otherwise be
        // included in this expedition.
        Application.EXPEDITION_INFO.packages.clear();
        for (JSONObject record : server.getRecords("Stores")) {
            new UnitOfWork(context).getStoreRepository().save(new Store(record));
        }
        // The catalogue lets the screen recognise the product EPC read below.
        storeCatalogue(context, server);
        connectReader(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aPackageIsShippedToTheCD() throws Exception {
        ExpeditionToCDActivity expedition = openFromMenu("EXPEDITION_TO_CD", R.id.button_expedition_to_cd, ExpeditionToCDActivity.class);
        TextView packageText = expedition.findViewById(R.id.text_package);
        ListView products = expedition.findViewById(R.id.list_expedition_products);

        // An open package without products is not saved
        read(() -> packageText.getText().toString().equals(PACKAGE), PACKAGE);
        shadowOf(expedition).clickMenuItem(R.id.item_save_package);
        // An open package without products is refused with this dialog, and nothing is saved.
        waitFor(() -> isDialogShown(context.getString(R.string.cant_close_a_box_without_content)));
        ShadowDialog.getLatestDialog().dismiss();

        // epc builds a product EPC from a barcode and a serial number, here serial 1.
        String shirt = epc("8400000000017", 1);
        // The product joins the open package and appears as one row.
        read(() -> products.getAdapter().getCount() == 1, shirt);
        // The package is saved before the expedition is finished, and the upload starts only once
        // the confirmation is accepted.
        shadowOf(expedition).clickMenuItem(R.id.item_save_package);
        shadowOf(expedition).clickMenuItem(R.id.item_finish);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> !server.getUploads("set_expeditions_to_cd_service").isEmpty());
        JSONObject sent = server.getUploads("set_expeditions_to_cd_service").get(0).getJSONArray("Expeditions").getJSONObject(0);
        // The origin store is the STORE_ID set in setUp.
        assertEquals(1, sent.getLong("IdStoreOrigin"));
        JSONObject sentPackage = sent.getJSONArray("ExpeditionPackages").getJSONObject(0);
        assertEquals(PACKAGE, sentPackage.getString("EPC"));
        // The product read is sent inside its package.
        assertEquals(shirt, sentPackage.getJSONArray("ExpeditionPackageEPCs").getString(0));
        waitFor(() -> isDialogShown(context.getString(R.string.package_sync_ok_to_server)));
        // The request goes only to the CD service; the store-to-store expeditions service receives
        // nothing.
        assertTrue(server.getUploads("set_expeditions_service").isEmpty());
    }
}
