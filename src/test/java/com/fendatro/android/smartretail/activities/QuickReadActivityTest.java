/*
 * Checks the quick read screen. One click on the audit button starts an inventory and a second
 * click stops it. Each EPC is then listed once with its TIDs and a type, and export shares a file
 * of the EPCs through a content URI. setUp stores a licence with EPC and package headers and
 * character ranges, saves model 16 and product P100, and connects the reader. The second test
 * checks that reads made while a row's locate dialog is open stay out of the list until the dialog
 * is cancelled.
 */
package com.fendatro.android.smartretail.activities;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.entities.ProductModel;
import com.fendatro.android.smartretail.listitems.ItemDuplicate;
import com.zebra.rfid.api3.SimulatedReader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import static com.fendatro.android.smartretail.TestSetup.runStartedService;
import static com.fendatro.android.smartretail.TestSetup.connectReader;
import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A quick read: the button reads the tags in the field, each EPC is listed once with the TIDs
 * read under it, so two tags sharing an EPC show up as one row with two TIDs.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickReadActivityTest {
    // Header 30, model 16 (hex 000010), colour 002, size 003, then the serial
    private static final String CLONED_EPC = "300000100020030000000001";
    /**
     * Same product fields as CLONED_EPC with a different serial, so it is listed as its own row.
     */
    private static final String OTHER_EPC = "300000100020030000000002";
    // Not a 96-bit EPC: it decodes to no product
    private static final String UNKNOWN_EPC = "3000001000200300000000000001";

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Product EPCs start with 30 and package EPCs with 31, and the character ranges locate
        // model, colour and size.
        storeLicence(context, new JSONObject("{\"ClientId\":1,\"EpcHeader\":\"30\",\"PackageEpcHeader\":\"31\","
                + "\"ProductModelCharStart\":2,\"ProductModelCharEnd\":7,\"ColorCharStart\":8,\"ColorCharEnd\":10,"
                + "\"SizeCharStart\":11,\"SizeCharEnd\":13}"));

        UnitOfWork unitOfWork = new UnitOfWork(context);
        unitOfWork.getProductModelRepository().save(new ProductModel(new JSONObject("{\"Id\":16,\"Code\":\"M16\",\"Description\":\"Shirt\",\"GroupId\":1}")));
        // Both 96-bit EPCs decode to this product, so their rows are typed PRODUCT.
        unitOfWork.getProductRepository().save(new Product(new JSONObject("{\"Id\":100,\"Code\":\"P100\",\"ProductModelId\":16,\"ColorId\":2,\"SizeId\":3}")));

        connectReader(context);
    }

    @Test
    public void tagsReadAreListedOncePerEpcWithTheirTidsAndExported() throws Exception {
        SimulatedReader.get().addTag(CLONED_EPC, "E2801160000000000000A001", null);
        SimulatedReader.get().addTag(OTHER_EPC, "E2801160000000000000A002", null);
        SimulatedReader.get().addTag(CLONED_EPC, "E2801160000000000000A003", null);
        SimulatedReader.get().addTag(UNKNOWN_EPC, "E2801160000000000000A004", null);
        QuickReadActivity activity = Robolectric.buildActivity(QuickReadActivity.class).setup().get();

        // The first click starts the inventory and the second stops it; each click's service runs
        // through runStartedService.
        activity.findViewById(R.id.button_audit).performClick();
        runStartedService();
        waitFor(() -> Application.IS_RFID_STARTED);
        activity.findViewById(R.id.button_audit).performClick();
        runStartedService();
        // The list is read only after the reader reports the inventory stopped.
        waitFor(() -> !SimulatedReader.get().isInventoryRunning());

        ListView list = activity.findViewById(R.id.list_item_duplicates);
        // Four tags give three rows because two share CLONED_EPC; the count text shows the same 3.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(context.getString(R.string.reception_total_equal) + " 3",
                ((TextView) activity.findViewById(R.id.text_count)).getText().toString());

        ItemDuplicate first = (ItemDuplicate) list.getAdapter().getItem(0);
        assertEquals(CLONED_EPC, first.getEpc());
        // The shared row keeps both TIDs in the order their tags were added.
        assertEquals(Arrays.asList("E2801160000000000000A001", "E2801160000000000000A003"), first.getTids());
        assertEquals(ItemDuplicate.EpcType.PRODUCT, first.getType());
        ItemDuplicate last = (ItemDuplicate) list.getAdapter().getItem(2);
        assertEquals(UNKNOWN_EPC, last.getEpc());
        assertEquals(ItemDuplicate.EpcType.INVALID, last.getType());

        // Export opens the mail chooser with the reads attached, shared through the app's FileProvider
        shadowOf(activity).clickMenuItem(R.id.item_export);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose EXTRA_STREAM is the file's URI.
        Uri file = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(ContentResolver.SCHEME_CONTENT, file.getScheme());
        try (InputStream in = context.getContentResolver().openInputStream(file)) {
            // Lines are compared as a set, so their order does not matter. The file holds a
            // "sep=;" line and each EPC once, and the cloned EPC is written only once.
            assertEquals(new HashSet<>(Arrays.asList("sep=;", CLONED_EPC, OTHER_EPC, UNKNOWN_EPC)),
                    new HashSet<>(Arrays.asList(new String(in.readAllBytes()).split(System.lineSeparator()))));
        }
    }

    @Test
    public void locatingARowDoesNotAddItsReadsToTheList() {
        SimulatedReader.get().addTag(CLONED_EPC, "E2801160000000000000A001", null);
        QuickReadActivity activity = Robolectric.buildActivity(QuickReadActivity.class).setup().get();
        activity.findViewById(R.id.button_audit).performClick();
        runStartedService();
        waitFor(() -> Application.IS_RFID_STARTED);
        activity.findViewById(R.id.button_audit).performClick();
        runStartedService();
        ListView list = activity.findViewById(R.id.list_item_duplicates);
        waitFor(() -> list.getAdapter().getCount() == 1 && !SimulatedReader.get().isInventoryRunning());

        // A long click on row 0 opens the locate dialog for that row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // A new tag read while the dialog is open starts an inventory but does not grow the list.
        SimulatedReader.get().addTag(OTHER_EPC, "E2801160000000000000A002", null);
        SimulatedReader.get().pressTrigger();
        runStartedService();
        waitFor(() -> SimulatedReader.get().isInventoryRunning());
        // Gives the main looper 500 ms for any read to arrive before the count is checked.
        idle(5);
        assertEquals(1, list.getAdapter().getCount());

        // Once the dialog is cancelled, the button's reads are listed again
        SimulatedReader.get().releaseTrigger();
        // The press asked for a second start, then the release for the stop
        runStartedService();
        runStartedService();
        waitFor(() -> !Application.IS_RFID_STARTED);
        // The dialog is cancelled only after the reader has stopped.
        ShadowDialog.getLatestDialog().cancel();
        activity.findViewById(R.id.button_audit).performClick();
        runStartedService();
        waitFor(() -> Application.IS_RFID_STARTED);
        activity.findViewById(R.id.button_audit).performClick();
        runStartedService();
        // OTHER_EPC, read by the button this time, joins the list as a second row.
        waitFor(() -> list.getAdapter().getCount() == 2);
    }

    /**
     * Advances the main looper by steps × 100 ms in 100 ms slices; 5 steps give 500 ms.
     */
    private static void idle(int steps) {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
