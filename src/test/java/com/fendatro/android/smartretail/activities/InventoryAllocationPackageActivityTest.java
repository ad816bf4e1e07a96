/*
 * Tests e-commerce storage allocation under Robolectric against an empty stub server. A location
 * code is scanned, and package tags are then read into it. The screen is destroyed and reopened
 * midway, showing that the allocation is kept on the device. Finally, everything is uploaded as
 * one allocation, with one entry per location and its EPCs in read order, after which the local
 * allocation is cleared.
 */
package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.connectReader;
import static com.fendatro.android.smartretail.TestSetup.openFromMenu;
import static com.fendatro.android.smartretail.TestSetup.read;
import static com.fendatro.android.smartretail.TestSetup.scan;
import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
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

/**
 * E-commerce storage: packages read at two scanned locations, before and after leaving the screen, go up
 * as one prepared allocation.
 */
@RunWith(RobolectricTestRunner.class)
public class InventoryAllocationPackageActivityTest {
    /**
     * Package tags carry "99", the PackageEpcHeader stored in setUp.
     */
    private static final String PACKAGE_1 = "990000000000000000000041";
    private static final String PACKAGE_2 = "990000000000000000000042";
    private static final String PACKAGE_3 = "990000000000000000000043";
    private final Context context = RuntimeEnvironment.getApplication();
    private RetailServer server;

    @Before
    public void setUp() throws Exception {
        // An unseeded server; port 0 lets it take any free port.
        server = new RetailServer().start(0);
        storeLicence(context, new JSONObject().put("BaseUrl", server.getBaseUrl()).put("ClientId", 2)
                .put("EpcHeader", "30").put("PackageEpcHeader", "99"));
        new AccountManager(context).setUserToken("tok-demo-7f3a");
        Application.STORE_ID = 1;
        connectReader(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void thePackagesReadAtEachLocationAreUploadedAsOneAllocation() throws Exception {
        // Opens the allocation screen from the main menu.
        InventoryAllocationPackageActivity allocation = openFromMenu("INVENTORY_ALLOCATION", R.id.button_inventory_allocation, InventoryAllocationPackageActivity.class);
        TextView total = allocation.findViewById(R.id.text_total);

        // A scanned code sets the location that the packages read next are put into.
        scan("SHELF-1");
        // Reads PACKAGE_1 until the counter shows one package.
        read(() -> "Packages: 1".equals(total.getText().toString()), PACKAGE_1);

        // Left and reopened, the screen takes up the allocation still on the device
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(allocation);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(allocation);
        InventoryAllocationPackageActivity reopened = openFromMenu("INVENTORY_ALLOCATION", R.id.button_inventory_allocation, InventoryAllocationPackageActivity.class);
        TextView reopenedTotal = reopened.findViewById(R.id.text_total);
        // The reopened screen counts the package already kept on the device.
        assertEquals("Packages: 1", reopenedTotal.getText().toString());
        // Each reading is scanned for: the same location scanned again goes on in its row
        scan("SHELF-1");
        // SHELF-1 is scanned again, so PACKAGE_2 joins PACKAGE_1's location rather than a new one.
        read(() -> "Packages: 2".equals(reopenedTotal.getText().toString()), PACKAGE_2);
        scan("SHELF-2");
        // A new location gets its own entry, with PACKAGE_3.
        read(() -> "Packages: 3".equals(reopenedTotal.getText().toString()), PACKAGE_3);

        // This upload is sent with no confirmation dialog accepted.
        shadowOf(reopened).clickMenuItem(R.id.item_sync_upload);
        waitFor(() -> !server.getUploads("set_inventory_allocation_service").isEmpty());
        JSONArray allocations = server.getUploads("set_inventory_allocation_service").get(0).getJSONArray("InventoryAllocations");
        // All readings, before and after reopening, go up as one allocation, for store 1.
        assertEquals(1, allocations.length());
        assertEquals(1, allocations.getJSONObject(0).getLong("IdStore"));
        JSONArray locations = allocations.getJSONObject(0).getJSONArray("InventoryAllocationPackages");
        // Two entries, for the two distinct locations, in the order they were first scanned.
        assertEquals(2, locations.length());
        assertLocation(locations.getJSONObject(0), "SHELF-1", PACKAGE_1, PACKAGE_2);
        assertLocation(locations.getJSONObject(1), "SHELF-2", PACKAGE_3);

        // Once uploaded, the allocation is no longer kept
        waitFor(() -> "Packages: 0".equals(reopenedTotal.getText().toString()));
        assertEquals(0, new UnitOfWork(context).getInventoryAllocationRepository().count());
    }

    /**
     * The EPCs are compared as a JSON string, so their order must match the read order.
     */
    private static void assertLocation(JSONObject location, String code, String... epcs) throws Exception {
        assertEquals(code, location.getString("PackageLocationCode"));
        assertEquals(new JSONArray(epcs).toString(), location.getJSONArray("InventoryAllocationPackageEPCs").toString());
    }
}
