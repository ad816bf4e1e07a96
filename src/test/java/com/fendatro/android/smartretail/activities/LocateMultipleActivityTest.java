/*
 * Tests LocateMultipleActivity under Robolectric. setUp stores a licence whose EPC field positions
 * fit SHIRT_M_EPC, saves one product model and two products of that model, and then connects the
 * reader. Each test builds the activity and adds products through onBarcodeListened. The first
 * test puts a simulated tag in the field and checks that only the matching row's progress rises
 * and later falls back to zero. The second clicks a row's delete view and checks that the row goes
 * and that the product can be added again.
 */
package com.fendatro.android.smartretail.activities;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.adapters.ItemToLocateMultipleAdapter;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.entities.ProductModel;
import com.fendatro.android.smartretail.listitems.ItemToLocateMultiple;
import com.zebra.rfid.api3.SimulatedReader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.fendatro.android.smartretail.TestSetup.runStartedService;
import static com.fendatro.android.smartretail.TestSetup.connectReader;
import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Locating several products at once: products are added by barcode, the locate button reads the
 * field and only the bar of the product whose tag is there rises.
 */
@RunWith(RobolectricTestRunner.class)
public class LocateMultipleActivityTest {
    // Header 30, model 16 (hex 000010), colour 002, size 003, then the serial
    private static final String SHIRT_M_EPC = "300000100020030000000001";

    /**
     * Robolectric's application context, which setUp and both tests use for the licence, the
     * repositories and the reader.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The char positions are inclusive indices into the EPC string: 2..7 of SHIRT_M_EPC gives
        // "000010" (model 16), 8..10 gives "002" (colour 2) and 11..13 gives "003" (size 3).
        storeLicence(context, new JSONObject("{\"ClientId\":1,\"EpcHeader\":\"30\","
                + "\"ProductModelCharStart\":2,\"ProductModelCharEnd\":7,\"ColorCharStart\":8,\"ColorCharEnd\":10,"
                + "\"SizeCharStart\":11,\"SizeCharEnd\":13}"));

        // The data is saved before the activity is built, so products can be found by code when
        // the barcodes arrive.
        UnitOfWork unitOfWork = new UnitOfWork(context);
        unitOfWork.getProductModelRepository().save(new ProductModel(new JSONObject("{\"Id\":16,\"Code\":\"M16\",\"Description\":\"Shirt\",\"GroupId\":1}")));
        // P100 has model 16, colour 2 and size 3, which are the fields of SHIRT_M_EPC, so its row
        // is the one that should rise.
        unitOfWork.getProductRepository().save(new Product(new JSONObject("{\"Id\":100,\"Code\":\"P100\",\"ProductModelId\":16,\"ColorId\":2,\"SizeId\":3}")));
        // P101 differs from P100 only in size (4 against 3), so the tag matches it on model and
        // colour but not on size.
        unitOfWork.getProductRepository().save(new Product(new JSONObject("{\"Id\":101,\"Code\":\"P101\",\"ProductModelId\":16,\"ColorId\":2,\"SizeId\":4}")));

        connectReader(context);
    }

    @Test
    public void theBarOfTheProductInTheFieldRises() {
        // The tag is added before the activity is built, with an RSSI of -35.
        SimulatedReader.get().addTag(SHIRT_M_EPC, null, null).setRssi((short) -35);
        LocateMultipleActivity activity = Robolectric.buildActivity(LocateMultipleActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.products_locate_list);
        ItemToLocateMultipleAdapter adapter = (ItemToLocateMultipleAdapter) list.getAdapter();

        // The second argument is 0 in every call in these tests.
        activity.onBarcodeListened("P100", 0);
        activity.onBarcodeListened("P101", 0);
        // P999 has no saved product, so it must not add a row; the count of 2 below depends on
        // that.
        activity.onBarcodeListened("P999", 0);
        // Runs the work that the barcode calls posted to the main looper, so the adapter is up to
        // date before it is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, adapter.getItemCount());
        // The row's description is "Shirt", the model's Description, not the product code.
        assertEquals("Shirt", adapter.getItem(0).getDescription());

        // The locate click is followed by runStartedService, which runs the service that the click
        // starts, so that reads reach the rows.
        activity.findViewById(R.id.locate_button).performClick();
        runStartedService();

        // found is fetched once and kept, so the later wait checks the same row object.
        ItemToLocateMultiple found = item(adapter, "P100");
        waitFor(() -> found.getProgress() > 0);
        // Only the size keeps P101 apart from the tag, so its bar must stay at 0 while P100's
        // rises.
        assertEquals(0, item(adapter, "P101").getProgress());

        // Without new reads the bar empties again
        activity.findViewById(R.id.locate_button).performClick();
        // The service is run again after the second click, as after the first.
        runStartedService();
        waitFor(() -> found.getProgress() == 0);
    }

    @Test
    public void theDeleteButtonRemovesTheProduct() {
        // This test adds no tags; it only checks the list.
        LocateMultipleActivity activity = Robolectric.buildActivity(LocateMultipleActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.products_locate_list);
        activity.onBarcodeListened("P100", 0);
        activity.onBarcodeListened("P101", 0);
        shadowOf(Looper.getMainLooper()).idle();
        // RecyclerView creates its view holders only after measure and layout. Without these calls
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        ((ViewGroup) list.findViewHolderForAdapterPosition(0).itemView).getChildAt(1).performClick();

        // The adapter is read after the click, which must have removed row 0.
        ItemToLocateMultipleAdapter adapter = (ItemToLocateMultipleAdapter) list.getAdapter();
        assertEquals(1, adapter.getItemCount());
        // P100 was at position 0. Once it is removed, P101 moves up to position 0.
        assertEquals("P101", adapter.getItem(0).getCode());
        // The product can be added again once removed
        activity.onBarcodeListened("P100", 0);
        shadowOf(Looper.getMainLooper()).idle();
        // P100 is accepted a second time, so the count goes back to 2.
        assertEquals(2, adapter.getItemCount());
    }

    /**
     * Walks the adapter's rows in order and returns the first whose code equals the code given. If
     * there is none it throws AssertionError, which fails the test and names the missing code.
     */
    private static ItemToLocateMultiple item(ItemToLocateMultipleAdapter adapter, String code) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).getCode().equals(code)) {
                return adapter.getItem(i);
            }
        }
        throw new AssertionError("no row for " + code);
    }
}
