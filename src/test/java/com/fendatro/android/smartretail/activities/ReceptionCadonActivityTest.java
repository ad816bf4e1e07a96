/*
 * Checks ReceptionCadonActivity for client 26: tags are read, an upload without an external code
 * is stopped with a message, and an upload with one sends the store and the unit tags under
 * set_reception_cardon. setUp starts the server with an empty JSON object, stores the licence,
 * token and store 1, and connects the reader before the single test runs.
 */
package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.connectReader;
import static com.fendatro.android.smartretail.TestSetup.isDialogShown;
import static com.fendatro.android.smartretail.TestSetup.openFromGrid;
import static com.fendatro.android.smartretail.TestSetup.read;
import static com.fendatro.android.smartretail.TestSetup.startBareServer;
import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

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
import org.robolectric.shadows.ShadowDialog;

/**
 * The reception of client 26 from the grid menu: the tags read are sent with the external code.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceptionCadonActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private RetailServer server;

    @Before
    public void setUp() throws Exception {
        // The server gets an empty JSON object; this test needs no downloaded data.
        server = startBareServer(new JSONObject());
        // With PackageEpcHeader "99", the third tag read below counts as a box label.
        storeLicence(context, new JSONObject().put("BaseUrl", server.getBaseUrl()).put("ClientId", 26)
                .put("EpcHeader", "30").put("PackageEpcHeader", "99"));
        new AccountManager(context).setUserToken("tok");
        Application.STORE_ID = 1;
        connectReader(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theTagsReadAreSentWithTheExternalCode() throws Exception {
        ReceptionCadonActivity screen = openFromGrid("RECEPTION", ReceptionCadonActivity.class,
                R.string.menu_item_home_reception, R.string.menu_item_reception_main);
        TextView count = screen.findViewById(R.id.text_epcs_read);
        // Three EPCs are read but the count stops at 2, because the 99-prefixed box label is not
        // counted.
        read(() -> "EPCs read: 2".equals(count.getText().toString()),
                "300000010010010000000101", "300000010010010000000102", "990000000000000000000101");

        // Without the external code nothing is sent
        shadowOf(screen).clickMenuItem(R.id.item_sync_upload);
        // The message must appear before the neutral button on the next line closes it.
        waitFor(() -> isDialogShown(context.getString(R.string.reception_cadon_external_code_missing)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        ((EditText) screen.findViewById(R.id.edit_external_code)).setText("REM-0042");
        // Second upload attempt, now with the code typed in.
        shadowOf(screen).clickMenuItem(R.id.item_sync_upload);
        // The counter drops back to 0 once the upload succeeds, which is the signal the test waits
        // on.
        waitFor(() -> "EPCs read: 0".equals(count.getText().toString()));
        // Exactly one body: the first attempt without a code sent nothing.
        assertEquals(1, server.getUploads("set_reception_cardon").size());
        JSONObject upload = server.getUploads("set_reception_cardon").get(0);
        assertEquals("REM-0042", upload.getString("ExternalCode"));
        // Comes from Application.STORE_ID set in setUp.
        assertEquals(1, upload.getLong("StoreId"));
        // Only the two unit tags, in the order read; the box label is left out.
        assertEquals("[\"300000010010010000000101\",\"300000010010010000000102\"]", upload.getJSONArray("Epcs").toString());
    }
}
