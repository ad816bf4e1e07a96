/*
 * Runs log-in, main-data downloads, store picking downloads and a picking upload through
 * DownloadManager and UploadManager against a RetailServer on a local port. setUp points the
 * license settings at that server and loads them before creating the UnitOfWork that the
 * assertions read. Each operation takes a Result listener, and await runs the main looper until
 * that listener is called. Tests log in before downloading or uploading, and call downloadInfo
 * before the matching download.
 */
package com.fendatro.android.smartretail.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.Picking;
import com.fendatro.android.smartretail.entities.PickingDetail;
import com.fendatro.android.smartretail.entities.PickingEPC;
import com.fendatro.android.smartretail.entities.PickingPackageEPC;
import com.fendatro.android.smartretail.enumerators.SYSTEM_MODULE;
import com.fendatro.android.smartretail.stubs.server.RetailServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/**
 * Log-in, downloads and an upload against the retail server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private RetailServer server;
    private Context context;
    private UnitOfWork unitOfWork;

    @Before
    public void setUp() throws Exception {
        // Port 0 leaves the port choice to the system; getBaseUrl supplies the resulting address.
        server = new RetailServer().start(0);
        context = RuntimeEnvironment.getApplication();
        LicenseManager licenseManager = new LicenseManager(context);
        licenseManager.setSettings(new JSONObject().put("BaseUrl", server.getBaseUrl()).put("ClientId", 1));
        // Loaded after setSettings so the managers created later use this BaseUrl.
        licenseManager.load();
        unitOfWork = new UnitOfWork(context);
    }

    @After
    public void tearDown() {
        // Stops the server after each test, since setUp starts a new one every time.
        server.stop();
    }

    /** Records how a synchronization ended; serves both managers' listeners. */
    private static class Result implements DownloadManager.OnSyncListenerWithProgress, UploadManager.OnSyncListener {
        /**
         * Written by listener callbacks and read by the polling loop; volatile keeps those reads
         * current across threads.
         */
        volatile boolean done;
        volatile String error;

        @Override
        public void onSyncOk() {
            done = true;
        }

        @Override
        public void onSyncError(String message) {
            // The message is set before done, so once await sees done the error is already
            // visible.
            error = message;
            done = true;
        }

        /**
         * Progress callbacks are ignored; only completion and error matter here.
         */
        @Override
        public void onSyncProgress(int progress) {
        }

        @Override
        public void onSyncProgressMax(int progressMax, int step) {
        }

        @Override
        public void onSyncProgressMax(int progressMax) {
        }

        @Override
        public void onFinishing() {
        }
    }

    // Volley's threads are real and answer on the main looper: run it until the listener is called
    private static void await(Result result) throws InterruptedException {
        // Gives each operation up to 10 s of real time, advancing the main looper 100 ms per
        // round, then fails with a message if no listener call came.
        long end = System.currentTimeMillis() + 10000;
        while (!result.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue("no answer in 10 s", result.done);
    }

    private Result login(DownloadManager manager, String user, String password) throws InterruptedException {
        Result result = new Result();
        // The manager keeps the token it obtains, so later calls on the same manager run as this
        // user.
        manager.getUserToken(user, password, result);
        await(result);
        return result;
    }

    @Test
    public void logIn() throws Exception {
        Result wrong = login(new DownloadManager(context), "picker", "wrong");
        // A wrong password ends with the unauthorized message, and no token is stored.
        assertEquals(context.getString(R.string.sync_user_unauthorized), wrong.error);
        assertNull(new AccountManager(context).getUserToken());

        Result ok = login(new DownloadManager(context), "picker", "picker123");
        assertNull(ok.error);
        // A correct log-in stores the server's token for this user, along with permissions that
        // allow picking but not audit.
        assertEquals("tok-picker-91c2", new AccountManager(context).getUserToken());
        assertTrue(Application.PERMISSIONS.hasPermission(SYSTEM_MODULE.PICKING));
        assertFalse(Application.PERMISSIONS.hasPermission(SYSTEM_MODULE.AUDIT));
    }

    private DownloadManager downloadMainData() throws Exception {
        DownloadManager manager = new DownloadManager(context);
        // Main data is downloaded as the demo user.
        assertNull(login(manager, "demo", "demo123").error);
        Result info = new Result();
        // The info step with DOWNLOADING_MAIN runs before the download itself.
        manager.downloadInfo(info, DownloadManager.DOWNLOADING_MAIN);
        await(info);
        assertNull(info.error);
        Result download = new Result();
        manager.download(download);
        await(download);
        assertNull(download.error);
        return manager;
    }

    private void assertMainDataSaved() {
        // Each table's row count must equal what the server holds for it.
        assertEquals(server.getRecords("Stores").size(), unitOfWork.getStoreRepository().count());
        assertEquals(server.getRecords("Products").size(), unitOfWork.getProductRepository().count());
        assertEquals(server.getRecords("ProductModels").size(), unitOfWork.getProductModelRepository().count());
        assertEquals(server.getRecords("Colors").size(), unitOfWork.getColorRepository().count());
        assertEquals(server.getRecords("Sizes").size(), unitOfWork.getSizeRepository().count());
    }

    @Test
    public void downloadsMainData() throws Exception {
        downloadMainData();
        assertMainDataSaved();
    }

    @Test
    public void downloadsEveryPageOfMainData() throws Exception {
        server.setPageSize(2);
        DownloadManager manager = downloadMainData();
        // With 2 records per page, the products come to 5 pages, and the counts below still match,
        // so every page was saved.
        assertEquals(5, manager.getSynchronizationInfo().getProductTotalPages());
        assertMainDataSaved();
    }

    @Test
    public void downloadsThePickingsOfTheStore() throws Exception {
        // The picking download is for store 1.
        Application.STORE_ID = 1;
        DownloadManager manager = new DownloadManager(context);
        assertNull(login(manager, "demo", "demo123").error);
        Result info = new Result();
        manager.downloadInfo(info, DownloadManager.DOWNLOADING_STORE_PICKINGS);
        await(info);
        assertNull(info.error);
        Result download = new Result();
        manager.downloadPickingForStore(download);
        await(download);
        assertNull(download.error);

        // Pickings 1 and 2 are store 1's, picking 3 store 2's
        assertEquals(2, unitOfWork.getPickingRepository().getAllPending(1).size());
        assertEquals(2, unitOfWork.getPickingRepository().count());
        // Picking 1 has two details and picking 2 has one, three in all.
        assertEquals(2, unitOfWork.getPickingDetailRepository().getByPickingId(1).size());
        assertEquals(1, unitOfWork.getPickingDetailRepository().getByPickingId(2).size());
        assertEquals(3, unitOfWork.getPickingDetailRepository().count());
    }

    @Test
    public void uploadsThePreparedPickingsAndDropsThem() throws Exception {
        Application.STORE_ID = 1;
        assertNull(login(new DownloadManager(context), "demo", "demo123").error);
        // The picking, its detail and the package EPC are all saved with state 2.
        unitOfWork.getPickingRepository().save(new Picking(new JSONObject("{\"Id\":1,\"Code\":\"PK-0001\",\"StoreId\":1,\"StateId\":2}")));
        unitOfWork.getPickingDetailRepository().save(new PickingDetail(
                new JSONObject("{\"Id\":1,\"PickingId\":1,\"ProductId\":1,\"Quantity\":1,\"StateId\":2}")));
        PickingPackageEPC box = new PickingPackageEPC();
        box.setEpc("99BOX1");
        box.setPickingId(1);
        box.setState(2);
        // The box is saved before the EPC so that box.getId() below can link the EPC to it.
        unitOfWork.getPickingPackageEPCRepository().save(box);
        PickingEPC epc = new PickingEPC();
        epc.setEpc("300000100020030000000001");
        epc.setPickingDetailId(1);
        epc.setPickingPackageEpcId(box.getId());
        unitOfWork.getPickingEPCRepository().save(epc);

        Result result = new Result();
        // Uploads the prepared pickings; the server records each body it receives under its
        // endpoint name.
        new UploadManager(context).uploadPickings(result, 0);
        await(result);
        assertNull(result.error);

        List<JSONObject> uploads = server.getUploads("set_pickings");
        // A single set_pickings body arrives. It asks to close the pickings and carries the
        // detail, the box EPC and the item EPC saved above.
        assertEquals(1, uploads.size());
        JSONObject body = uploads.get(0);
        assertTrue(body.getBoolean("ClosePickings"));
        assertEquals(1, body.getJSONArray("PickingDetails").getJSONObject(0).getLong("PickingId"));
        assertEquals("99BOX1", body.getJSONArray("PickingPackageEPCs").getJSONObject(0).getString("EPC"));
        assertEquals("300000100020030000000001", body.getJSONArray("PickingEPCs").getJSONObject(0).getString("EPC"));

        // An upload of every prepared picking removes them with their details, packages and EPCs
        assertTrue(unitOfWork.getPickingRepository().isEmpty());
        assertTrue(unitOfWork.getPickingDetailRepository().isEmpty());
        assertTrue(unitOfWork.getPickingPackageEPCRepository().isEmpty());
        assertTrue(unitOfWork.getPickingEPCRepository().isEmpty());
    }
}
