package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.read;
import static com.fendatro.android.smartretail.TestSetup.isDialogShown;
import static com.fendatro.android.smartretail.TestSetup.connectReader;
import static com.fendatro.android.smartretail.TestSetup.destroyLeavingNothingScheduled;
import static com.fendatro.android.smartretail.TestSetup.follow;
import static com.fendatro.android.smartretail.TestSetup.openFromGrid;
import static com.fendatro.android.smartretail.TestSetup.openFromMenu;
import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.ExhibitedStock;
import com.fendatro.android.smartretail.entities.ExhibitedStockDetail;
import com.fendatro.android.smartretail.entities.ExhibitedStockDetailProduct;
import com.fendatro.android.smartretail.entities.ExhibitedStockResult;
import com.fendatro.android.smartretail.entities.ExhibitedStockResultEpc;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.entities.ProductModel;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Exhibited stock: the store's shown products are read, the missing ones looked up in the deposit
 * and the result uploaded. The downloaded exhibition shows one unit of a small shirt (detail 50)
 * and one of a medium shirt (detail 51).
 */
@RunWith(RobolectricTestRunner.class)
public class ExhibitedStockActivityTest {
    // Header 30, model 000010, colour 002, size 003 or 004, then the serial
    private static final String SHIRT_S = "300000100020030000000001";
    /**
     * Differs from SHIRT_S only in the size 004, which matches product 101 and so detail 51;
     * SHIRT_S (size 003) matches product 100 and detail 50.
     */
    private static final String SHIRT_M = "300000100020040000000001";

    private final Context context = RuntimeEnvironment.getApplication();
    private RetailServer server;
    private UnitOfWork unitOfWork;

