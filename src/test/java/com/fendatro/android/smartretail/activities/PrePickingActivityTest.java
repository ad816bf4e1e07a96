/*
 * Checks pre-picking against the server's batch 501. Reads from tags and from a barcode are
 * counted per product row. A product outside the batch is refused with a dialog. The upload groups
 * EPCs and barcode counts under each order note and product. setUp starts the server, stores a
 * licence, sets a user token and store 1, copies the server's catalogue locally and connects the
 * reader.
 */
package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.connectReader;
import static com.fendatro.android.smartretail.TestSetup.epc;
import static com.fendatro.android.smartretail.TestSetup.isDialogShown;
import static com.fendatro.android.smartretail.TestSetup.openFromMenu;
import static com.fendatro.android.smartretail.TestSetup.read;
import static com.fendatro.android.smartretail.TestSetup.scan;
import static com.fendatro.android.smartretail.TestSetup.storeCatalogue;
import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ListView;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.managers.AccountManager;
import com.fendatro.android.smartretail.stubs.server.RetailServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Pre-picking against the server stand-in's batch (order note 7001: products 1 and 2; 7002:
 * product 4): tags and a barcode are read and the reads per product uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class PrePickingActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private RetailServer server;

    @Before
    public void setUp() throws Exception {
        server = new RetailServer().start(0);
        storeLicence(context, new JSONObject().put("BaseUrl", server.getBaseUrl()).put("ClientId", 2).put("EpcHeader", "30"));
        new AccountManager(context).setUserToken("tok-demo-7f3a");
        Application.STORE_ID = 1;
        // Local product data is needed so that read EPCs and barcodes can be matched to the
        // batch's products.
        storeCatalogue(context, server);
        connectReader(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void readsAreUploadedUnderTheirProducts() throws Exception {
        PrePickingActivity prePicking = openFromMenu("PRE_PICKING", R.id.button_pre_pickin, PrePickingActivity.class);
        ListView products = prePicking.findViewById(R.id.list_items);
        // Three rows: products 1 and 2 of order note 7001 and product 4 of 7002.
        waitFor(() -> products.getAdapter().getCount() == 3);

        // Two serials of the same GTIN both count against the first row, so it shows 2 read.
        read(() -> "CAM01-BLA-S, order note 7001: 2 read".equals(products.getAdapter().getItem(0)),
                epc("8400000000017", 1), epc("8400000000017", 2));
        // Switches input to barcode; the scan that follows is counted as a barcode rather than an
        // EPC, which the upload assertions confirm.
        prePicking.findViewById(R.id.BARCODE).performClick();
        scan(epc("8400000000024", 9));
        assertEquals("CAM01-BLA-M, order note 7001: 1 read", products.getAdapter().getItem(1));
        // Switching back to RFID lets the next read come from the simulated reader.
        prePicking.findViewById(R.id.RFID).performClick();

        // A product that the batch does not hold is refused
        read(() -> isDialogShown(context.getString(R.string.picking_detail_product_not_found_for_picking_order)),
                epc("8400000000031", 1));

        shadowOf(prePicking).clickMenuItem(R.id.item_sync_upload);
        waitFor(() -> !server.getUploads("set_pre_picking_service").isEmpty());
        JSONObject sent = server.getUploads("set_pre_picking_service").get(0);
        assertEquals(501, sent.getLong("BatchNumber"));
        JSONArray orderNotes = sent.getJSONArray("OrderNotes");
        // Both order notes are sent, including 7002, where nothing was read.
        assertEquals(2, orderNotes.length());
        JSONObject orderNote = orderNotes.getJSONObject(0);
        assertEquals(7001, orderNote.getLong("Id"));
        JSONObject shirtS = orderNote.getJSONArray("Products").getJSONObject(0);
        assertEquals(1, shirtS.getLong("ProductId"));
        assertEquals(2, shirtS.getJSONArray("EPCs").length());
        // Product 1 was read only by tag, so it has two EPCs and no barcodes, while product 2
        // below has the reverse.
        assertEquals(0, shirtS.getInt("Barcodes"));
        JSONObject shirtM = orderNote.getJSONArray("Products").getJSONObject(1);
        assertEquals(0, shirtM.getJSONArray("EPCs").length());
        assertEquals(1, shirtM.getInt("Barcodes"));
    }
}
