/*
 * Reads a package tag and two shirt tags on the tag reactivation screen, reached through the audit
 * grid, and uploads them. The counter must settle at two, because the package tag is not taken.
 * After the success dialog, the server's upload must hold exactly the two shirt EPCs, in any
 * order, and the counter must be back at zero.
 */
package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.isDialogShown;
import static com.fendatro.android.smartretail.TestSetup.openFromGrid;
import static com.fendatro.android.smartretail.TestSetup.read;
import static com.fendatro.android.smartretail.TestSetup.startStore;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.stubs.server.RetailServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

/**
 * Tag reactivation: the products' tags read (a package's is not taken) are sent to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class TagReactivationActivityTest {
    /**
     * PACKAGE starts with 31, unlike the product tags, which start with 30.
     */
    private static final String PACKAGE = "310000000000000000000001";
    // Header 30, model 1, colour 1, size 1 (CAM01-BLA-S), then the serial
    private static final String SHIRT_1 = "300000010010010000000001";
    private static final String SHIRT_2 = "300000010010010000000002";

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
    public void theProductTagsReadAreSentToBeReactivated() throws Exception {
        TagReactivationActivity screen = openFromGrid("TAG_REACTIVATION", TagReactivationActivity.class,
                R.string.menu_item_home_audit, R.string.menu_tag_reactivation);
        TextView count = screen.findViewById(R.id.text_count);

        // Three tags go in but the wait is for Total = 2, so the test only goes on once the
        // package tag has been left out.
        read(() -> count.getText().toString().equals("Total = 2"), PACKAGE, SHIRT_1, SHIRT_2);
        shadowOf(screen).clickMenuItem(R.id.item_sync_upload);

        // The success dialog marks the end of the upload, so the recorded call can be read without
        // a separate wait.
        waitFor(() -> isDialogShown(context.getString(R.string.status_success_message)));
        JSONArray tags = server.getUploads("set_tag_reactivation_service").get(0).getJSONArray("Tags");
        // The order of the tags in the upload is not fixed, so they are compared as sets. The
        // length check then rules out any extra entries that the comparison of two elements would
        // miss.
        assertEquals(Set.of(SHIRT_1, SHIRT_2), Set.of(tags.getString(0), tags.getString(1)));
        assertEquals(2, tags.length());
        // After a successful upload the read tags are cleared, so the counter goes back to zero.
        assertEquals("Total = 0", count.getText().toString());
    }
}
