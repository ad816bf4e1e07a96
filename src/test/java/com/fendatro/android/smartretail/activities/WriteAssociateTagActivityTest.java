/*
 * Opens the tag association screen from the write section of the home grid. It scans an unknown
 * code and expects a refusal dialog that names it, then scans a known product, types a serial and
 * uploads. The single recorded upload must equal one exact JSON string holding the product id, the
 * serial, the store id and the scanned code.
 */
package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.isDialogShown;
import static com.fendatro.android.smartretail.TestSetup.openFromGrid;
import static com.fendatro.android.smartretail.TestSetup.scan;
import static com.fendatro.android.smartretail.TestSetup.startStore;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.stubs.server.RetailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Associating a tag: a product's barcode is scanned (an unknown one is refused), the serial typed
 * and the wildcard tag asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class WriteAssociateTagActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private RetailServer server;

    @Before
    public void setUp() throws Exception {
        server = startStore(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theProductScannedAndTheSerialTypedAreSent() throws Exception {
        WriteAssociateTagActivity screen = openFromGrid("WRITE_ASSOCIATE_TAGS", WriteAssociateTagActivity.class,
                R.string.menu_item_home_write, R.string.menu_item_write_associate);

        scan("XYZ-000");
        // The refusal text is the product_doesnt_exist string, then a space, then the code that
        // was scanned.
        waitFor(() -> isDialogShown(context.getString(R.string.product_doesnt_exist) + " XYZ-000"));
        scan("CAM01-BLA-M");
        // Idling the main looper runs the work the scan posted, so the product is set before the
        // serial is typed and upload is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.edit_serial)).setText("00A1B2");
        shadowOf(screen).clickMenuItem(R.id.item_sync_upload);

        waitFor(() -> isDialogShown(context.getString(R.string.status_success_message)));
        // Comparing the whole JSON string checks the key order as well as the values; ProductId 2
        // is the id sent for the code CAM01-BLA-M.
        assertEquals("{\"ProductId\":2,\"Serie\":\"00A1B2\",\"StoreId\":1,\"Sku\":\"CAM01-BLA-M\"}",
                server.getUploads("set_wildcardtowrite_service").get(0).toString());
    }
}
