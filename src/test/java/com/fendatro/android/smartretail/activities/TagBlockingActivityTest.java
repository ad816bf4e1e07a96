/*
 * Reads one shirt tag on the tag blocking screen, reached through the audit section of the home
 * grid, then uploads it with a date picked in the dialog that appears. The test checks that the
 * server received the tag and the date as a fourteen-digit string. startStore provides the
 * prepared store and its server, and tearDown stops that server.
 */
package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.openFromGrid;
import static com.fendatro.android.smartretail.TestSetup.read;
import static com.fendatro.android.smartretail.TestSetup.startStore;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.fendatro.android.smartretail.R;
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
 * Tag blocking: the tags read are sent with the blocking date chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class TagBlockingActivityTest {
    // Header 30, model 1, colour 1, size 2 (CAM01-BLA-M), then the serial
    private static final String SHIRT = "300000010010020000000007";

    private final Context context = RuntimeEnvironment.getApplication();
    private RetailServer server;

    @Before
    public void setUp() throws Exception {
        server = startStore(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theTagsReadAreSentWithTheDateChosen() throws Exception {
        TagBlockingActivity screen = openFromGrid("TAG_BLOCKING", TagBlockingActivity.class,
                R.string.menu_item_home_audit, R.string.menu_tag_blocking);
        TextView count = screen.findViewById(R.id.text_count);

        // The total must show 1 before the upload, so the upload is sure to include the tag.
        read(() -> count.getText().toString().equals("Total = 1"), SHIRT);
        shadowOf(screen).clickMenuItem(R.id.item_sync_upload);
        // Pressing upload first asks for a blocking date, so the latest dialog is that picker.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so the 11 passed here appears as 12 in the uploaded
        // string, and the time part is all zeros.
        date.updateDate(2026, 11, 24);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The upload runs asynchronously, so the test waits for it, and only the first recorded
        // call is checked.
        waitFor(() -> !server.getUploads("set_tag_blocking_service").isEmpty());
        JSONObject sent = server.getUploads("set_tag_blocking_service").get(0);
        assertEquals("[\"" + SHIRT + "\"]", sent.getJSONArray("Tags").toString());
        assertEquals("20261224000000", sent.getString("BlockingDate"));
    }
}
