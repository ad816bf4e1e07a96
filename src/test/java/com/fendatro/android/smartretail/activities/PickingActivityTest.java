/*
 * Tests the picking screens against a local RetailServer. setUp stores the licence, token and
 * store, downloads the catalogue and connects the reader. openPicking accepts the download, checks
 * the two listed pickings and opens PK-0001. The tests then read product EPCs between trigger
 * presses, and scan a package barcode to close the open package. The first test checks the read
 * totals and the saved EPCs. The second checks that a refused upload is reported once and keeps
 * the package prepared. The third checks the packages screen and its product dialog.
 */
package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.connectReader;
import static com.fendatro.android.smartretail.TestSetup.epc;
import static com.fendatro.android.smartretail.TestSetup.follow;
import static com.fendatro.android.smartretail.TestSetup.idle;
import static com.fendatro.android.smartretail.TestSetup.isDialogShown;
import static com.fendatro.android.smartretail.TestSetup.openFromMenu;
import static com.fendatro.android.smartretail.TestSetup.scan;
import static com.fendatro.android.smartretail.TestSetup.storeCatalogue;
import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.managers.AccountManager;
import com.fendatro.android.smartretail.managers.PickingManager;
import com.fendatro.android.smartretail.stubs.server.RetailServer;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * "Picking" on the menu: the store's pickings are downloaded and listed, a picking is opened and
 * its product EPCs are read into the open package, which a package barcode closes; the packages
 * screen then shows the package and its products.
 */
@RunWith(RobolectricTestRunner.class)
public class PickingActivityTest {
    /**
     * The two GTINs are passed to epc with a serial number to build product EPCs for the picking.
     */
    private static final String GTIN_BLA = "8400000000017";
    private static final String GTIN_NEG = "8400000000048";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A new server is started for each test in setUp and stopped in tearDown.
     */
    private RetailServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 gives a free port; the licence takes its base URL from the server.
        server = new RetailServer().start(0);
        storeLicence(context, new JSONObject().put("BaseUrl", server.getBaseUrl())
                .put("ClientId", 2).put("EpcHeader", "30").put("PackageEpcHeader", "99"));
        new AccountManager(context).setUserToken("tok-demo-7f3a");
        Application.STORE_ID = 1;
        // The catalogue comes after the licence, token and store, which the download needs.
        storeCatalogue(context, server);

