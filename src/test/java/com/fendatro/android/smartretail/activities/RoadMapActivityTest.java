/*
 * Covers the road map screens opened from the menu: RoadMapActivity reads package labels by RFID,
 * and RoadMapByMailActivity, used when the licence sets UseRoadMapByMail, scans them after a mail
 * company is chosen. setUp starts the server, sets the token and store 1, and connects the reader.
 * Each test stores its own licence because only the second one turns mail on. Both check the
 * Packages array sent to set_road_map_service. tearDown puts the static operating mode back to
 * RFID, because the second test switches it to barcode.
 */
package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.clickPositive;
import static com.fendatro.android.smartretail.TestSetup.connectReader;
import static com.fendatro.android.smartretail.TestSetup.isDialogShown;
import static com.fendatro.android.smartretail.TestSetup.openFromMenu;
import static com.fendatro.android.smartretail.TestSetup.read;
import static com.fendatro.android.smartretail.TestSetup.scan;
import static com.fendatro.android.smartretail.TestSetup.startServer;
import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.enumerators.OPERATING_MODE;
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

/**
 * The road map against the retail server stand-in, whose store 1 has two dispatch guides of three
 * packages: read by RFID, and, for a tenant that sends road maps by mail, scanned.
 */
@RunWith(RobolectricTestRunner.class)
public class RoadMapActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private RetailServer server;

    @Before
    public void setUp() throws Exception {
        // No licence is stored here; each test stores its own.
        server = startServer(new JSONObject());
        new AccountManager(context).setUserToken("tok-demo-7f3a");
        Application.STORE_ID = 1;
        connectReader(context);
    }

    @After
    public void tearDown() {
        // Static and changed by the second test, so it is restored before the next test.
        Application.ROAD_MAP_INFO.operatingMode = OPERATING_MODE.MODE_RFID;
        server.stop();
    }

    @Test
    public void packagesReadAreUploadedWithTheirProducts() throws Exception {
        storeLicence(context, new JSONObject().put("BaseUrl", server.getBaseUrl()).put("ClientId", 2));
        RoadMapActivity roadMap = openFromMenu("ROAD_MAP", R.id.button_road_map, RoadMapActivity.class);
        // Confirming the opening dialog loads the road map; the wait below is for its three
        // packages.
        clickPositive();
        TextView total = roadMap.findViewById(R.id.text_total_packages);
        waitFor(() -> "0 / 3 boxes read".equals(total.getText().toString()));

        shadowOf(roadMap).clickMenuItem(R.id.item_sync_upload);
        // Uploading with nothing read only shows this message.
        assertTrue(isDialogShown(context.getString(R.string.road_map_no_package_exists_message)));
        ShadowDialog.getLatestDialog().dismiss();

        // A product's tag is no package of the road map
        read(() -> "2 / 3 boxes read".equals(total.getText().toString()),
                "990000000000000000000011", "303400000000000000000121", "990000000000000000000021");
        shadowOf(roadMap).clickMenuItem(R.id.item_sync_upload);
        clickPositive();
        waitFor(() -> !server.getUploads("set_road_map_service").isEmpty());
        // Each package read is sent with product EPCs taken from the road map data, not from the
        // tags read. The product tag read directly, 303400000000000000000121, is package 12's in
        // the second test and appears nowhere here.
        assertEquals("[{\"PackageId\":11,\"EPCs\":[{\"EPC\":\"303400000000000000000111\"},{\"EPC\":\"303400000000000000000112\"}]},"
                        + "{\"PackageId\":21,\"EPCs\":[{\"EPC\":\"303400000000000000000211\"}]}]",
                server.getUploads("set_road_map_service").get(0).getJSONArray("Packages").toString());
        // Local road map packages are removed after the upload.
        waitFor(() -> new UnitOfWork(context).getRoadMapPackageRepository().isEmpty());
    }

    @Test
    public void byMailTheMailCompanyIsChosenAndThePackagesScanned() throws Exception {
        // UseRoadMapByMail makes the same menu button open RoadMapByMailActivity.
        storeLicence(context, new JSONObject().put("BaseUrl", server.getBaseUrl()).put("ClientId", 2).put("UseRoadMapByMail", true));
        // Barcode mode, so the scan below counts as a package read.
        Application.ROAD_MAP_INFO.operatingMode = OPERATING_MODE.MODE_BARCODE;
        RoadMapByMailActivity byMail = openFromMenu("ROAD_MAP", R.id.button_road_map, RoadMapByMailActivity.class);
        clickPositive();
        TextView total = byMail.findViewById(R.id.text_total_packages);
        waitFor(() -> "0 / 3 boxes read".equals(total.getText().toString()));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals("Envios Sur", byMail.getTitle().toString());

        scan("990000000000000000000012");
        waitFor(() -> "1 / 3 boxes read".equals(total.getText().toString()));
        shadowOf(byMail).clickMenuItem(R.id.item_sync_upload);
        clickPositive();
        waitFor(() -> !server.getUploads("set_road_map_service").isEmpty());
        JSONArray packages = server.getUploads("set_road_map_service").get(0).getJSONArray("Packages");
        // Only the scanned package 12 is sent, with its product EPC.
        assertEquals("[{\"PackageId\":12,\"EPCs\":[{\"EPC\":\"303400000000000000000121\"}]}]", packages.toString());
    }
}
