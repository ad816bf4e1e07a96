/*
 * Runs the road map dispatch flow end to end under Robolectric. A mail company built from the
 * server's first MailCompanies record is saved locally. The selection screen is opened from the
 * menu, and a store and a mail company are picked through their list dialogs. The dispatch screen
 * that follows is checked, one box is read, and the dispatch is finished, signed and uploaded.
 * setUp writes the licence with the server's base URL and client 18, stores a user token, sets the
 * static Application.STORE_ID and connects the reader; tearDown stops the server.
 */
package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.clickPositive;
import static com.fendatro.android.smartretail.TestSetup.connectReader;
import static com.fendatro.android.smartretail.TestSetup.follow;
import static com.fendatro.android.smartretail.TestSetup.isDialogShown;
import static com.fendatro.android.smartretail.TestSetup.openFromMenu;
import static com.fendatro.android.smartretail.TestSetup.read;
import static com.fendatro.android.smartretail.TestSetup.signAndAccept;
import static com.fendatro.android.smartretail.TestSetup.startServer;
import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.MailCompany;
import com.fendatro.android.smartretail.managers.AccountManager;
import com.fendatro.android.smartretail.stubs.server.RetailServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Road map dispatch of client 18 against the retail server stand-in: the road maps of store 1 and
 * mail company 5 (road map 100, two boxes) are downloaded, read, signed and uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class RoadMapDispatchByStoreAndMailActivityTest {
    /**
     * Robolectric's application context; the repositories, AccountManager and string lookups below
     * all use it.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private RetailServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer(new JSONObject());
        storeLicence(context, new JSONObject().put("BaseUrl", server.getBaseUrl()).put("ClientId", 18));
        new AccountManager(context).setUserToken("tok-demo-7f3a");
        // Set on the static field before openFromMenu, so the store is already fixed when the
        // screens start.
        Application.STORE_ID = 1;
        connectReader(context);
    }

    @After
    public void tearDown() {
        // Runs after the test whether it passes or fails, so the server is stopped in both cases.
        server.stop();
    }

    @Test
    public void theBoxesReadOfTheChosenStoreAndMailAreSignedAndUploaded() throws Exception {
        // Saved before the screen opens, so the mail company choice has an entry at position 0 for
        // choose to pick.
        new UnitOfWork(context).getMailCompanyRepository().save(new MailCompany(server.getRecords("MailCompanies").get(0)));
        RoadMapDispatchByMailActivity selection = openFromMenu("ROAD_MAP_DISPATCH", R.id.button_road_map_dispatch, RoadMapDispatchByMailActivity.class);
        // Waits until the latest dialog is no longer showing, so the store and mail cards are not
        // clicked while it is up.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Store first, then mail company, each at position 0 of its list.
        choose(selection, R.id.selectStoresCV, 0);
        choose(selection, R.id.selectMailCompaniesCV, 0);
        selection.findViewById(R.id.btn_continue).performClick();
        // The dispatch screen is taken as the activity that selection started after continue was
        // clicked.
        RoadMapDispatchByStoreAndMailActivity dispatch = follow(selection, RoadMapDispatchByStoreAndMailActivity.class);
        // This download brings no mail companies, so it keeps those stored
        assertEquals(1, new UnitOfWork(context).getMailCompanyRepository().count());

        // One road map is listed, and the totals show read boxes over all boxes: 0 / 2 before any
        // read, 1 / 2 after the single tag below.
        assertEquals(1, ((ListView) dispatch.findViewById(R.id.roadMapsListView)).getCount());
        TextView totals = dispatch.findViewById(R.id.totalsTextView);
        assertEquals("0 / 2", totals.getText().toString());
        // Reads one tag and waits until the totals text reaches 1 / 2.
        read(() -> "1 / 2".equals(totals.getText().toString()), "990000000000000000001002");

        // Not every box is read: the user is asked before signing
        shadowOf(dispatch).clickMenuItem(R.id.item_finish);
        assertTrue(isDialogShown(context.getString(R.string.upload_road_map_dispatch_incomplete)));
        // Confirms the incomplete-upload question, which leads to the signature step.
        clickPositive();
        signAndAccept();
        waitFor(() -> !server.getUploads("set_road_map_dispatch_service").isEmpty());
        // Only the box that was read appears under road map 100, so the unread box is left out of
        // ReadPackageIds.
        assertEquals("[{\"Id\":100,\"ReadPackageIds\":[1002]}]",
                server.getUploads("set_road_map_dispatch_service").get(0).getJSONArray("RoadMaps").toString());
        // The local dispatch records are cleared after the upload, so the test waits for that
        // instead of checking at once.
        waitFor(() -> new UnitOfWork(context).getRoadMapDispatchRepository().isEmpty());
    }

    /** Opens the store or mail company choice and chooses the item at this position. */
    private static void choose(RoadMapDispatchByMailActivity selection, int cardId, int position) {
        // Opens the choice dialog, clicks the item at the position (the position also serves as
        // the id), then confirms with the positive button.
        selection.findViewById(cardId).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
        clickPositive();
    }
}
