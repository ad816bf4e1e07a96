/*
 * Checks the unloading of road map packages opened from the home grid against a local RetailServer
 * holding three packages. The screen loads the packages after its first dialog is confirmed. An
 * upload with nothing read is refused with a message. After two package tags are read, only those
 * two EPCs are sent. setUp starts the server, stores a licence with its URL, sets a user token and
 * store 1, and connects the simulated reader.
 */
package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.clickPositive;
import static com.fendatro.android.smartretail.TestSetup.connectReader;
import static com.fendatro.android.smartretail.TestSetup.isDialogShown;
import static com.fendatro.android.smartretail.TestSetup.openFromGrid;
import static com.fendatro.android.smartretail.TestSetup.read;
import static com.fendatro.android.smartretail.TestSetup.startServer;
import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.managers.AccountManager;
import com.fendatro.android.smartretail.stubs.server.RetailServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Unloading road map packages against the retail server stand-in, which has three packages to take
 * off their road maps.
 */
@RunWith(RobolectricTestRunner.class)
public class PortalSelectionActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private RetailServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer(new JSONObject());
        storeLicence(context, new JSONObject().put("BaseUrl", server.getBaseUrl()).put("ClientId", 2));
        new AccountManager(context).setUserToken("tok-demo-7f3a");
        Application.STORE_ID = 1;
        connectReader(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void packagesReadAreUploadedForRemoval() throws Exception {
        PortalSelectionActivity unload = openFromGrid("ROAD_MAP_UNLOAD_PACKAGES", PortalSelectionActivity.class,
                R.string.menu_item_home_expedition, R.string.menu_item_road_map_unload_packages);
        // The screen only loads its packages once its opening dialog is confirmed, after which the
        // counter shows 0 of 3.
        clickPositive();
        TextView total = unload.findViewById(R.id.text_total_packages);
        waitFor(() -> "0 / 3 boxes read".equals(total.getText().toString()));

        shadowOf(unload).clickMenuItem(R.id.item_sync_upload);
        // With no package read, uploading shows this message instead of sending anything.
        assertTrue(isDialogShown(context.getString(R.string.road_map_no_package_exists_message)));

        // Both package EPCs are placed in the field, and read polls until the counter reaches 2 of
        // 3.
        read(() -> "2 / 3 boxes read".equals(total.getText().toString()), "990000000000000000000501", "990000000000000000000503");
        shadowOf(unload).clickMenuItem(R.id.item_sync_upload);
        // A confirmation dialog appears before the upload is sent.
        clickPositive();
        waitFor(() -> !server.getUploads("set_road_map_packages_for_removal_service").isEmpty());
        // Only the two EPCs read are sent, and the third package is left out of the array.
        assertEquals("[\"990000000000000000000501\",\"990000000000000000000503\"]",
                server.getUploads("set_road_map_packages_for_removal_service").get(0).getJSONArray("SalesPackagingEPCs").toString());
    }
}
