/*
 * Drives the CD package inventory from the main menu to the upload under Robolectric. setUp points
 * the stored licence at a RetailServer, sets a user token and store 3, and copies the server's
 * StoreWarehouses records into the local repository so the warehouse choice has entries. The test
 * picks warehouses, scans labels and finishes, then checks the request sent to
 * set_cd_package_inventory_service, that the local inventory rows are cleared and that the menu
 * still opens the warehouse choice.
 */
package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.follow;
import static com.fendatro.android.smartretail.TestSetup.isDialogShown;
import static com.fendatro.android.smartretail.TestSetup.openFromMenu;
import static com.fendatro.android.smartretail.TestSetup.scan;
import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.StoreWarehouse;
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
 * CD package inventory: a warehouse is chosen and its planned packages downloaded, package labels
 * are scanned and the inventory is finished on the retail server stand-in, whose warehouse 2 plans
 * two packages.
 */
@RunWith(RobolectricTestRunner.class)
public class CDPackageInventoryActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private RetailServer server;

    @Before
    public void setUp() throws Exception {
        server = new RetailServer().start(0);
        // The licence's BaseUrl is read back from the started server, so every request the screens
        // make goes to this test's server.
        storeLicence(context, new JSONObject().put("BaseUrl", server.getBaseUrl()).put("ClientId", 2));
        new AccountManager(context).setUserToken("tok-demo-7f3a");
        // STORE_ID is static state shared by all tests in the JVM, so each setUp sets it to the
        // store its fixtures expect.
        Application.STORE_ID = 3;
        for (JSONObject record : server.getRecords("StoreWarehouses")) {
            new UnitOfWork(context).getStoreWarehouseRepository().save(new StoreWarehouse(record));
        }
    }

    @After
    public void tearDown() {
        // The server is stopped after each test, and setUp starts a fresh one.
        server.stop();
    }

    @Test
    public void theScannedPackagesOfTheChosenWarehouseAreUploaded() throws Exception {
        WarehouseInventoryActivity choice = openFromMenu("CD_PACKAGE_INVENTORY", R.id.button_cd_package_inventory, WarehouseInventoryActivity.class);
        // Spinner position 0 is warehouse 1 and position 1 is warehouse 2, as the steps below use
        // them.
        Spinner warehouses = choice.findViewById(R.id.expedition_spinner_store);

        // Warehouse 1 plans no packages: the choice stays open
        warehouses.setSelection(0);
        choice.findViewById(R.id.expedition_next_button).performClick();
        waitFor(() -> isDialogShown(context.getString(R.string.cd_inventory_no_packages)));
        // The dialog is dismissed so the next click on the choice screen reaches it.
        ShadowDialog.getLatestDialog().dismiss();

        warehouses.setSelection(1);
        choice.findViewById(R.id.expedition_next_button).performClick();
        // follow returns the inventory screen that the choice started.
        CDPackageInventoryActivity inventory = follow(choice, CDPackageInventoryActivity.class);
        TextView total = inventory.findViewById(R.id.text_total);
        // The text is found packages over planned packages; warehouse 2 plans two and nothing is
        // scanned yet.
        assertEquals("0 / 2 packages found", total.getText().toString());

        scan("PKG-CD-001");
        // PKG-CD-009 is not planned, so it adds no found package: after both scans the total is 1
        // / 2.
        scan("PKG-CD-009");
        assertEquals("1 / 2 packages found", total.getText().toString());

        shadowOf(inventory).clickMenuItem(R.id.item_finish);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The upload runs asynchronously, so the test polls until the server has recorded one.
        waitFor(() -> !server.getUploads("set_cd_package_inventory_service").isEmpty());
        JSONObject sent = server.getUploads("set_cd_package_inventory_service").get(0);
        assertEquals(2, sent.getLong("StorewarehouseInventoryID"));
        // Each barcode becomes one row: planned and found (001), planned but never scanned (002),
        // and scanned but unplanned (009).
        assertEquals("[{\"Barcode\":\"PKG-CD-001\",\"Found\":true,\"Planned\":true},"
                + "{\"Barcode\":\"PKG-CD-002\",\"Found\":false,\"Planned\":true},"
                + "{\"Barcode\":\"PKG-CD-009\",\"Found\":true,\"Planned\":false}]", sent.getJSONArray("Packages").toString());

        // Done with: the menu offers the warehouse choice again
        waitFor(() -> isDialogShown(context.getString(R.string.package_sync_ok_to_server)));
        // The inventory's rows are gone: a label scanned behind the alert is passed over
        scan("PKG-CD-003");
        // The local inventory package rows are deleted once the upload succeeds, so the scan above
        // adds none.
        assertEquals(0, new UnitOfWork(context).getCDInventoryPackageRepository().getAll().size());
        openFromMenu("CD_PACKAGE_INVENTORY", R.id.button_cd_package_inventory, WarehouseInventoryActivity.class);
    }
}
