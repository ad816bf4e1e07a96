/*
 * Runs free picking under Robolectric. setUp points the licence at a RetailServer, sets store 1
 * and copies the server's stores into the local database for the destination choice, and connects
 * the reader. The test picks store 2, reads a package tag, checks that an empty package cannot be
 * saved, reads two products, saves and finishes. It then checks the set_free_picking_service
 * request and that the local free picking records are removed after the upload.
 */
package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.connectReader;
import static com.fendatro.android.smartretail.TestSetup.epc;
import static com.fendatro.android.smartretail.TestSetup.isDialogShown;
import static com.fendatro.android.smartretail.TestSetup.openFromMenu;
import static com.fendatro.android.smartretail.TestSetup.read;
import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.Store;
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
 * Free picking: a package tag and then its products' tags are read, the package saved and the
 * free picking to the chosen store uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class FreePickingMainActivityTest {
    private static final String PACKAGE = "990000000000000000000041";
    private final Context context = RuntimeEnvironment.getApplication();
    private RetailServer server;

    @Before
    public void setUp() throws Exception {
        server = new RetailServer().start(0);
        storeLicence(context, new JSONObject().put("BaseUrl", server.getBaseUrl()).put("ClientId", 2)
                .put("EpcHeader", "30").put("PackageEpcHeader", "99"));
        new AccountManager(context).setUserToken("tok-demo-7f3a");
        Application.STORE_ID = 1;
        for (JSONObject record : server.getRecords("Stores")) {
            new UnitOfWork(context).getStoreRepository().save(new Store(record));
        }
        connectReader(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aPackageOfReadProductsIsUploaded() throws Exception {
        FreePickingMainActivity freePicking = openFromMenu("FREE_PICKING", R.id.button_free_picking, FreePickingMainActivity.class);
        TextView packageText = freePicking.findViewById(R.id.text_package);
        ListView epcs = freePicking.findViewById(R.id.list_expedition_products);
        Spinner stores = freePicking.findViewById(R.id.expedition_spinner_store);
        // The spinner's order is not fixed, so the store with id 2 is searched for rather than
        // taken by position.
        for (int i = 0; i < stores.getCount(); i++) {
            if (((Store) stores.getItemAtPosition(i)).getId() == 2) stores.setSelection(i);
        }

        // Reading the package tag opens the package, whose EPC is then shown.
        read(() -> packageText.getText().toString().equals(PACKAGE), PACKAGE);
        // A package without products is not saved
        shadowOf(freePicking).clickMenuItem(R.id.item_save_package);
        // A package without products is refused with this dialog, and nothing is saved.
        waitFor(() -> isDialogShown(context.getString(R.string.cant_close_a_box_without_content)));
        ShadowDialog.getLatestDialog().dismiss();

        // Both products are read in one call, and the list must show two rows before the test goes
        // on.
        read(() -> epcs.getAdapter().getCount() == 2, epc("8400000000017", 1), epc("8400000000024", 1));
        shadowOf(freePicking).clickMenuItem(R.id.item_save_package);
        // Finishing starts the upload directly: no confirmation dialog is clicked here.
        shadowOf(freePicking).clickMenuItem(R.id.item_finish);

        waitFor(() -> !server.getUploads("set_free_picking_service").isEmpty());
        JSONObject sent = server.getUploads("set_free_picking_service").get(0).getJSONArray("FreePickings").getJSONObject(0);
        // The origin is the STORE_ID from setUp, and the destination is the store chosen in the
        // spinner.
        assertEquals(1, sent.getLong("IdStoreOrigin"));
        assertEquals(2, sent.getLong("IdStoreDestination"));
        JSONObject sentPackage = sent.getJSONArray("FreePickingPackages").getJSONObject(0);
        assertEquals(PACKAGE, sentPackage.getString("EPC"));
        JSONArray sentEpcs = sentPackage.getJSONArray("FreePickingPackageEPCs");
        // Both EPCs are compared as sets, because the order of the package's EPCs is not fixed.
        assertEquals(Set.of(epc("8400000000017", 1), epc("8400000000024", 1)), Set.of(sentEpcs.getString(0), sentEpcs.getString(1)));
        // The local free picking records are removed after the upload, so the test polls until the
        // repository is empty.
        waitFor(() -> new UnitOfWork(context).getFreePickingRepository().isEmpty());
    }
}