    @Before
    public void setUp() throws Exception {
        // Port 0 starts the server on a free port; its base URL goes into the licence below.
        server = new RetailServer().start(0);
        // With model at chars 2 to 7, colour at 8 to 10 and size at 11 to 13, SHIRT_S gives model
        // 000010, colour 002 and size 003.
        storeLicence(context, new JSONObject("{\"ClientId\":1,\"EpcHeader\":\"30\",\"PackageEpcHeader\":\"31\","
                + "\"ProductModelCharStart\":2,\"ProductModelCharEnd\":7,\"ColorCharStart\":8,\"ColorCharEnd\":10,"
                + "\"SizeCharStart\":11,\"SizeCharEnd\":13}").put("BaseUrl", server.getBaseUrl()));
        new AccountManager(context).setUserToken("tok-demo-7f3a");
        Application.STORE_ID = 1;
        // Resets the global exhibition state so that nothing from an earlier test carries over.
        Application.EXHIBITED_INFO.reset();

        unitOfWork = new UnitOfWork(context);
        // Model id 16 is 000010 in hex, the model field of both EPCs.
        unitOfWork.getProductModelRepository().save(new ProductModel(new JSONObject("{\"Id\":16,\"Code\":\"M16\",\"Description\":\"Shirt\",\"GroupId\":1}")));
        unitOfWork.getProductRepository().save(new Product(new JSONObject("{\"Id\":100,\"Code\":\"P100\",\"ProductModelId\":16,\"ColorId\":2,\"SizeId\":3}")));
        unitOfWork.getProductRepository().save(new Product(new JSONObject("{\"Id\":101,\"Code\":\"P101\",\"ProductModelId\":16,\"ColorId\":2,\"SizeId\":4}")));
        unitOfWork.getExhibitedStockRepository().save(new ExhibitedStock(new JSONObject("{\"Id\":5,\"StoreId\":1}")));
        // Each detail wants one unit (MinStock 1, StockQuantity 1), so reading one matching EPC
        // leaves it no longer missing.
        for (long detail = 50; detail <= 51; detail++) {
            unitOfWork.getExhibitedStockDetailRepository().save(new ExhibitedStockDetail(new JSONObject()
                    .put("Id", detail).put("ExhibitedStockId", 5).put("Code", "D" + detail).put("Description", "Window")
                    .put("MinStock", 1).put("StockQuantity", 1)));
            // Links detail 50 to product 100 and detail 51 to product 101.
            unitOfWork.getExhibitedStockDetailProductRepository().save(new ExhibitedStockDetailProduct(new JSONObject()
                    .put("ExhibitedStockDetailId", detail).put("ProductId", detail + 50)));
        }

        connectReader(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theShownProductsAreReadAndTheResultUploaded() throws Exception {
        ExhibitedStockActivity stock = openFromMenu("EXHIBITION", R.id.button_exhibited_stock, ExhibitedStockActivity.class);
        ListView missing = stock.findViewById(R.id.list_exhibited_stock);
        // Before any read, both details are missing.
        assertEquals(2, missing.getAdapter().getCount());

        // Holds the trigger with both shirts in the field until the missing list is empty.
        read(() -> missing.getAdapter().getCount() == 0, SHIRT_S, SHIRT_M);
        shadowOf(stock).clickMenuItem(R.id.item_finish);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The finish confirmation must lead to the lookup screen.
        ExhibitedStockLookupActivity lookup = follow(stock, ExhibitedStockLookupActivity.class);
        // once the stock screen is gone, its beeper no longer polls
        destroyLeavingNothingScheduled(stock);

        List<ExhibitedStockResultEpc> saved = unitOfWork.getExhibitedStockResultEpcRepository().getAll();
        assertEquals(2, saved.size());
        // EPCs read in the stock phase are stored with status 1; the lookup test expects status 2
        // for its EPCs.
        assertEquals(1, saved.get(0).getExhibitedStockResultStatusId());
        // Nothing was missing after the stock phase, so the lookup list starts empty.
        assertEquals(0, ((ListView) lookup.findViewById(R.id.list_exhibited_stock)).getAdapter().getCount());

        JSONObject sent = finishAndUpload(lookup);
        // The upload for this exhibition carries its id 5.
        assertEquals(5, sent.getLong("ExhibitedStockId"));
        assertEquals(Map.of(SHIRT_S, 50L, SHIRT_M, 51L), sentEpcs(sent, 1));
    }

    @Test
    public void theMissingProductsAreLookedUpInTheDeposit() throws Exception {
        // a finished result of an earlier exhibition, not uploaded yet, goes up with this one
        ExhibitedStockResult earlier = new ExhibitedStockResult();
        // This earlier result has both a start and a finish date but has not been uploaded, so a
        // second upload is expected.
        earlier.setExhibitedStockId(4);
        earlier.setStartDate(new Date());
        earlier.setFinishDate(new Date());
        unitOfWork.getExhibitedStockResultRepository().save(earlier);
        // the stock phase ended with nothing shown
        ExhibitedStockResult result = new ExhibitedStockResult();
        result.setExhibitedStockId(5);
        result.setStartDate(new Date());
        // A start lookup date with no finish date marks a result that is already in its lookup
        // phase; the grid entry is expected to open the lookup screen.
        result.setStartLookupDate(new Date());
        unitOfWork.getExhibitedStockResultRepository().save(result);

        ExhibitedStockLookupActivity lookup = openFromGrid("EXHIBITION", ExhibitedStockLookupActivity.class,
                R.string.menu_item_home_audit, R.string.menu_item_audit_exhibition);
        ListView missing = lookup.findViewById(R.id.list_exhibited_stock);
        assertEquals(2, missing.getAdapter().getCount());

        // Selects detail 51 and then reads both shirts; only one detail leaves the list, so the
        // count drops from 2 to 1.
        missing.performItemClick(null, rowOf(missing, "D51"), 0);
        read(() -> missing.getAdapter().getCount() == 1, SHIRT_S, SHIRT_M);
        // Detail 50 is then selected and only SHIRT_S is read, which empties the list.
        missing.performItemClick(null, rowOf(missing, "D50"), 0);
        read(() -> missing.getAdapter().getCount() == 0, SHIRT_S);

        JSONObject sent = finishAndUpload(lookup);
        // Even though SHIRT_S was also read while detail 51 was selected, the upload links it to
        // detail 50 and SHIRT_M to detail 51, both with status 2.
        assertEquals(Map.of(SHIRT_S, 50L, SHIRT_M, 51L), sentEpcs(sent, 2));
        // One upload for the earlier exhibition 4 and one for exhibition 5.
        assertEquals(2, server.getUploads("set_exhibited_stock_service").size());
    }

    @Test
    public void withNoExhibitedStockDownloadedTheScreenSaysToSynchronize() {
        // With no exhibition stored, the manager's start is expected to fail and show the
        // synchronize message.
        unitOfWork.getExhibitedStockRepository().deleteAll();

        openFromMenu("EXHIBITION", R.id.button_exhibited_stock, ExhibitedStockActivity.class);

        assertTrue(isDialogShown(context.getString(R.string.exhibition_not_found_synchronize)));
    }

    private JSONObject finishAndUpload(ExhibitedStockLookupActivity lookup) {
        shadowOf(lookup).clickMenuItem(R.id.item_finish);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits first for the server to receive the result and then for the success dialog, since
        // the upload runs off the main thread.
        waitFor(() -> !server.getUploads("set_exhibited_stock_service").isEmpty());
        waitFor(() -> isDialogShown(context.getString(R.string.client_audit_sync_ok)));
        // The stored result EPCs are expected to be deleted once the upload succeeds.
        assertEquals(0, unitOfWork.getExhibitedStockResultEpcRepository().count());
        // Picks the upload for exhibition 5, passing over the earlier result's upload for
        // exhibition 4.
        return server.getUploads("set_exhibited_stock_service").stream()
                .filter(sent -> sent.optLong("ExhibitedStockId") == 5).findFirst().get();
    }

    /** The uploaded EPCs with their details, all of the status given. */
    private static Map<String, Long> sentEpcs(JSONObject sent, long status) throws Exception {
        JSONArray epcs = sent.getJSONArray("ExhibitedStockResultEpcs");
        // Exactly two EPCs are expected; Map.of below also throws if the same EPC appears twice.
        assertEquals(2, epcs.length());
        for (int i = 0; i < epcs.length(); i++) {
            assertEquals(status, epcs.getJSONObject(i).getLong("ExhibitedStockResultStatusId"));
        }
        return Map.of(epcs.getJSONObject(0).getString("Epc"), epcs.getJSONObject(0).getLong("ExhibitedStockDetailId"),
                epcs.getJSONObject(1).getString("Epc"), epcs.getJSONObject(1).getLong("ExhibitedStockDetailId"));
    }

    /**
     * The lookup list's rows are expected to start with the detail code, as the stock screen's
     * rows do.
     */
    private static int rowOf(ListView list, String code) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().startsWith(code)) {
                return i;
            }
        }
        // Fails the test when no row starts with the code, rather than returning an index that
        // would select the wrong row.
        throw new AssertionError(code + " not listed");
    }
}