        connectReader(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** From the menu, with the download accepted, to the picking PK-0001 of store 1. */
    private PickingDetailActivity openPicking() {
        // Opening the list shows a dialog; pressing its positive button accepts the download.
        PickingActivity pickings = openFromMenu("PICKING", R.id.button_picking, PickingActivity.class);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView list = pickings.findViewById(R.id.list_pickings);
        // Waits for both pickings of store 1 to be listed before reading them.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("PK-0001", list.getAdapter().getItem(0).toString());
        assertEquals("PK-0002", list.getAdapter().getItem(1).toString());

        // Clicks the first row, PK-0001. follow returns the detail activity that the click starts.
        list.performItemClick(null, 0, 0);
        PickingDetailActivity detail = follow(pickings, PickingDetailActivity.class);
        // The detail screen's title is the picking's code.
        assertEquals("PK-0001", detail.getTitle().toString());
        return detail;
    }

    /**
     * Builds the "read / total" prefix from the read_colon string. The checks use startsWith
     * because the totals text can go on after it.
     */
    private String totals(int read, int total) {
        return context.getString(R.string.read_colon) + " " + read + " / " + total;
    }

    @Test
    public void aDownloadedPickingIsOpenedFromTheMenuAndItsEpcsAreRead() {
        PickingDetailActivity detail = openPicking();
        // PK-0001: 2 x CAM01-BLA-S and 1 x CAM01-NEG-S; a tag read twice counts once
        TextView totals = detail.findViewById(R.id.text_pickings_totals);
        // The actual text is the failure message. At the start nothing is read, out of 3 units.
        assertTrue(totals.getText().toString(), totals.getText().toString().startsWith(totals(0, 3)));

        // The EPC calls are made between a trigger press and a release, as during a reader trigger
        // pull.
        detail.onTriggerPressed();
        detail.onEpcListened(epc(GTIN_BLA, 1), "0");
        detail.onEpcListened(epc(GTIN_BLA, 2), "0");
        // A repeat of serial 2. It must not raise the count, so the three distinct EPCs (BLA 1,
        // BLA 2, NEG 3) give 3 / 3.
        detail.onEpcListened(epc(GTIN_BLA, 2), "0");
        detail.onEpcListened(epc(GTIN_NEG, 3), "0");
        detail.onTriggerReleased();

        waitFor(() -> totals.getText().toString().startsWith(totals(3, 3)));
        // The repository holds 3 EPCs, not 4, so the repeated tag is saved once.
        assertEquals(3, new UnitOfWork(context).getPickingEPCRepository().count());
        // All units of picking 1 have been read, so no detail is left pending.
        assertTrue(!new UnitOfWork(context).getPickingDetailRepository().anyPickingDetailPending(1));
    }

    @Test
    public void aRefusedUploadOfThePickingShowsTheServerMessageOnceAndKeepsItsPackagePrepared() {
        PickingDetailActivity detail = openPicking();
        TextView totals = detail.findViewById(R.id.text_pickings_totals);
        detail.onTriggerPressed();
        detail.onEpcListened(epc(GTIN_BLA, 1), "0");
        detail.onTriggerReleased();
        // One of the three units is read before the package is closed.
        waitFor(() -> totals.getText().toString().startsWith(totals(1, 3)));
        ((BottomNavigationView) detail.findViewById(R.id.picking_detail_navigation)).setSelectedItemId(R.id.action_barcode);
        // Scanning a package barcode on the barcode tab closes the open package.
        scan("00000001");
        // Runs the work posted by the scan, so the package is closed before the upload.
        idle();

        // The server refuses the next set_pickings call with this message.
        server.failNext("set_pickings", "Picking refused");
        shadowOf(detail).clickMenuItem(R.id.item_sync);
        // The refusal is shown with the server's own text.
        waitFor(() -> isDialogShown("Picking refused"));
        // Past the upload's status checks: the refusal is not taken for a success nor reported again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The refused upload leaves one prepared package for picking 1.
        assertEquals(1, new PickingManager(context).getPickingPackagesPrepared(1).size());
        // The generic sync error dialog is not shown in addition to the server's message.
        assertFalse(isDialogShown(context.getString(R.string.sync_error)));
    }

    @Test
    public void theClosedPackageIsListedWithItsProducts() {
        PickingDetailActivity detail = openPicking();
        TextView totals = detail.findViewById(R.id.text_pickings_totals);
        detail.onTriggerPressed();
        detail.onEpcListened(epc(GTIN_BLA, 1), "0");
        detail.onEpcListened(epc(GTIN_NEG, 3), "0");
        detail.onTriggerReleased();
        // Two of the three units are read, one of each product, before the package is closed.
        waitFor(() -> totals.getText().toString().startsWith(totals(2, 3)));
        ((BottomNavigationView) detail.findViewById(R.id.picking_detail_navigation)).setSelectedItemId(R.id.action_barcode);
        scan("00000001");
        // Runs the posted work, so the closed package and the new open package both exist before
        // the packages screen opens.
        idle();

        shadowOf(detail).clickMenuItem(R.id.item_packages);
        // follow returns the PickingPackagesActivity that the menu item starts.
        PickingPackagesActivity packages = follow(detail, PickingPackagesActivity.class);
        ListAdapter list = ((ListView) packages.findViewById(R.id.list_picking_packages)).getAdapter();
        // The closed package, then the new one in process
        assertEquals(2, list.getCount());
        // The closed package's label ends with its product count in brackets: (2), for the two
        // EPCs read.
        assertEquals("9900000001 (2)", list.getItem(0).toString());
        // The package in process has no reads yet, so it shows (0).
        assertEquals(context.getString(R.string.picking_package_in_process) + " (0)", list.getItem(1).toString());

        ((ListView) packages.findViewById(R.id.list_picking_packages)).performItemClick(null, 0, 0);
        // Clicking the closed package opens a dialog that lists its products.
        ListAdapter products = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        assertEquals(2, products.getCount());
        // Each product is listed with its own count, one for each EPC read.
        assertEquals("CAM01-BLA-S (1)", products.getItem(0).toString());
        assertEquals("CAM01-NEG-S (1)", products.getItem(1).toString());
    }
}
