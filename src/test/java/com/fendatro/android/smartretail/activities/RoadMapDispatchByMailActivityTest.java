/*
 * Checks road map dispatch by mail on data saved straight into the local database rather than
 * downloaded. Mail company 5 owns dispatches 100 and 101: packages 1 to 3 belong to 100 and
 * package 9 to 101, and every label starts with the PackageEpcHeader "AB". The first test picks
 * the company, checks the column layout, checks road map 100, reads labels through RfidService run
 * by hand, looks at the detail screen, then finishes, signs and uploads to
 * set_road_map_dispatch_service. The second uses manual load mode and scans an over-long road map
 * barcode. tearDown restores the static load mode.
 */
package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.connectReader;
import static com.fendatro.android.smartretail.TestSetup.follow;
import static com.fendatro.android.smartretail.TestSetup.isDialogShown;
import static com.fendatro.android.smartretail.TestSetup.scan;
import static com.fendatro.android.smartretail.TestSetup.signAndAccept;
import static com.fendatro.android.smartretail.TestSetup.startBareServer;
import static com.fendatro.android.smartretail.TestSetup.signAndAccept;
import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.MailCompany;
import com.fendatro.android.smartretail.entities.RoadMapDispatch;
import com.fendatro.android.smartretail.entities.RoadMapDispatchPackage;
import com.fendatro.android.smartretail.enumerators.LOAD_MODE;
import com.fendatro.android.smartretail.managers.AccountManager;
import com.fendatro.android.smartretail.services.RfidService;
import com.fendatro.android.smartretail.stubs.server.RetailServer;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Road map dispatch by mail: the mail company is chosen, a road map checked, its package labels
 * read with the reader, and the dispatch signed and uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class RoadMapDispatchByMailActivityTest {
    private static final String PACKAGE_1 = "AB0000000000000000000001";
    private static final String PACKAGE_2 = "AB0000000000000000000002";
    private static final String PACKAGE_3 = "AB0000000000000000000003";
    /**
     * Belongs to road map 101, which stays unchecked in the first test.
     */
    private static final String OTHER_ROAD_MAP_PACKAGE = "AB0000000000000000000009";

    private final Context context = RuntimeEnvironment.getApplication();
    private RetailServer server;

    @Before
    public void setUp() throws Exception {
        // Nothing is downloaded; the data the screens use is saved locally below.
        server = startBareServer(new JSONObject());

        storeLicence(context, new JSONObject().put("BaseUrl", server.getBaseUrl()).put("ClientId", 2)
                .put("EpcHeader", "30").put("PackageEpcHeader", "AB"));
        new AccountManager(context).setUserToken("tok");
        Application.STORE_ID = 1;

        UnitOfWork unitOfWork = new UnitOfWork(context);
        unitOfWork.getMailCompanyRepository().save(new MailCompany(new JSONObject().put("Id", 5).put("Description", "Correo Rápido")));
        // The same empty id list is passed to both dispatches.
        List<Long> none = new ArrayList<>();
        unitOfWork.getRoadMapDispatchRepository().save(new RoadMapDispatch(new JSONObject().put("Id", 100).put("MailCompanyId", 5), none));
        unitOfWork.getRoadMapDispatchRepository().save(new RoadMapDispatch(new JSONObject().put("Id", 101).put("MailCompanyId", 5), none));
        // Packages 1 to 3 go to dispatch 100 and package 9 to dispatch 101.
        unitOfWork.getRoadMapDispatchPackageRepository().save(dispatchPackage(1, PACKAGE_1, 100));
        unitOfWork.getRoadMapDispatchPackageRepository().save(dispatchPackage(2, PACKAGE_2, 100));
        unitOfWork.getRoadMapDispatchPackageRepository().save(dispatchPackage(3, PACKAGE_3, 100));
        unitOfWork.getRoadMapDispatchPackageRepository().save(dispatchPackage(9, OTHER_ROAD_MAP_PACKAGE, 101));

        connectReader(context);
    }

    @After
    public void tearDown() {
        // Static and set to manual by the second test, so it is reset here.
        Application.ROAD_MAP_INFO.dispatchLoadMode = LOAD_MODE.MODE_AUTOMATIC;
        server.stop();
    }

    /**
     * Builds a package with its id and label EPC, owned by the given dispatch, with an empty list.
     */
    private static RoadMapDispatchPackage dispatchPackage(long id, String epc, long roadMapDispatchId) throws Exception {
        return new RoadMapDispatchPackage(new JSONObject().put("Id", id).put("Epc", epc), roadMapDispatchId, new ArrayList<>());
    }

    @Test
    public void packagesOfTheCheckedRoadMapAreReadSignedAndUploaded() throws Exception {
        // setup() takes the activity through create, start and resume.
        RoadMapDispatchByMailActivity activity = Robolectric.buildActivity(RoadMapDispatchByMailActivity.class).setup().get();
        ListView mails = activity.findViewById(R.id.mailListView);
        assertEquals(1, mails.getAdapter().getCount());
        clickRow(mails, 0);
        // Lets the work posted by the row click run before the checks.
        idle();

        assertEquals("Correo Rápido", ((TextView) activity.findViewById(R.id.mailCompanyTextView)).getText().toString());
        ListView roadMaps = activity.findViewById(R.id.roadMapsListView);
        // Both dispatches of company 5 are listed.
        assertEquals(2, roadMaps.getAdapter().getCount());
        // The header's columns stand over the row's: road map id, boxes, read
        ViewGroup shown = (ViewGroup) roadMaps.getChildAt(0);
        // Children 1 to 3 of the first visible row must start at the same x as the header's
        // column_1 to column_3.
        assertEquals(shown.getChildAt(1).getLeft(), activity.findViewById(R.id.column_1).getLeft());
        assertEquals(shown.getChildAt(2).getLeft(), activity.findViewById(R.id.column_2).getLeft());
        assertEquals(shown.getChildAt(3).getLeft(), activity.findViewById(R.id.column_3).getLeft());
        Button readButton = activity.findViewById(R.id.readButton);
        // Reading stays disabled until a road map is checked.
        assertFalse(readButton.isEnabled());

        // Only road map 100 is checked, so the package of 101 is not counted when read.
        View row = roadMaps.getAdapter().getView(0, null, roadMaps);
        // The row comes from a fresh getView call, not the one on screen; clicking its checkbox
        // still checks road map 100.
        findCheckBox(row).performClick();
        TextView totals = activity.findViewById(R.id.totalsTextView);
        // Only packages of checked road maps count: 0 of road map 100's 3.
        assertEquals("0 / 3", totals.getText().toString());
        assertTrue(readButton.isEnabled());

        SimulatedReader reader = SimulatedReader.get();
        reader.addTag(PACKAGE_1, "E2801160600002084F4B7A10", null);
        reader.addTag(PACKAGE_3, "E2801160600002084F4B7A11", null);
        // Package 9 is in the field too, to show that an unchecked road map's label is not
        // counted.
        reader.addTag(OTHER_ROAD_MAP_PACKAGE, "E2801160600002084F4B7A12", null);
        readButton.performClick();
        handleNextStartedService();
        // The first click starts RfidService, run here by hand; the wait holds until the app flag
        // and the reader both show inventory running.
        waitFor(() -> Application.IS_RFID_STARTED && reader.isInventoryRunning());
        readButton.performClick();
        handleNextStartedService();
        // The second click stops it, again through the started service.
        waitFor(() -> !reader.isInventoryRunning());
        idle();

        // Packages 1 and 3 are read; package 9 adds nothing.
        assertEquals("2 / 3", totals.getText().toString());

        // A tap on the road map's id shows its packages and which of them were read.
        ((ViewGroup) roadMaps.getAdapter().getView(0, null, roadMaps)).getChildAt(1).performClick();
        // Returns the detail activity that the tap on the road map id started.
        RoadMapDispatchByMailDetailActivity detail = follow(activity, RoadMapDispatchByMailDetailActivity.class);
        ListView packages = detail.findViewById(R.id.packagesListView);
        assertEquals("2 / 3", ((TextView) detail.findViewById(R.id.totalsTextView)).getText().toString());
        assertEquals(PACKAGE_1 + ": read", packages.getAdapter().getItem(0));
        assertEquals(PACKAGE_2 + ": not read", packages.getAdapter().getItem(1));
        // Packages are listed in id order with their read state: 1 and 3 read, 2 not.
        assertEquals(PACKAGE_3 + ": read", packages.getAdapter().getItem(2));

        // Finish: confirm, accept the incomplete reads, sign and upload.
        shadowOf(activity).clickMenuItem(R.id.item_finish);
        clickPositive();
        // The second confirmation accepts that only 2 of 3 packages were read.
        clickPositive();
        // Signs and accepts the signature, which starts the upload.
        signAndAccept();

        waitFor(() -> !server.getUploads("set_road_map_dispatch_service").isEmpty());
        JSONObject upload = server.getUploads("set_road_map_dispatch_service").get(0);
        JSONArray roadMapsUploaded = upload.getJSONArray("RoadMaps");
        assertEquals(1, roadMapsUploaded.length());
        assertEquals(100, roadMapsUploaded.getJSONObject(0).getLong("Id"));
        // Only the ids of the packages read; package 2 is left out.
        assertEquals("[1,3]", roadMapsUploaded.getJSONObject(0).getJSONArray("ReadPackageIds").toString());
        // The signature is written to app file storage as a non-empty PNG.
        assertTrue(context.getFileStreamPath("roadMapReceptionImage.png").length() > 0);

        // Local dispatches are deleted after the upload.
        waitFor(() -> new UnitOfWork(context).getRoadMapDispatchRepository().isEmpty());
    }

    @Test
    public void aRoadMapBarcodeTooLongForAnIdIsNotFound() {
        // In manual load mode a road map is added by its barcode
        Application.ROAD_MAP_INFO.dispatchLoadMode = LOAD_MODE.MODE_MANUAL;
        RoadMapDispatchByMailActivity activity = Robolectric.buildActivity(RoadMapDispatchByMailActivity.class).setup().get();
        clickRow(activity.findViewById(R.id.mailListView), 0);
        idle();
        activity.findViewById(R.id.addRoadMapButton).performClick();
        // Eleven digits; as a number, 12345678901 is larger than Integer.MAX_VALUE (2147483647).
        scan("12345678901");
        assertTrue(isDialogShown(context.getString(R.string.road_map_not_allowed_to_dispatch)));
    }

    /**
     * Builds a new row view for the position and clicks it, so a click has an effect only if the
     * adapter sets the listener on the row in getView.
     */
    private static void clickRow(ListView listView, int position) {
        listView.getAdapter().getView(position, null, listView).performClick();
    }

    /**
     * Depth-first search: the view itself first, then each child in order. It returns the first
     * CheckBox found, or null when there is none.
     */
    private static CheckBox findCheckBox(View view) {
        if (view instanceof CheckBox) return (CheckBox) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CheckBox found = findCheckBox(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Presses the positive button of the latest dialog, then idles so any dialog it opens is the
     * latest before the next call.
     */
    private static void clickPositive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Takes the next service intent the app started and runs it on a newly built RfidService, with
     * start flags 0 and start id 1.
     */
    private void handleNextStartedService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(RfidService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Moves the main looper's clock on by 200 ms, running every task due within that time.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
}
