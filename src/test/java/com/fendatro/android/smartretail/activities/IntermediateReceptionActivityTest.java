/*
 * Tests intermediate reception under Robolectric against a bare stub server seeded with four
 * reception packages: three with origin 2 and one with origin 1. chooseOriginStore picks an origin
 * in the selection screen and presses next, which downloads that origin's packages. The first test
 * then opens the reception screen with the started intent, reads tags through the simulated reader
 * and uploads the read package ids. The second test checks that an origin with no packages shows
 * an error and starts no screen. Reading is started and stopped through RfidService, whose intents
 * handleNextStartedService runs by hand.
 */
package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.isDialogShown;
import static com.fendatro.android.smartretail.TestSetup.connectReader;
import static com.fendatro.android.smartretail.TestSetup.startBareServer;
import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.IntermediateReceptionPackage;
import com.fendatro.android.smartretail.entities.Store;
import com.fendatro.android.smartretail.managers.AccountManager;
import com.fendatro.android.smartretail.services.RfidService;
import com.fendatro.android.smartretail.stubs.server.RetailServer;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;
import com.zebra.rfid.api3.SimulatedReader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Intermediate reception: the origin store is chosen, its packages downloaded, their EPCs read
 * with the reader and the received packages uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class IntermediateReceptionActivityTest {
    /**
     * Package EPCs start with "AB", the PackageEpcHeader set in setUp.
     */
    private static final String PACKAGE_1 = "AB0000000000000000000001";
    private static final String PACKAGE_2 = "AB0000000000000000000002";
    private static final String PACKAGE_3 = "AB0000000000000000000003";
    /**
     * Starts with "30", the EpcHeader, so it is a product tag; the test expects it not to count as
     * a box.
     */
    private static final String PRODUCT_EPC = "3034257BF7194E4000001A85";

    private final Context context = RuntimeEnvironment.getApplication();
    private RetailServer server;

    @Before
    public void setUp() throws Exception {
        // Packages 11, 12 and 13 come from origin 2, and 14 from origin 1; origin 3 has none,
        // which the second test relies on.
        server = startBareServer(new JSONObject().put("IntermediateReceptionPackages", new JSONArray()
                .put(receptionPackage(11, PACKAGE_1, 2))
                .put(receptionPackage(12, PACKAGE_2, 2))
                .put(receptionPackage(13, PACKAGE_3, 2))
                .put(receptionPackage(14, "AB0000000000000000000004", 1))));

        storeLicence(context, new JSONObject().put("BaseUrl", server.getBaseUrl()).put("ClientId", 2)
                .put("EpcHeader", "30").put("PackageEpcHeader", "AB"));
        new AccountManager(context).setUserToken("tok");
        // This device's store is 1; three stores are saved, and the spinner is asserted to list
        // two of them.
        Application.STORE_ID = 1;

        UnitOfWork unitOfWork = new UnitOfWork(context);
        unitOfWork.getStoreRepository().save(new Store(new JSONObject().put("Id", 1).put("Code", "T001").put("Description", "Centro")));
        unitOfWork.getStoreRepository().save(new Store(new JSONObject().put("Id", 2).put("Code", "T002").put("Description", "Norte")));
        unitOfWork.getStoreRepository().save(new Store(new JSONObject().put("Id", 3).put("Code", "T003").put("Description", "Sur")));

        connectReader(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The third argument is stored as IntermediateReceptionId, which is the origin whose packages
     * the download returns.
     */
    private static JSONObject receptionPackage(long id, String epc, long storeId) throws Exception {
        return new JSONObject().put("Id", id).put("Epc", epc).put("IntermediateReceptionId", storeId);
    }

    @Test
    public void packagesOfTheOriginStoreAreReceivedByReadingAndUploaded() throws Exception {
        // Origin 2 ("Norte") has three packages on the server.
        IntermediateReceptionStoreSelectionActivity selection = chooseOriginStore(2);

        // The next screen is started only after the download finishes, so the test polls for it.
        waitFor(() -> shadowOf(selection).peekNextStartedActivity() != null);
        Intent intent = shadowOf(selection).getNextStartedActivity();
        assertEquals(IntermediateReceptionActivity.class.getName(), intent.getComponent().getClassName());
        // Three packages are stored, not four: package 14 belongs to origin 1.
        assertEquals(3, new UnitOfWork(context).getIntermediateReceptionRepository().count());

        // Building the activity with the captured intent passes it whatever extras the selection
        // screen put in.
        IntermediateReceptionActivity reception =
                Robolectric.buildActivity(IntermediateReceptionActivity.class, intent).setup().get();
        TextView total = reception.findViewById(R.id.text_total_packages);
        // This view shows the chosen origin's description.
        assertEquals("Norte", ((TextView) reception.findViewById(R.id.text_received_package_epcs)).getText().toString());
        // Nothing has been read yet out of the three downloaded packages.
        assertEquals("0 / 3 boxes read", total.getText().toString());

        SimulatedReader reader = SimulatedReader.get();
        // Two of the three packages and one product tag are in the reader's field; package 12 is
        // never read.
        reader.addTag(PACKAGE_1, "E2801160600002084F4B7A10", null);
        reader.addTag(PACKAGE_3, "E2801160600002084F4B7A11", null);
        reader.addTag(PRODUCT_EPC, "E2801160600002084F4B7A12", null);
        Button button = reception.findViewById(R.id.button_audit);
        // The first click asks RfidService to start reading. The service intent is run by hand,
        // and the inventory is then expected to be running.
        button.performClick();
        handleNextStartedService();
        assertTrue(reader.isInventoryRunning());
        // The second click stops reading through the same service path.
        button.performClick();
        handleNextStartedService();
        // Lets main-looper work posted by the reading, such as the counter and list refresh, run.
        idle();

        // 2 / 3: PACKAGE_1 and PACKAGE_3 count, and the product tag does not.
        assertEquals("2 / 3 boxes read", total.getText().toString());
        ListView list = reception.findViewById(R.id.list_reception_packages);
        // The list keeps all three downloaded packages, whether read or not.
        assertEquals(3, list.getAdapter().getCount());

        List<Long> read = new ArrayList<>();
        for (IntermediateReceptionPackage receptionPackage : new UnitOfWork(context).getIntermediateReceptionRepository().getAllPacketsRead()) {
            read.add(receptionPackage.getId());
        }
        // Only the read packages are returned, in id order 11 then 13.
        assertEquals(List.of(11L, 13L), read);

        // The upload runs only after its confirmation dialog is accepted.
        shadowOf(reception).clickMenuItem(R.id.item_sync_upload);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !server.getUploads("set_intermediate_reception_packages_service").isEmpty());
        JSONObject upload = server.getUploads("set_intermediate_reception_packages_service").get(0);
        // Only the ids of read packages are uploaded; 12 is left out.
        assertEquals("[11,13]", upload.getJSONArray("PackageIds").toString());

        // Once the server accepts the upload, a success dialog is shown and the local packages are
        // removed.
        waitFor(() -> isDialogShown(context.getString(R.string.package_sync_ok_to_server)));
        assertTrue(new UnitOfWork(context).getIntermediateReceptionRepository().isEmpty());
    }

    // The screen starts and stops the reading through RfidService; its intent is handled here
    @Test
    public void aStoreWithNothingToReceiveKeepsTheUserOnTheSelection() throws Exception {
        // Origin 3 has no packages on the server.
        IntermediateReceptionStoreSelectionActivity selection = chooseOriginStore(3);

        // An empty download raises this error dialog and stores nothing.
        waitFor(() -> isDialogShown(context.getString(R.string.intermediate_reception_empty_data_error)));
        assertTrue(new UnitOfWork(context).getIntermediateReceptionRepository().isEmpty());
        // No reception screen is started, so the user stays on the selection.
        assertNull(shadowOf(selection).getNextStartedActivity());
    }

    /**
     * Selects the spinner row whose Store id matches storeId. If no row matches, the selection is
     * left as it was, and next is pressed either way.
     */
    private IntermediateReceptionStoreSelectionActivity chooseOriginStore(long storeId) {
        IntermediateReceptionStoreSelectionActivity selection =
                Robolectric.buildActivity(IntermediateReceptionStoreSelectionActivity.class).setup().get();
        SearchableSpinner spinner = selection.findViewById(R.id.expedition_spinner_store);
        // Two of the three saved stores are offered.
        assertEquals(2, spinner.getCount());
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((Store) spinner.getItemAtPosition(i)).getId() == storeId) {
                spinner.setSelection(i);
            }
        }
        selection.findViewById(R.id.expedition_next_button).performClick();
        return selection;
    }

    /**
     * Robolectric records started services without running them. This takes the last one started
     * and calls its protected onHandleIntent by reflection on a freshly created RfidService, so
     * the start or stop request takes effect.
     */
    private void handleNextStartedService() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Method onHandleIntent = RfidService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        onHandleIntent.invoke(Robolectric.buildService(RfidService.class, intent).create().get(), intent);
    }

    private static void idle() {
        // Runs main-looper tasks due within the next 200 ms of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
}
