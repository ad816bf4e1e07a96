/*
 * Tests PackageStorageActivity against a local RetailServer with STORE_ID set to 1. The test waits
 * for the prompt to scan a location and then scans LOC-A1. It reads two package tags, of which
 * only one counts. It checks that a second location is refused while packages are held for LOC-A1.
 * Finally it syncs, and checks that the upload carries LOC-A1 and exactly one package EPC.
 */
package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.connectReader;
import static com.fendatro.android.smartretail.TestSetup.isDialogShown;
import static com.fendatro.android.smartretail.TestSetup.openFromMenu;
import static com.fendatro.android.smartretail.TestSetup.read;
import static com.fendatro.android.smartretail.TestSetup.scan;
import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;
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
 * Package storage against the retail server stand-in, whose store 1 has two packages to store.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageStorageActivityTest {
    /**
     * A package of store 1, so it is counted at the scanned location.
     */
    private static final String PACKAGE = "990000000000000000000011";
    // A package of store 2, not downloaded here
    private static final String OTHER_STORE_PACKAGE = "990000000000000000000021";
    /**
     * The context is used for the licence, the account and the expected strings.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private RetailServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 gives a free port; the licence reads its base URL from the server.
        server = new RetailServer().start(0);
        storeLicence(context, new JSONObject().put("BaseUrl", server.getBaseUrl()).put("ClientId", 2)
                .put("EpcHeader", "30").put("PackageEpcHeader", "99"));
        new AccountManager(context).setUserToken("tok-demo-7f3a");
        // Store 1 is set so that only that store's packages are downloaded; OTHER_STORE_PACKAGE
        // then falls outside them.
        Application.STORE_ID = 1;
        connectReader(context);
    }

    @After
    public void tearDown() {
        // The server is stopped after each test.
        server.stop();
    }

    @Test
    public void thePackagesReadAtTheScannedLocationAreUploadedWithIt() throws Exception {
        PackageStorageActivity storage = openFromMenu("PACKAGE_STORAGE", R.id.button_package_storage, PackageStorageActivity.class);
        TextView location = storage.findViewById(R.id.text_location);
        TextView total = storage.findViewById(R.id.text_total);
        // Waits for the scan prompt before scanning a location.
        waitFor(() -> context.getString(R.string.package_storage_scan_location).equals(location.getText().toString()));

        scan("LOC-A1");
        // The scanned barcode appears in the label right after the scan, without a wait.
        assertEquals("Location: LOC-A1", location.getText().toString());
        // Two tags are read but the total is 1, because only PACKAGE belongs to store 1.
        read(() -> "Packages: 1".equals(total.getText().toString()), PACKAGE, OTHER_STORE_PACKAGE);

        // The upload sends one location: another one is refused while packages are stored here
        scan("LOC-B2");
        // The dialog's message names LOC-A1, the location still holding packages.
        waitFor(() -> isDialogShown(context.getString(R.string.package_storage_upload_first, "LOC-A1")));

        // The upload is started from the sync menu item.
        shadowOf(storage).clickMenuItem(R.id.item_sync_upload);
        waitFor(() -> !server.getUploads("set_package_storage_service").isEmpty());
        JSONObject sent = server.getUploads("set_package_storage_service").get(0);
        assertEquals("LOC-A1", sent.getString("LocationBarcode"));
        // The whole array is compared as a JSON string: one element, PACKAGE, in quotes.
        // OTHER_STORE_PACKAGE is not in it.
        assertEquals("[\"" + PACKAGE + "\"]", sent.getJSONArray("PackageEpcs").toString());
    }
}
