/*
 * Receives boxes by LPN on ReceptionPreviousReadingBarcode. setUp gives the server three box
 * lines: LPN-1 expects 2 of product 100, and LPN-2 expects 1 each of products 200 and 300. It
 * stores a licence whose character ranges split unit EPCs into model, colour and size, saves
 * models 16 (RFID) and 17 (not RFID) and products 100, 200 and 300 locally through UnitOfWork, and
 * connects the reader. One test goes through typed and scanned LPNs, RFID reads started from the
 * audit button, a scanned barcode, removing a unit and syncing. The other checks an unknown LPN
 * and an RFID product's barcode.
 */
package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.isDialogShown;
import static com.fendatro.android.smartretail.TestSetup.runStartedService;
import static com.fendatro.android.smartretail.TestSetup.connectReader;
import static com.fendatro.android.smartretail.TestSetup.idle;
import static com.fendatro.android.smartretail.TestSetup.openFromGrid;
import static com.fendatro.android.smartretail.TestSetup.scan;
import static com.fendatro.android.smartretail.TestSetup.startBareServer;
import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.entities.ProductModel;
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

import java.util.List;

/**
 * Reception by LPN from the grid menu: two boxes' barcodes typed and scanned, their contents
 * downloaded, their products' tags and a barcode read, a unit taken out and the boxes uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceptionPreviousReadingBarcodeTest {
    // Header 30, model 16 (hex 000010), colour 002, size 003 or 004, then the serial
    private static final String SHIRT_1 = "300000100020030000000001";
    /**
     * Same model, colour and size as SHIRT_1, with a different serial.
     */
    private static final String SHIRT_2 = "300000100020030000000002";
    /**
     * Size 004 matches product 200, whose SizeId is 4; product 200 is the one LPN-2 expects by
     * RFID.
     */
    private static final String TROUSERS = "300000100020040000000001";
    // Products whose codes are their barcodes: model 16 is RFID, model 17 (hex 000011) is not
    private static final String SHIRT_BARCODE = "300000100020030000000000";
    /**
     * Product 300's code; model 17 is not RFID, so this product is received by scanning its
     * barcode.
     */
    private static final String BELT_BARCODE = "300000110020030000000000";

    private final Context context = RuntimeEnvironment.getApplication();
    private RetailServer server;

    @Before
    public void setUp() throws Exception {
        // Box rows later show these totals: LPN-1 expects 2, and LPN-2 expects 1 + 1 = 2.
        server = startBareServer(new JSONObject().put("OutboundDespatchNoteBoxItems", new JSONArray()
                .put(boxItem("LPN-1", "100", 2))
                .put(boxItem("LPN-2", "200", 1))
                .put(boxItem("LPN-2", "300", 1))));

        // The Start and End positions split a unit EPC into the model, colour and size fields
        // described above the constants.
        storeLicence(context, new JSONObject("{\"ClientId\":1,\"EpcHeader\":\"30\",\"PackageEpcHeader\":\"31\","
                + "\"ProductModelCharStart\":2,\"ProductModelCharEnd\":7,\"ColorCharStart\":8,\"ColorCharEnd\":10,"
                + "\"SizeCharStart\":11,\"SizeCharEnd\":13}").put("BaseUrl", server.getBaseUrl()));
        new AccountManager(context).setUserToken("tok");

        // Local models and products that the tags and barcodes below are matched against; the
        // server holds only the box lines.
        UnitOfWork unitOfWork = new UnitOfWork(context);
        unitOfWork.getProductModelRepository().save(new ProductModel(new JSONObject("{\"Id\":16,\"Code\":\"M16\",\"Description\":\"Shirt\",\"GroupId\":1,\"IsRfid\":true}")));
        unitOfWork.getProductModelRepository().save(new ProductModel(new JSONObject("{\"Id\":17,\"Code\":\"M17\",\"Description\":\"Belt\",\"GroupId\":1,\"IsRfid\":false}")));
        unitOfWork.getProductRepository().save(new Product(new JSONObject("{\"Id\":100,\"Code\":\"" + SHIRT_BARCODE + "\",\"ProductModelId\":16,\"ColorId\":2,\"SizeId\":3}")));
        unitOfWork.getProductRepository().save(new Product(new JSONObject("{\"Id\":200,\"Code\":\"P200\",\"ProductModelId\":16,\"ColorId\":2,\"SizeId\":4}")));
        unitOfWork.getProductRepository().save(new Product(new JSONObject("{\"Id\":300,\"Code\":\"" + BELT_BARCODE + "\",\"ProductModelId\":17,\"ColorId\":2,\"SizeId\":3}")));

        connectReader(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds one box line: Epc holds the LPN, PartNo the product id as text, QtyOnhand the
     * expected quantity, and Cf_Cust_Po_No the order number, later expected as "number" in the
     * per-box upload.
     */
    private static JSONObject boxItem(String lpn, String productId, int quantity) throws Exception {
        return new JSONObject().put("Epc", lpn).put("PartNo", productId).put("QtyOnhand", quantity).put("Cf_Cust_Po_No", "PO-7");
    }

    @Test
    public void boxesReadByLpnAndTagsAreUploaded() throws Exception {
        ReceptionPreviousReadingBarcode screen = openFromGrid("RECEPTION_LPN", ReceptionPreviousReadingBarcode.class,
                R.string.menu_item_home_reception, R.string.menu_item_reception_lpn);
        ListView boxes = screen.findViewById(R.id.list_reception_packages);
        TextView state = screen.findViewById(R.id.text_state);

        ((EditText) screen.findViewById(R.id.edit_lpn)).setText("LPN-1");
        screen.findViewById(R.id.button_add_lpn).performClick();
        waitFor(() -> boxes.getCount() == 1);
        // Adding LPN-1 loads its line: 0 of 2 units read.
        assertEquals("LPN-1: 0 / 2", boxes.getItemAtPosition(0));
        assertEquals(context.getString(R.string.lpn_reception_state_unread), state.getText().toString());
        // Tags are placed in the reader's field before reading starts; the second argument is
        // their TID.
        SimulatedReader.get().addTag(SHIRT_1, "E2801160000000000000A001", null);
        SimulatedReader.get().addTag(SHIRT_2, "E2801160000000000000A002", null);
        screen.findViewById(R.id.button_audit).performClick();
        // Robolectric records started services without running them, so runStartedService runs the
        // one the audit button started.
        runStartedService();
        waitFor(() -> "LPN-1: 2 / 2".equals(boxes.getItemAtPosition(0)));
        // A second press on the audit button stops reading, and its service start is also run by
        // hand.
        screen.findViewById(R.id.button_audit).performClick();
        runStartedService();

        // Once the reading is stopped, the next box's LPN is scanned
        scan("LPN-2");
        waitFor(() -> boxes.getCount() == 2);
        scan(BELT_BARCODE);
        // LPN-2 is row 1; the belt barcode counts as one of its two units.
        waitFor(() -> "LPN-2: 1 / 2".equals(boxes.getItemAtPosition(1)));
        SimulatedReader.get().addTag(TROUSERS, "E2801160000000000000A003", null);
        screen.findViewById(R.id.button_audit).performClick();
        runStartedService();
        // The trousers tag completes LPN-2, and with both boxes full the state text turns to
        // complete.
        waitFor(() -> context.getString(R.string.lpn_reception_state_complete).equals(state.getText().toString()));
        screen.findViewById(R.id.button_audit).performClick();
        runStartedService();
        assertEquals("2 / 2 boxes read", ((TextView) screen.findViewById(R.id.text_total_packages)).getText().toString());

        // A tap on a box lists its products; one unit of the shirt is taken out of it
        boxes.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Row 0 is LPN-1: picking its first product in the dialog and confirming takes one shirt
        // out, so 2 / 2 becomes 1 / 2.
        waitFor(() -> "LPN-1: 1 / 2".equals(boxes.getItemAtPosition(0)));

        shadowOf(screen).clickMenuItem(R.id.item_sync);
        // Only the package-level upload is awaited; the per-box bodies checked next are expected
        // to be recorded by then.
        waitFor(() -> !server.getUploads("set_outbound_despatch_note_package_service").isEmpty());
        List<JSONObject> perBox = server.getUploads("set_outbound_despatch_note_package_box_service");
        assertEquals(2, perBox.size());
        assertEquals("LPN-1", perBox.get(0).getString("box"));
        assertEquals("PO-7", perBox.get(0).getString("number"));
        // One tag remains in LPN-1 after the removal.
        assertEquals(1, perBox.get(0).getJSONArray("epcs").length());
        // A scanned barcode is sent as the text BARCODE followed by the code, listed before the
        // tag read after it.
        assertEquals(new JSONArray().put("BARCODE" + BELT_BARCODE).put(TROUSERS).toString(), perBox.get(1).getJSONArray("epcs").toString());
        assertEquals(new JSONArray().put("LPN-2").toString(),
                server.getUploads("set_outbound_despatch_note_package_service").get(0).getJSONArray("epcs").toString());
        // The list is cleared once the sync is done.
        waitFor(() -> boxes.getCount() == 0);
    }

    @Test
    public void anUnknownLpnIsShownWithNothingToReceiveAndAnRfidProductsBarcodeIsRefused() {
        ReceptionPreviousReadingBarcode screen = openFromGrid("RECEPTION_LPN", ReceptionPreviousReadingBarcode.class,
                R.string.menu_item_home_reception, R.string.menu_item_reception_lpn);

        scan("LPN-9");

        waitFor(() -> isDialogShown(context.getString(R.string.lpn_reception_box_empty, "LPN-9")));
        // The unknown LPN still gets a row, with nothing expected and nothing read.
        assertEquals("LPN-9: 0 / 0", ((ListView) screen.findViewById(R.id.list_reception_packages)).getItemAtPosition(0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs the main looper's pending work after the dialog closes, so the next scan reaches
        // the screen.
        idle();

        scan(SHIRT_BARCODE);
        // SHIRT_BARCODE is product 100, whose model 16 is RFID, so scanning it is refused.
        waitFor(() -> isDialogShown(context.getString(R.string.lpn_reception_rfid_product_barcode)));
    }
}
