/*
 * Writes an EPC obtained from a local RetailServer onto a tag added to the simulated reader, then
 * checks how the written tag is recorded. setUp resets the reader, stores a licence with header
 * 3034 and saves one product. It then logs in through DownloadManager, waits for success and
 * connects the first available reader. Each test types the product code, searches, waits for the
 * inventory the screen starts, adds a tag and presses the trigger. If the server accepts the
 * upload, no pending tags remain; if failNext makes it refuse, the tag stays pending and an error
 * dialog appears.
 */
package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.isDialogShown;
import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.Color;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.entities.ProductModel;
import com.fendatro.android.smartretail.entities.Size;
import com.fendatro.android.smartretail.managers.DownloadManager;
import com.fendatro.android.smartretail.stubs.server.RetailServer;
import com.zebra.rfid.api3.SimulatedReader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WriteForExhibitionActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private RetailServer server;

    @Before
    public void setUp() throws Exception {
        server = new RetailServer().start(0);
        // The reader is reached through static methods, so it is reset before each test and no
        // tags are left from an earlier one.
        SimulatedReader.reset();
        storeLicence(context, new JSONObject().put("ClientId", 2).put("EpcHeader", "3034")
                .put("PackageEpcHeader", "99").put("BaseUrl", server.getBaseUrl()));
        Application.STORE_ID = 1;
        // This static flag is cleared so a value left by an earlier test does not carry over.
        Application.IS_RFID_STARTED = false;

        UnitOfWork unitOfWork = new UnitOfWork(context);
        unitOfWork.getProductModelRepository().save(new ProductModel(new JSONObject()
                .put("Id", 1).put("Code", "CAM01").put("Description", "Camiseta basica")));
        unitOfWork.getColorRepository().save(new Color(new JSONObject().put("Id", 1).put("Code", "BLA").put("Description", "Blanco")));
        unitOfWork.getSizeRepository().save(new Size(new JSONObject().put("Id", 1).put("Code", "S").put("Description", "Pequena")));
        unitOfWork.getProductRepository().save(new Product(new JSONObject().put("Id", 1).put("Code", "CAM01-BLA-S")
                .put("ProductModelId", 1).put("ColorId", 1).put("SizeId", 1).put("Gtin", "8400000000017")));

        // A one-element array lets the anonymous listener set the flag, since an inner class can
        // only capture effectively final locals.
        boolean[] loggedIn = {false};
        // The login result arrives through the listener. onSyncError does nothing, so a failed
        // login leaves the flag false and waitFor never sees success.
        new DownloadManager(context).getUserToken("demo", "demo123", new DownloadManager.OnSyncListener() {
            @Override
            public void onSyncOk() {
                loggedIn[0] = true;
            }

            @Override
            public void onSyncError(String message) {
            }
        });
        waitFor(() -> loggedIn[0]);

        // The reader is connected only after the licence, the product and the login are in place.
        Application.createDeviceHandler(context);
        Application.DEVICE_HANDLER.connect(Application.DEVICE_HANDLER.getAvailableReaders().get(0));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void writesTheEpcTheServerGivesForTheProductOnTheTagInTheField() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are looked up.
        WriteForExhibitionActivity activity = Robolectric.buildActivity(WriteForExhibitionActivity.class).setup().get();

        ((EditText) activity.findViewById(R.id.write_tag_code)).setText("CAM01-BLA-S");
        activity.findViewById(R.id.write_tag_search_button).performClick();
        // with the EPC from the server the screen starts an inventory and waits for one tag
        waitFor(() -> SimulatedReader.get().isInventoryRunning());

        // a blank tag comes into the field (the simulated reader reports it once) and the trigger
        // is pressed before the screen's next poll forgets it
        SimulatedReader.Tag tag = SimulatedReader.get().addTag("E20000000000000000000001", "E23B6A7893E514A4795A0096", null);
        SimulatedReader.get().pressTrigger();
        waitFor(() -> !server.getUploads("set_tag_written_service").isEmpty());

        // The test's tag object now holds the EPC the server gave, showing the write changed it in
        // place, and the upload reports the same value.
        assertEquals("30340000000000000000A001", tag.getEpc());
        assertEquals("30340000000000000000A001", server.getUploads("set_tag_written_service").get(0).getString("Epc"));
        // the server took it, so the tag is kept as synced
        UnitOfWork unitOfWork = new UnitOfWork(context);
        // The written tag is stored asynchronously, so the test waits for the count rather than
        // reading it at once.
        waitFor(() -> unitOfWork.getWrittenTagRepository().count() == 1);
        assertEquals("30340000000000000000A001", unitOfWork.getWrittenTagRepository().getAll().get(0).getEpc());
        // An empty pending list means the stored tag was recorded as synced.
        assertTrue(unitOfWork.getWrittenTagRepository().getAllPendingTags().isEmpty());
    }

    @Test
    public void aTagTheServerRefusesIsKeptAsPendingAndARetryIsOffered() throws Exception {
        // The failure is set before the screen is built, so the first upload to that service is
        // the one refused.
        server.failNext("set_tag_written_service", "Rechazado");
        WriteForExhibitionActivity activity = Robolectric.buildActivity(WriteForExhibitionActivity.class).setup().get();

        ((EditText) activity.findViewById(R.id.write_tag_code)).setText("CAM01-BLA-S");
        activity.findViewById(R.id.write_tag_search_button).performClick();
        waitFor(() -> SimulatedReader.get().isInventoryRunning());
        SimulatedReader.Tag tag = SimulatedReader.get().addTag("E20000000000000000000001", "E23B6A7893E514A4795A0096", null);
        SimulatedReader.get().pressTrigger();

        // the tag is written but the server answers Success false, so it is kept unsynced
        UnitOfWork unitOfWork = new UnitOfWork(context);
        // The tag is stored even though the server refused it.
        waitFor(() -> unitOfWork.getWrittenTagRepository().count() == 1);
        assertEquals("30340000000000000000A001", tag.getEpc());
        assertEquals(1, unitOfWork.getWrittenTagRepository().getAllPendingTags().size());
        // The error dialog is checked last, because it follows the refused upload.
        waitFor(() -> isDialogShown(context.getString(R.string.write_tag_notification_error_message)));
    }
}
