package com.fendatro.android.smartretail.services;

import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.LocateResult;
import com.fendatro.android.smartretail.managers.DownloadManager;
import com.fendatro.android.smartretail.managers.LicenseManager;
import com.fendatro.android.smartretail.repositories.DatabaseHelper;
import com.fendatro.android.smartretail.stubs.server.RetailServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UploadResultsServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private RetailServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 makes the server pick any free port. The base URL is therefore only known after
        // start, which is why the settings are written after this line.
        server = new RetailServer().start(0);
        new LicenseManager(context).setSettings(new JSONObject().put("ClientId", 2).put("EpcHeader", "3034")
                .put("PackageEpcHeader", "99").put("BaseUrl", server.getBaseUrl()));
        new LicenseManager(context).load();
        Application.STORE_ID = 1;

        // A one-element array lets the anonymous listener set the flag, because a local variable
        // it captures must be effectively final.
        boolean[] loggedIn = {false};
        new DownloadManager(context).getUserToken("demo", "demo123", new DownloadManager.OnSyncListener() {
            @Override
            public void onSyncOk() {
                loggedIn[0] = true;
            }

            // A failed log-in is ignored here, so the flag stays false.
            @Override
            public void onSyncError(String message) {
            }
        });
        waitFor(() -> loggedIn[0]);
    }

    @After
    public void tearDown() {
        // Each test gets a new server from setUp, so uploads kept by one test never show up in the
        // next.
        server.stop();
    }

    @Test
    public void uploadsTheLocateResultsInBatchesOfFiftyThenTheTagValidationsAndDropsThem() throws Exception {
        UnitOfWork unitOfWork = new UnitOfWork(context);
        // Fifty-one results is one more than a batch of fifty, so two uploads are expected: fifty
        // results, then one. The signal values run from -40 down to -90.
        for (int i = 0; i < 51; i++) {
            unitOfWork.getLocateResultRepository().save(new LocateResult(new Date(), new Date(), -40 - i, 1, "CAM01-BLA-S"));
        }
        // no screen of this build keeps tag validations: one is put in its table as one would
        DatabaseHelper.getInstance(context).getWritableDatabase().execSQL("INSERT INTO TagValidationResult "
                        + "(date, store_id, barcode, epc, tid, validation_error) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{"2024-01-20 10:00:00.000000", 1, "8400000000017", "30340000000000000000A001", "E2801160600002084F4B7A10", 1});

        // startUpload only queues an intent. The service is built from that intent, given
        // startCommand, and the test waits until it stops itself rather than checking right after
        // startCommand returns.
        UploadResultsService.startUpload(context);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        UploadResultsService service = Robolectric.buildService(UploadResultsService.class, intent).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());

        // getUploads returns the bodies kept for that service name, oldest first, so index 0 is
        // the full batch and index 1 is the remainder.
        List<JSONObject> locateUploads = server.getUploads("set_upload_locate_result_service");
        assertEquals(2, locateUploads.size());
        assertEquals(50, locateUploads.get(0).getJSONArray("Results").length());
        assertEquals(1, locateUploads.get(1).getJSONArray("Results").length());
        assertEquals("CAM01-BLA-S", locateUploads.get(1).getJSONArray("Results").getJSONObject(0).getString("Targets"));

        List<JSONObject> validationUploads = server.getUploads("set_upload_tag_validation_result_service");
        assertEquals(1, validationUploads.size());
        JSONArray validations = validationUploads.get(0).getJSONArray("Results");
        assertEquals("30340000000000000000A001", validations.getJSONObject(0).getString("Epc"));
        // The row's database timestamp is expected as digits only, year through second, with the
        // separators and fraction removed. The stored validation_error of 1 is expected as Error
        // true.
        assertEquals("20240120100000", validations.getJSONObject(0).getString("Date"));
        assertTrue(validations.getJSONObject(0).getBoolean("Error"));

        // what the server took is no longer kept
        assertTrue(unitOfWork.getLocateResultRepository().isEmpty());
        // Both tables are read through the same UnitOfWork that saved the results, after the
        // service has stopped.
        assertTrue(unitOfWork.getTagValidationResultRepository().isEmpty());
    }
}
