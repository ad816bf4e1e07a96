/*
 * Checks stock adjustment, opened from the grid menu through two menu entries, with the app
 * prepared by startStore. The server's adjustment reasons are first saved locally. Four tags are
 * read and the two product lines checked, the reason at position 1 is picked and the upload is
 * sent. The uploaded details and the emptied local tag table are then checked.
 */
package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.isDialogShown;
import static com.fendatro.android.smartretail.TestSetup.openFromGrid;
import static com.fendatro.android.smartretail.TestSetup.read;
import static com.fendatro.android.smartretail.TestSetup.startStore;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ListView;
import android.widget.Spinner;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.StockAdjustmentDiffMotive;
import com.fendatro.android.smartretail.stubs.server.RetailServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Stock adjustment: the tags read are grouped by product (a tag of no product is not counted) and
 * sent with the reason chosen from the downloaded ones.
 */
@RunWith(RobolectricTestRunner.class)
public class StockAdjustmentActivityTest {
    // Header 30, model 1, colour 1, size 1 (CAM01-BLA-S) or 2 (CAM01-BLA-M), then the serial
    private static final String SHIRT_S_1 = "300000010010010000000001";
    private static final String SHIRT_S_2 = "300000010010010000000002";
    private static final String SHIRT_M = "300000010010020000000001";
    // Model 0x99: no such product
    private static final String UNKNOWN = "300000990010010000000001";

    private final Context context = RuntimeEnvironment.getApplication();
    private RetailServer server;

    @Before
    public void setUp() throws Exception {
        server = startStore(context);
        // Reasons are copied from the server's records into the local repository before the screen
        // opens, so the reason spinner has entries to pick.
        for (JSONObject record : server.getRecords("StockAdjustmentDiffMotives")) {
            new UnitOfWork(context).getStockAdjustmentDiffMotiveRepository().save(new StockAdjustmentDiffMotive(record));
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theTagsReadAreSentAsOneDetailAProductWithTheReasonChosen() throws Exception {
        StockAdjustmentActivity screen = openFromGrid("STOCK_ADJUSTMENT", StockAdjustmentActivity.class,
                R.string.menu_item_home_audit, R.string.menu_item_stock_adjustment);
        ListView products = screen.findViewById(R.id.list_products);

        // The read order is mixed, yet the list holds two rows with CAM01-BLA-S: 2 first: both
        // small shirts fall into one product line, and the unknown tag adds no row.
        read(() -> products.getAdapter().getCount() == 2 && products.getAdapter().getItem(0).equals("CAM01-BLA-S: 2"),
                UNKNOWN, SHIRT_S_1, SHIRT_M, SHIRT_S_2);
        ((Spinner) screen.findViewById(R.id.spinner_reason)).setSelection(1);
        shadowOf(screen).clickMenuItem(R.id.item_sync_upload);

        waitFor(() -> isDialogShown(context.getString(R.string.status_success_message)));
        // One detail per product, product 1 with quantity 2 and product 2 with quantity 1, with
        // detail ids numbered from 1.
        assertEquals("[{\"Id\":1,\"ProductId\":1,\"Quantity\":2,\"StockAdjustmentDiffMotiveId\":2},"
                        + "{\"Id\":2,\"ProductId\":2,\"Quantity\":1,\"StockAdjustmentDiffMotiveId\":2}]",
                server.getUploads("set_stock_adjustments").get(0).getJSONArray("StockAdjustmentDetail").toString());
        // The tags read are deleted locally after a successful upload.
        assertEquals(0, new UnitOfWork(context).getStockAdjustmentDetailEPCRepository().count());
    }
}
