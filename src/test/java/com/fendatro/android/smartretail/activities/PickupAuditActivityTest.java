/*
 * Runs a pickup audit on the audit screen against a stub server: download the store's packages,
 * read one package tag and one of its items with the simulated reader, then upload. The upload
 * must report each item of the package with whether it was found. After a successful upload the
 * local audit tables are emptied, and destroying the screen must leave nothing scheduled.
 */
package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.runStartedService;
import static com.fendatro.android.smartretail.TestSetup.connectReader;
import static com.fendatro.android.smartretail.TestSetup.destroyLeavingNothingScheduled;
import static com.fendatro.android.smartretail.TestSetup.openFromMenu;
import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.managers.AccountManager;
import com.fendatro.android.smartretail.stubs.server.RetailServer;
import com.zebra.rfid.api3.SimulatedReader;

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
 * The pickup audit against the retail server stand-in, whose store 1 has one customer package with
 * two items to audit.
 */
@RunWith(RobolectricTestRunner.class)
public class PickupAuditActivityTest {
    /**
     * PACKAGE_EPC starts with 99, the licence's PackageEpcHeader, and ITEM_EPC starts with 30, its
     * EpcHeader, so the screen can tell the package apart from the item.
     */
    private static final String PACKAGE_EPC = "990000000000000000000001";
    private static final String ITEM_EPC = "303400000000000000000101";
    private final Context context = RuntimeEnvironment.getApplication();
    private RetailServer server;

    @Before
    public void setUp() throws Exception {
        server = new RetailServer().start(0);
        // This licence has no char positions, since the audit works on whole EPCs only.
        storeLicence(context, new JSONObject().put("BaseUrl", server.getBaseUrl()).put("ClientId", 2)
                .put("EpcHeader", "30").put("PackageEpcHeader", "99"));
        new AccountManager(context).setUserToken("tok-demo-7f3a");
        // The server's audit data belongs to store 1, so this is the store the screen downloads
        // for and the upload is expected to name.
        Application.STORE_ID = 1;
        connectReader(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aPackageReadWithOneOfItsItemsIsUploaded() throws Exception {
        // The menu entry is opened with the module list the button needs to be shown.
        PickupAuditActivity audit = openFromMenu("ECOMMERCE_AUDIT,RECEPTION", R.id.button_pickup_audit, PickupAuditActivity.class);

        // Nothing downloaded yet: the screen offers the download
        clickYes();
        TextView completed = audit.findViewById(R.id.text_completed);
        // One box to audit, none read yet, once the download finishes.
        waitFor(() -> "0 / 1 boxes read".equals(completed.getText().toString()));

        // Both tags sit in the simulated reader's field, so one trigger pull reads them together.
        SimulatedReader.get().addTag(PACKAGE_EPC, "E2801160600002084F4B7A10", null);
        SimulatedReader.get().addTag(ITEM_EPC, "E2801160600002084F4B7A11", null);
        SimulatedReader.get().pressTrigger();
        // runStartedService is called after each trigger change, so the work it set off runs
        // before the screen is checked.
        runStartedService();
        TextView pending = audit.findViewById(R.id.text_pending);
        // One of the package's two items was read, which leaves one pending.
        waitFor(() -> "Pending: 1".equals(pending.getText().toString()));
        SimulatedReader.get().releaseTrigger();
        runStartedService();
        // The package text shows the EPC with its 99 header removed, leaving 22 digits.
        assertEquals("Package: 0000000000000000000001", ((TextView) audit.findViewById(R.id.text_package)).getText().toString());

        shadowOf(audit).clickMenuItem(R.id.item_sync_upload);
        // The upload asks for confirmation first.
        clickYes();
        waitFor(() -> !server.getUploads("set_pickup_audit_epc_service").isEmpty());
        JSONObject upload = server.getUploads("set_pickup_audit_epc_service").get(0);
        assertEquals(1, upload.getLong("StoreId"));
        JSONArray packages = upload.getJSONArray("Packages");
        assertEquals(1, packages.length());
        assertEquals(1, packages.getJSONObject(0).getLong("PackageId"));
        JSONArray epcs = packages.getJSONObject(0).getJSONArray("EPCs");
        // Item 101 was read and is reported found. Item 102 was never put in the reader's field,
        // so it is reported with Found false.
        assertEquals("[{\"EPC\":\"303400000000000000000101\",\"Found\":true},{\"EPC\":\"303400000000000000000102\",\"Found\":false}]",
                epcs.toString());

        // Once uploaded, the audit is cleared
        waitFor(() -> new UnitOfWork(context).getPickupAuditPackageRepository().isEmpty());

        // Once the screen is gone, its beeper no longer polls
        destroyLeavingNothingScheduled(audit);
    }

    /**
     * Presses the positive button of the newest dialog, which must be an androidx AlertDialog.
     */
    private static void clickYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
