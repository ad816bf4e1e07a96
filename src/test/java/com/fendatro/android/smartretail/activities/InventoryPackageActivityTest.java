/*
 * Tests package inventory under Robolectric against an empty stub server. It first checks that
 * uploading with nothing read shows a dialog. It then reads two package tags and one product tag,
 * types an inventory name and uploads. Finally, it checks the sent store id, name and package
 * EPCs, and that the local inventory is emptied afterwards.
 */
package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.connectReader;
import static com.fendatro.android.smartretail.TestSetup.isDialogShown;
import static com.fendatro.android.smartretail.TestSetup.openFromMenu;
import static com.fendatro.android.smartretail.TestSetup.read;
import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

/**
 * Package inventory: package tags are read and uploaded under the inventory name typed.
 */
@RunWith(RobolectricTestRunner.class)
public class InventoryPackageActivityTest {
    /**
     * Package tags start with "99", the PackageEpcHeader.
     */
    private static final String PACKAGE_1 = "990000000000000000000031";
    private static final String PACKAGE_2 = "990000000000000000000032";
    /**
     * Starts with "30", the EpcHeader, so it is a product tag and is expected not to count as a
     * package.
     */
    private static final String PRODUCT = "303400000000000000000101";
    private final Context context = RuntimeEnvironment.getApplication();
    private RetailServer server;

    @Before
    public void setUp() throws Exception {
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
    public void thePackagesReadAreUploadedUnderTheInventoryName() throws Exception {
        InventoryPackageActivity inventory = openFromMenu("INVENTORY_PACKAGE", R.id.button_inventory_package, InventoryPackageActivity.class);
        TextView total = inventory.findViewById(R.id.text_total);

        // Nothing read yet: nothing to upload
        shadowOf(inventory).clickMenuItem(R.id.item_sync_upload);
        // The message is looked up from resources, so the check follows any change to its text.
        waitFor(() -> isDialogShown(context.getString(R.string.road_map_no_package_exists_message)));
        // Dismissed so that the later reads and the upload are not checked behind an open dialog.
        ShadowDialog.getLatestDialog().dismiss();

        // Three tags are read, but the counter reaches only 2, because the product tag is not
        // counted.
        read(() -> "Packages: 2".equals(total.getText().toString()), PACKAGE_1, PACKAGE_2, PRODUCT);
        ((EditText) inventory.findViewById(R.id.edit_inventory_name)).setText("Cellar");
        // The upload is sent with the name typed just above.
        shadowOf(inventory).clickMenuItem(R.id.item_sync_upload);

        waitFor(() -> !server.getUploads("set_inventory_package_service").isEmpty());
        JSONObject sent = server.getUploads("set_inventory_package_service").get(0);
        // The store id sent is Application.STORE_ID, set in setUp.
        assertEquals(1, sent.getLong("StoreId"));
        assertEquals("Cellar", sent.getString("InventoryName"));
        JSONArray epcs = sent.getJSONArray("Epc");
        // Compared as sets, so the order the two EPCs arrive in does not matter; the product tag
        // is absent.
        assertEquals(Set.of(PACKAGE_1, PACKAGE_2), Set.of(epcs.getString(0), epcs.getString(1)));
        waitFor(() -> "Packages: 0".equals(total.getText().toString()));
        // Once uploaded, the counter returns to zero and no package stays stored.
        assertEquals(0, new UnitOfWork(context).getInventoryPackageRepository().count());
    }
}
