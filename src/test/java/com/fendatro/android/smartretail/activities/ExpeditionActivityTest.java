/*
 * Drives the expedition screen end to end against a stub retail server: a package tag is read, its
 * products are added by RFID read or barcode scan, the package is saved, and finishing uploads the
 * expedition. setUp stores a licence pointing at the stub, a user token, store 1 as the current
 * store, two stores and two products of one model, then connects the reader. The tests cover three
 * paths: a full upload, a product already packed being refused, and packages kept after a failed
 * upload being shown again with their products.
 */
package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.read;
import static com.fendatro.android.smartretail.TestSetup.scan;
import static com.fendatro.android.smartretail.TestSetup.isDialogShown;
import static com.fendatro.android.smartretail.TestSetup.connectReader;
import static com.fendatro.android.smartretail.TestSetup.openFromMenu;
import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.entities.ProductModel;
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
 * Shipping: the destination store is chosen, a package's tag and then its products' tags are
 * read, the package saved and the expedition finished and uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpeditionActivityTest {
    /**
     * Each package EPC starts with 31, the licence's PackageEpcHeader, and differs only in its
     * last digit, so each one opens a separate package.
     */
    private static final String PACKAGE_1 = "310000000000000000000001";
    private static final String PACKAGE_2 = "310000000000000000000002";
    private static final String PACKAGE_3 = "310000000000000000000003";
    // Header 30, model 000010, colour 002, size 003 or 004, then the serial
    private static final String SHIRT_S = "300000100020030000000001";
    private static final String SHIRT_M = "300000100020040000000001";

    private final Context context = RuntimeEnvironment.getApplication();
    private RetailServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh stub server runs for each test and is stopped in tearDown, so uploads and queued
        // failures never carry over between tests.
        server = new RetailServer().start(0);
        // The base URL is read back from the running stub and put in the licence, so the app calls
        // this instance; the char positions tell the app where model, colour and size sit in an
        // EPC.
        storeLicence(context, new JSONObject("{\"ClientId\":1,\"EpcHeader\":\"30\",\"PackageEpcHeader\":\"31\","
                + "\"ProductModelCharStart\":2,\"ProductModelCharEnd\":7,\"ColorCharStart\":8,\"ColorCharEnd\":10,"
                + "\"SizeCharStart\":11,\"SizeCharEnd\":13}").put("BaseUrl", server.getBaseUrl()));
        // A stored user token lets the screens act as logged in without going through the login
        // screen.
        new AccountManager(context).setUserToken("tok-demo-7f3a");
        // STORE_ID is static app state; the upload is expected to carry this value as
        // IdStoreOrigin.
        Application.STORE_ID = 1;
        // The open expedition's package list is static and outlives a single test, so it is
        // emptied before each one.
        Application.EXPEDITION_INFO.packages.clear();

        // Seeds the local database: stores 1 and 2, one model with Id 16 and its two products, 100
        // and 101.
        UnitOfWork unitOfWork = new UnitOfWork(context);
        unitOfWork.getStoreRepository().save(new Store(new JSONObject("{\"Id\":1,\"Code\":\"T001\",\"Description\":\"Centro\"}")));
        unitOfWork.getStoreRepository().save(new Store(new JSONObject("{\"Id\":2,\"Code\":\"T002\",\"Description\":\"Norte\"}")));
        unitOfWork.getProductModelRepository().save(new ProductModel(new JSONObject("{\"Id\":16,\"Code\":\"M16\",\"Description\":\"Shirt\",\"GroupId\":1}")));
        unitOfWork.getProductRepository().save(new Product(new JSONObject("{\"Id\":100,\"Code\":\"P100\",\"ProductModelId\":16,\"ColorId\":2,\"SizeId\":3}")));
        unitOfWork.getProductRepository().save(new Product(new JSONObject("{\"Id\":101,\"Code\":\"P101\",\"ProductModelId\":16,\"ColorId\":2,\"SizeId\":4}")));

        // The reader must be connected before read() can feed tags to the screen.
        connectReader(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aPackageOfReadProductsIsFinishedAndUploadedToTheDestinationStore() throws Exception {
        // Each test enters through the main menu button instead of starting the activity directly.
        ExpeditionActivity expedition = openFromMenu("EXPEDITION", R.id.button_expedition, ExpeditionActivity.class);
        TextView packageText = expedition.findViewById(R.id.text_package);
        ListView products = expedition.findViewById(R.id.list_expedition_products);

        // read() delivers the tag and waits until the condition holds; a package tag shows its
        // full EPC in the package text.
        read(() -> packageText.getText().toString().equals(PACKAGE_1), PACKAGE_1);
        // Two tags in one read give two product rows, one for each product.
        read(() -> products.getAdapter().getCount() == 2, SHIRT_S, SHIRT_M);
        // each scan of a product's barcode is one more unit of it
        expedition.findViewById(R.id.BARCODE).performClick();
        scan(SHIRT_M);
        scan(SHIRT_M);

        // Saving closes the package and puts the screen back to asking for a package tag.
        shadowOf(expedition).clickMenuItem(R.id.item_save_package);
        assertEquals(context.getString(R.string.expedition_read_package_tag), packageText.getText().toString());
        // Finishing opens a dialog whose remark and delivery date end up on every package of the
        // upload.
        shadowOf(expedition).clickMenuItem(R.id.item_finish);
        AlertDialog finish = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) finish.findViewById(R.id.edit_remark)).setText("Fragile");
        ((EditText) finish.findViewById(R.id.edit_delivery_date)).setText("2026-12-15");
        finish.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The upload runs off the main thread, so the test waits until the stub has recorded it.
        waitFor(() -> !server.getUploads("set_expeditions_service").isEmpty());
        JSONObject sent = server.getUploads("set_expeditions_service").get(0).getJSONArray("Expeditions").getJSONObject(0);
        assertEquals(1, sent.getLong("IdStoreOrigin"));
        assertEquals(2, sent.getLong("IdStoreDestination"));
        JSONObject sentPackage = sent.getJSONArray("ExpeditionPackages").getJSONObject(0);
        assertEquals(PACKAGE_1, sentPackage.getString("EPC"));
        assertEquals("Fragile", sentPackage.getString("Remark"));
        assertEquals("2026-12-15", sentPackage.getString("DeliveryDate"));
        JSONArray sentEpcs = sentPackage.getJSONArray("ExpeditionPackageEPCs");
        // The order of the EPCs in the upload is not fixed, so they are compared as a set.
        assertEquals(Set.of(SHIRT_S, SHIRT_M), Set.of(sentEpcs.getString(0), sentEpcs.getString(1)));
        // Each barcode scan is sent as the product id: SHIRT_M scanned twice gives [101,101]. The
        // RFID reads go only to ExpeditionPackageEPCs.
        assertEquals("[101,101]", sentPackage.getJSONArray("ExpeditionPackageBarcodes").toString());
        // the uploaded expedition is no longer kept
        waitFor(() -> isDialogShown(context.getString(R.string.package_sync_ok_to_server)));
        // Once the sync succeeds, the package EPC rows are deleted from the local database.
        assertEquals(0, new UnitOfWork(context).getExpeditionPackageEpcRepository().count());
    }

    @Test
    public void aProductAlreadyInAnotherPackageIsNotAdded() {
        ExpeditionActivity expedition = openFromMenu("EXPEDITION", R.id.button_expedition, ExpeditionActivity.class);
        TextView packageText = expedition.findViewById(R.id.text_package);
        ListView products = expedition.findViewById(R.id.list_expedition_products);
        read(() -> packageText.getText().toString().equals(PACKAGE_1), PACKAGE_1);
        // The first package holds only SHIRT_S and is saved, so later attempts to add SHIRT_S must
        // be refused.
        read(() -> products.getAdapter().getCount() == 1, SHIRT_S);
        shadowOf(expedition).clickMenuItem(R.id.item_save_package);

        // A product code scanned opens no package; the next package is opened by its barcode,
        // scanned, and a product's EPC scanned goes into it
        expedition.findViewById(R.id.BARCODE).performClick();
        // P100 is a product code and not a package barcode, so no package opens and the prompt
        // stays.
        scan("P100");
        assertEquals(context.getString(R.string.expedition_read_package_tag), packageText.getText().toString());
        // The scanned barcode lacks the 31 header, yet the screen shows the full PACKAGE_2, so the
        // header is added back from the licence.
        scan(PACKAGE_2.substring(2));
        assertEquals(PACKAGE_2, packageText.getText().toString());
        // Scanning SHIRT_M while package 2 is open adds one row to it and leaves the package
        // unchanged.
        scan(SHIRT_M);
        assertEquals(PACKAGE_2, packageText.getText().toString());
        assertEquals(1, products.getAdapter().getCount());
        // Switches back to RFID so the next read() reaches the screen as a tag read.
        expedition.findViewById(R.id.RFID).performClick();
        String alreadyPacked = context.getString(R.string.epc_has_already_been_assigned_to_another_package);
        // SHIRT_S already belongs to the saved PACKAGE_1, so reading it shows a warning dialog and
        // the row count stays at 1.
        read(() -> isDialogShown(alreadyPacked), SHIRT_S);
        assertEquals(1, products.getAdapter().getCount());

        // The one remaining row is P101, the product behind the scanned SHIRT_M.
        assertTrue(products.getAdapter().getItem(0).toString().startsWith("P101"));
    }

    // A finished expedition that could not be uploaded keeps its packages; a product of theirs
    // read again is listed with the package that holds it
    @Test
    public void aProductOfAFinishedPackageIsListedWithThatPackage() {
        ExpeditionActivity expedition = openFromMenu("EXPEDITION", R.id.button_expedition, ExpeditionActivity.class);
        TextView packageText = expedition.findViewById(R.id.text_package);
        ListView products = expedition.findViewById(R.id.list_expedition_products);
        // Two packages are saved, each with one product: SHIRT_S in PACKAGE_1 and SHIRT_M in
        // PACKAGE_2.
        read(() -> packageText.getText().toString().equals(PACKAGE_1), PACKAGE_1);
        read(() -> products.getAdapter().getCount() == 1, SHIRT_S);
        shadowOf(expedition).clickMenuItem(R.id.item_save_package);
        read(() -> packageText.getText().toString().equals(PACKAGE_2), PACKAGE_2);
        read(() -> products.getAdapter().getCount() == 1, SHIRT_M);
        shadowOf(expedition).clickMenuItem(R.id.item_save_package);
        // The stub fails only the next call to this service, and its message is expected to appear
        // in a dialog.
        server.failNext("set_expeditions_service", "Server down");
        shadowOf(expedition).clickMenuItem(R.id.item_finish);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> isDialogShown("Server down"));

        // After the failure the screen accepts a new package, and both saved packages are still
        // stored.
        read(() -> packageText.getText().toString().equals(PACKAGE_3), PACKAGE_3);
        read(() -> products.getAdapter().getCount() == 2, SHIRT_S, SHIRT_M);

        // The row order is not fixed, so both rows are collected into a set.
        Set<String> rows = Set.of(products.getAdapter().getItem(0).toString(), products.getAdapter().getItem(1).toString());
        // A row reads product code, model description and count, then on a second line the box
        // string that names the holding package's EPC.
        assertTrue(rows.contains("P100 - Shirt: 1\n" + context.getString(R.string.epc_belongs_to_box, PACKAGE_1)));
        assertTrue(rows.contains("P101 - Shirt: 1\n" + context.getString(R.string.epc_belongs_to_box, PACKAGE_2)));
    }
}
