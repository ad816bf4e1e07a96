/*
 * Runs road map reception end to end. The screen is opened from the menu and its opening question
 * is confirmed. Boxes are then read one at a time, with an upload tried after each, and the signed
 * upload is checked on the server. A road map is received only once all its boxes are read: after
 * one of HR-0041's two boxes the upload ends in a notice, and after both it goes through with
 * HR-0041 alone. setUp uses client 2, store 1, a stored user token and a connected reader.
 */
package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.clickPositive;
import static com.fendatro.android.smartretail.TestSetup.connectReader;
import static com.fendatro.android.smartretail.TestSetup.isDialogShown;
import static com.fendatro.android.smartretail.TestSetup.openFromMenu;
import static com.fendatro.android.smartretail.TestSetup.read;
import static com.fendatro.android.smartretail.TestSetup.signAndAccept;
import static com.fendatro.android.smartretail.TestSetup.startServer;
import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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

/**
 * Road map reception against the retail server stand-in, whose store 1 receives road map HR-0041
 * (two boxes) and HR-0042 (one box).
 */
@RunWith(RobolectricTestRunner.class)
public class RoadMapReceptionActivityTest {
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
    public void aRoadMapWhoseBoxesAreAllReadIsReceivedAndUploadedSigned() throws Exception {
        RoadMapReceptionActivity reception = openFromMenu("ROAD_MAP_RECEPTION", R.id.button_road_map_reception, RoadMapReceptionActivity.class);
        // Confirms the dialog raised when the screen opens, before the totals are awaited.
        clickPositive();
        TextView total = reception.findViewById(R.id.text_total_packages);
        // Three boxes in all across both road maps, none read yet.
        waitFor(() -> "0 / 3 boxes read".equals(total.getText().toString()));

        // One box of HR-0041 read: no road map is received yet
        read(() -> "1 / 3 boxes read".equals(total.getText().toString()), "990000000000000000000411");
        // Uploading now ends in the none-received notice and sends nothing, since HR-0041 still
        // has one box unread; get(0) below is therefore the only upload.
        shadowOf(reception).clickMenuItem(R.id.item_sync_upload);
        assertTrue(isDialogShown(context.getString(R.string.road_map_reception_none_received)));
        // Dismissed rather than confirmed, so the screen carries on with the reading.
        ShadowDialog.getLatestDialog().dismiss();

        read(() -> "2 / 3 boxes read".equals(total.getText().toString()), "990000000000000000000412");
        shadowOf(reception).clickMenuItem(R.id.item_sync_upload);
        // Confirms sending, then signs; the signature image is checked in the upload below.
        clickPositive();
        signAndAccept();
        waitFor(() -> !server.getUploads("set_road_map_reception_service").isEmpty());
        JSONObject upload = server.getUploads("set_road_map_reception_service").get(0);
        JSONArray received = upload.getJSONArray("RoadMapReception");
        assertEquals(1, received.length());
        // HR-0042's single box was never read, so it is left out.
        assertEquals("HR-0041", received.getJSONObject(0).getString("RoadMapNumber"));
        // Only the shape is checked, fourteen digits and nothing else, because the value is the
        // time of reception.
        assertTrue(received.getJSONObject(0).getString("ReceptionDate").matches("\\d{14}"));
        assertFalse(upload.getString("SignatureImage").isEmpty());
        // Local reception records are cleared once the upload is done.
        waitFor(() -> new UnitOfWork(context).getRoadMapReceptionRepository().isEmpty());
    }
}
