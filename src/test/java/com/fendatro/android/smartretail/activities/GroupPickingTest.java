/*
 * Runs the group picking screens under Robolectric against a stub retail server, seeded with two
 * group pickings of this store and their three detail lines. setUp stores the licence, a user
 * token, the static Application.STORE_ID, the server's stores and the catalogue, then connects the
 * simulated reader. Each test opens group picking from the grid menu and waits for the download to
 * finish. It then follows either the by-SKU path or the by-store path, feeding tags through
 * onEpcListened and checking the totals header, the row counts, the stored EPCs and the boxes
 * listing.
 */
package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.connectReader;
import static com.fendatro.android.smartretail.TestSetup.epc;
import static com.fendatro.android.smartretail.TestSetup.follow;
import static com.fendatro.android.smartretail.TestSetup.openFromGrid;
import static com.fendatro.android.smartretail.TestSetup.startServer;
import static com.fendatro.android.smartretail.TestSetup.storeCatalogue;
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
import androidx.recyclerview.widget.RecyclerView;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.adapters.GroupPickingDetailAdapter;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.Store;
import com.fendatro.android.smartretail.managers.AccountManager;
import com.fendatro.android.smartretail.stubs.server.RetailServer;
import com.zebra.rfid.api3.SimulatedReader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * "Picking" on the grid menu of client 18: the store's group pickings are downloaded (PK-0001 to
 * Tienda Norte, PK-0002 to the Centro de distribucion) and picked by SKU or by store: a box label
 * is read for a store, then the products go into it; "Show boxes" lists the group's boxes.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupPickingTest {
    /**
     * Product GTIN that both pickings ask for; epc(GTIN_BLA, n) builds a distinct tag for each
     * serial n.
     */
    private static final String GTIN_BLA = "8400000000017";
    /**
     * Product GTIN that no seeded detail line of the Centro de distribucion picking asks for, so
     * the test expects reading it there to be refused.
     */
    private static final String GTIN_NEG = "8400000000048";
    /**
     * Starts with "99", the PackageEpcHeader stored in setUp, so the screens take it as a box
     * label; the box text expected for it is its last eight characters, "00000001".
     */
    private static final String BOX_EPC = "990000000000000000000001";
    private final Context context = RuntimeEnvironment.getApplication();
    private RetailServer server;

    @Before
    public void setUp() throws Exception {
        // Picking 1 asks for 2 of product 1 and 1 of product 4, and picking 2 asks for 1 of
        // product 1: 4 units in all (the 0 / 4 headers), 3 of them product 1 (the 0 / 3 once the
        // BLA tag is read).
        server = startServer(new JSONObject()
                .put("GroupPickings", new JSONArray()
                        .put(new JSONObject("{Id:1,Code:'PK-0001',StoreId:1,DestinationStoreId:2,StateId:1}"))
                        .put(new JSONObject("{Id:2,Code:'PK-0002',StoreId:1,DestinationStoreId:3,StateId:1}")))
                .put("GroupPickingDetails", new JSONArray()
                        .put(new JSONObject("{Id:1,PickingId:1,ProductId:1,ProductModelId:1,ColorId:1,SizeId:1,Quantity:2,StateId:1,Location:'A-01'}"))
                        .put(new JSONObject("{Id:2,PickingId:1,ProductId:4,ProductModelId:1,ColorId:2,SizeId:1,Quantity:1,StateId:1,Location:'A-02'}"))
                        .put(new JSONObject("{Id:3,PickingId:2,ProductId:1,ProductModelId:1,ColorId:1,SizeId:1,Quantity:1,StateId:1,Location:'A-01'}"))));

        // EpcHeader "30" marks product tags and PackageEpcHeader "99" marks box labels such as
        // BOX_EPC.
        storeLicence(context, new JSONObject().put("BaseUrl", server.getBaseUrl())
                .put("ClientId", 18).put("EpcHeader", "30").put("PackageEpcHeader", "99"));
        new AccountManager(context).setUserToken("tok-demo-7f3a");
        // A static field shared by every test in the run; the seeded pickings have StoreId 1, so
        // they belong to this store.
        Application.STORE_ID = 1;
        UnitOfWork unitOfWork = new UnitOfWork(context);
        // Stores are saved from the server's records so that store rows can show names such as
        // "Tienda Norte".
        for (JSONObject record : server.getRecords("Stores")) {
            unitOfWork.getStoreRepository().save(new Store(record));
        }
        storeCatalogue(context, server);

        // Connects the simulated reader whose trigger the tests press and release.
        connectReader(context);
    }

    @After
    public void tearDown() {
        // Stops this test's server so the next setUp starts a fresh one with its own seeded
        // records.
        server.stop();
    }

    /** From the grid menu to group picking, once its pickings are downloaded. */
    private GroupPickingActivity openGroupPicking() {
        GroupPickingActivity groupPicking = openFromGrid("PICKING", GroupPickingActivity.class,
                R.string.menu_item_home_picking, R.string.menu_item_picking_main);
        // Waits until all three seeded detail lines are stored locally and the latest dialog, the
        // download's, is closed, so the test never reads half-loaded lists.
        waitFor(() -> new UnitOfWork(context).getPickingDetailRepository().count() == 3 && !ShadowDialog.getLatestDialog().isShowing());
        return groupPicking;
    }

    /**
     * For example, totals(2, 3) gives the read label, then " 2 / 3 - ", then the pending label and
     * " 1", because pending is total minus read.
     */
    private String totals(int read, int total) {
        return context.getString(R.string.read_colon) + " " + read + " / " + total + " - "
                + context.getString(R.string.pending_colon) + " " + (total - read);
    }

    /**
     * Both the SKU screens and the store screens show their rows in this RecyclerView, so the same
     * cast serves either one.
     */
    private static GroupPickingDetailAdapter rows(android.app.Activity activity) {
        return (GroupPickingDetailAdapter) ((RecyclerView) activity.findViewById(R.id.list_of_merchandise)).getAdapter();
    }

    @Test
    public void bySku_aReadProductOpensItsStoresAndItsEpcsGoIntoTheStoreBox() {
        GroupPickingActivity groupPicking = openGroupPicking();
        groupPicking.findViewById(R.id.button_preparation_by_sku).performClick();
        GroupSKUPickingActivity skus = follow(groupPicking, GroupSKUPickingActivity.class);
        TextView skuTotals = skus.findViewById(R.id.supplierNameTextView);
        // 0 / 4 counts every unit of both pickings: 2 + 1 + 1.
        assertEquals(totals(0, 4), skuTotals.getText().toString());
        // There is one row for each distinct product asked for: products 1 and 4.
        assertEquals(2, rows(skus).getItemCount());

        // A CAM01-BLA-S tag opens the stores that ask for it
        SimulatedReader.get().pressTrigger();
        // The trigger is already pressed, so this read of serial 1 selects the product and opens
        // its stores.
        skus.onEpcListened(epc(GTIN_BLA, 1), "0");
        GroupStorePickingDetailActivity stores = follow(skus, GroupStorePickingDetailActivity.class);
        TextView storeTotals = stores.findViewById(R.id.supplierNameTextView);
        // Only product 1's units remain in the header: 2 for PK-0001 and 1 for PK-0002.
        assertEquals(totals(0, 3), storeTotals.getText().toString());
        assertEquals("Tienda Norte", rows(stores).getItem(1).getCode());

        // Tienda Norte is chosen, its box label read, then two units of the SKU
        stores.onItemClick(1);
        stores.onEpcListened(BOX_EPC, "0");
        // The box text confirms the label was accepted as a box rather than as a product.
        assertEquals("00000001", ((TextView) stores.findViewById(R.id.boxTextView)).getText().toString());
        // Serials 1 and 2 are two distinct EPCs, so each one adds a unit.
        stores.onEpcListened(epc(GTIN_BLA, 1), "0");
        stores.onEpcListened(epc(GTIN_BLA, 2), "0");
        SimulatedReader.get().releaseTrigger();

        // No dialog is showing, so both units were accepted.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // 2 / 3 leaves 1 pending, which is PK-0002's unit of the same product.
        assertEquals(totals(2, 3), storeTotals.getText().toString());
        assertEquals(2, rows(stores).getItem(1).getReaded());
        // Both EPCs are stored under the box that is current for picking 1 (PK-0001).
        assertEquals(2, new UnitOfWork(context).getPickingEPCRepository().getByPackage(
                new UnitOfWork(context).getPickingPackageEPCRepository().getCurrentPickingPackage(1).getId()).size());

        // Picking PK-0001 asks for 2 units of the SKU, so a third is refused
        stores.onEpcListened(epc(GTIN_BLA, 3), "0");
        // The refusal shows a dialog and leaves the header unchanged at 2 / 3.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(totals(2, 3), storeTotals.getText().toString());
        // Dismissing the dialog lets the later getLatestDialog calls find the confirmation dialog
        // instead.
        ShadowDialog.getLatestDialog().dismiss();

        // The box is closed; "Show boxes" lists it with its units
        shadowOf(stores).clickMenuItem(R.id.item_change_box);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A box is listed as its EPC followed by its unit count in brackets.
        assertEquals(BOX_EPC + " (2)", showBoxes(stores));
    }

    @Test
    public void byStore_theBoxReadForAStoreOpensItsSkusAndTheirEpcsRaiseItsTotals() {
        GroupPickingActivity groupPicking = openGroupPicking();
        groupPicking.findViewById(R.id.button_preparation_by_store).performClick();
        GroupStorePickingActivity stores = follow(groupPicking, GroupStorePickingActivity.class);
        // There is one row for each store that the group's pickings go to.
        assertEquals(2, rows(stores).getItemCount());
        // The by-store screen's header counts the same 4 units as the by-SKU screen.
        assertEquals(totals(0, 4), ((TextView) stores.findViewById(R.id.supplierNameTextView)).getText().toString());

        // The Centro de distribucion (PK-0002) is chosen and its box label read
        assertEquals("Centro de distribucion", rows(stores).getItem(0).getCode());
        // Row 0 is the Centro de distribucion, as asserted just above.
        stores.onItemClick(0);
        // The trigger is pressed before the box label, so the label read is taken as this store's
        // box and opens its SKUs.
        SimulatedReader.get().pressTrigger();
        stores.onEpcListened(BOX_EPC, "0");
        GroupSKUPickingDetailActivity skus = follow(stores, GroupSKUPickingDetailActivity.class);
        TextView totals = skus.findViewById(R.id.supplierNameTextView);
        // The SKU screen is titled with the chosen store's name.
        assertEquals("Centro de distribucion", skus.getTitle().toString());
        // 0 / 1, because PK-0002 asks for a single unit.
        assertEquals(totals(0, 1), totals.getText().toString());

        // A SKU the Centro de distribucion does not ask for is refused; the one it asks for goes into its box
        skus.onEpcListened(epc(GTIN_NEG, 5), "0");
        // The refused product raises a dialog; it must be dismissed before the next read is
        // checked.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // A new serial, 6, so this EPC has not been read before in this test.
        skus.onEpcListened(epc(GTIN_BLA, 6), "0");
        SimulatedReader.get().releaseTrigger();

        // 1 / 1: PK-0002's only unit is read, and the refused tag added nothing.
        assertEquals(totals(1, 1), totals.getText().toString());
        assertEquals(1, rows(skus).getItem(0).getReaded());
        // The box current for picking 2 (PK-0002) is the label read in this test.
        assertEquals(BOX_EPC, new UnitOfWork(context).getPickingPackageEPCRepository().getCurrentPickingPackage(2).getEpc());
        // The box is listed with its one unit.
        assertEquals(BOX_EPC + " (1)", showBoxes(skus));
    }

    /** The boxes that "Show boxes" lists (the group's pickings', whichever they are). */
    private static String showBoxes(android.app.Activity screen) {
        // Opens the boxes list from the screen's menu and follows the activity it starts.
        shadowOf(screen).clickMenuItem(R.id.item_show_boxes);
        ListView boxes = follow(screen, PickingPackagesActivity.class).findViewById(R.id.list_picking_packages);
        // Exactly one box is expected, and its first row's text is returned for the caller to
        // compare.
        assertEquals(1, boxes.getAdapter().getCount());
        return boxes.getAdapter().getItem(0).toString();
    }
}
