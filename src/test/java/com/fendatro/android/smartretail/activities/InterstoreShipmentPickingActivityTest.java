/*
 * Tests interstore shipment picking under Robolectric against a stub server seeded with one
 * picking, TR-0021 (one unit from store 1 to store 2). packTheShipment opens it from the grid
 * menu, reads its unit, switches to the barcode tab and scans a box code. The first test finishes
 * the picking and checks what goes to the interstore shipment endpoint. The second makes that
 * upload fail, checks that the picking is pending again, cancels it, and checks the interstore
 * cancel endpoint. In both tests, the generic picking endpoints must stay unused.
 */
package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.connectReader;
import static com.fendatro.android.smartretail.TestSetup.follow;
import static com.fendatro.android.smartretail.TestSetup.idle;
import static com.fendatro.android.smartretail.TestSetup.isDialogShown;
import static com.fendatro.android.smartretail.TestSetup.openFromGrid;
import static com.fendatro.android.smartretail.TestSetup.scan;
import static com.fendatro.android.smartretail.TestSetup.startServer;
import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.enumerators.SGTIN_FILTER;
import com.fendatro.android.smartretail.helpers.SgtinHelper;
import com.fendatro.android.smartretail.managers.AccountManager;
import com.fendatro.android.smartretail.managers.PickingManager;
import com.fendatro.android.smartretail.stubs.server.RetailServer;
import com.google.android.material.bottomnavigation.BottomNavigationView;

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
 * "Interstore shipment picking" on the grid menu: the store's interstore shipment pickings are
 * downloaded and listed, one is read into a package and finished, and it is uploaded as an
 * interstore shipment; refused, it reopens and is cancelled as an interstore shipment.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstoreShipmentPickingActivityTest {
    /**
     * The single product tag read. It is built by SgtinHelper from a GTIN, two numbers and the
     * retail consumer trade item filter, and the test expects it to fill TR-0021's one unit and to
     * appear in the uploaded package.
     */
    private static final String EPC = SgtinHelper.getEpc("8400000000017", 1, 7, SGTIN_FILTER.RETAIL_CONSUMER_TRADE_ITEM);
    private final Context context = RuntimeEnvironment.getApplication();
    private RetailServer server;

    @Before
    public void setUp() throws Exception {
        // The data file with interstore shipment TR-0021 of store 1 to store 2: 1 x CAM01-BLA-S
        server = startServer(new JSONObject()
                .put("InterstoreShipmentPickings", new JSONArray().put(new JSONObject("{Id:21,Code:'TR-0021',StoreId:1,DestinationStoreId:2,StateId:1}")))
                .put("InterstoreShipmentPickingDetails", new JSONArray().put(new JSONObject(
                        "{Id:21,PickingId:21,ProductId:1,ProductModelId:1,ColorId:1,SizeId:1,Quantity:1,StateId:1,Location:'A-01'}"))));

        // PackageEpcHeader "99" is the prefix that the uploaded package EPC is expected to carry.
        storeLicence(context, new JSONObject().put("BaseUrl", server.getBaseUrl())
                .put("ClientId", 2).put("EpcHeader", "30").put("PackageEpcHeader", "99"));
        new AccountManager(context).setUserToken("tok-demo-7f3a");
        // A static field; TR-0021 has StoreId 1, so it belongs to this store.
        Application.STORE_ID = 1;
        // Saves only the server's first product record locally, so that the read tag can be
        // matched to a product.
        new UnitOfWork(context).getProductRepository().save(new Product(server.getRecords("Products").get(0)));

        // Connects the simulated reader that the detail screen reads through.
        connectReader(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anInterstoreShipmentIsPickedAndUploaded() throws Exception {
        // Leaves TR-0021 read in full and packed in box 00000001.
        PickingDetailActivity detail = packTheShipment();

        // Finished, the interstore shipment is prepared and uploaded with its package
        shadowOf(detail).clickMenuItem(R.id.item_finish);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the background upload to reach the server.
        waitFor(() -> !server.getUploads("set_interstore_shipment_pickings").isEmpty());
        JSONObject shipment = server.getUploads("set_interstore_shipment_pickings").get(0).getJSONArray("Expeditions").getJSONObject(0);
        // The picking's Id (21) and its DestinationStoreId (2) are sent under the shipment field
        // names.
        assertEquals(21, shipment.getLong("IdExpeditionOrderNote"));
        assertEquals(2, shipment.getLong("IdStoreDestination"));
        JSONObject shipmentPackage = shipment.getJSONArray("ExpeditionPackages").getJSONObject(0);
        // The package EPC is the header "99" followed by the scanned "00000001": "9900000001".
        assertEquals("9900000001", shipmentPackage.getString("EPC"));
        // The package carries the one EPC read.
        assertEquals(EPC, shipmentPackage.getJSONArray("ExpeditionPackageEPCs").getString(0));
        // The picking went up as an interstore shipment, not through the generic picking endpoint.
        assertTrue(server.getUploads("set_pickings").isEmpty());
    }

    @Test
    public void aRefusedUploadReopensTheShipmentWhichIsThenCancelled() throws Exception {
        PickingDetailActivity detail = packTheShipment();
        // Makes the next call to this endpoint fail with this message, which the app is expected
        // to show.
        server.failNext("set_interstore_shipment_pickings", "Shipment refused");
        shadowOf(detail).clickMenuItem(R.id.item_finish);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The failure message reaches the user as a dialog.
        waitFor(() -> isDialogShown("Shipment refused"));
        // Reopened: pending again
        assertEquals("TR-0021", new PickingManager(context).getPendingInterstoreShipmentPickings().get(0).toString());

        // Cancelling needs its confirmation dialog accepted, like finishing.
        shadowOf(detail).clickMenuItem(R.id.item_cancel);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !server.getUploads("cancel_interstore_shipment_picking_service").isEmpty());
        // The cancel request carries the picking's Id, 21.
        assertEquals(21, server.getUploads("cancel_interstore_shipment_picking_service").get(0).getLong("IdExpeditionDespatchNote"));
        // The cancel went through the interstore endpoint, not the generic one.
        assertTrue(server.getUploads("cancel_picking_service").isEmpty());
    }

    /** Opens TR-0021 from the grid menu, reads its unit and closes it in package 00000001. */
    private PickingDetailActivity packTheShipment() {
        // Opens the interstore shipment picking screen from the grid menu.
        InterstoreShipmentPickingActivity pickings = openFromGrid("INTERSTORE_SHIPMENT_PICKING", InterstoreShipmentPickingActivity.class,
                R.string.menu_item_home_expedition, R.string.menu_item_interstore_shipment_picking);
        ListView list = pickings.findViewById(R.id.list_pickings);
        // Waits for the download to list the one seeded picking.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("TR-0021", list.getAdapter().getItem(0).toString());

        // A null view is enough for the list's click listener to open the picking's detail.
        list.performItemClick(null, 0, 0);
        PickingDetailActivity detail = follow(pickings, PickingDetailActivity.class);
        TextView totals = detail.findViewById(R.id.text_pickings_totals);
        // Pressing and releasing the trigger around the read is how the screen takes a read in.
        detail.onTriggerPressed();
        detail.onEpcListened(EPC, "0");
        detail.onTriggerReleased();
        // Only the prefix is checked, because the rest of the header holds the pending count.
        waitFor(() -> totals.getText().toString().startsWith(context.getString(R.string.read_colon) + " 1 / 1"));
        ((BottomNavigationView) detail.findViewById(R.id.picking_detail_navigation)).setSelectedItemId(R.id.action_barcode);
        // On the barcode tab, the scanned code is taken as the box code.
        scan("00000001");
        // Lets the main-looper work started by the scan finish before the detail screen is
        // returned.
        idle();
        return detail;
    }
}
