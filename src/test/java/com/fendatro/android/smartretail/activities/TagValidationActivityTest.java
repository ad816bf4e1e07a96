/*
 * Scans a product barcode and then reads a tag, twice. The first tag belongs to the same product
 * and must show the ok message; the second is another size and must show the error message. The
 * results are then sent by UploadResultsService, which the test starts directly and waits on until
 * it stops itself. It checks the uploaded Results array in read order: barcode, EPC, a TID prefix
 * and the error flag.
 */
package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.openFromMenu;
import static com.fendatro.android.smartretail.TestSetup.read;
import static com.fendatro.android.smartretail.TestSetup.scan;
import static com.fendatro.android.smartretail.TestSetup.startStore;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.services.UploadResultsService;
import com.fendatro.android.smartretail.stubs.server.RetailServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Tag validation: a product's barcode is scanned and a tag read; the result, wrong when the tag
 * is another product's, is uploaded by UploadResultsService.
 */
@RunWith(RobolectricTestRunner.class)
public class TagValidationActivityTest {
    // Header 30, model 1, colour 1, size 1 (CAM01-BLA-S) or 2 (CAM01-BLA-M), then the serial
    private static final String SHIRT_S = "300000010010010000000001";
    /**
     * SHIRT_M differs from SHIRT_S only in the size digits, so reading it after scanning the S
     * barcode gives a mismatch.
     */
    private static final String SHIRT_M = "300000010010020000000001";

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
    public void eachTagReadIsCheckedAgainstTheProductScannedAndUploaded() throws Exception {
        TagValidationActivity screen = openFromMenu("TAG_VALIDATION", R.id.button_tag_validation, TagValidationActivity.class);
        TextView result = screen.findViewById(R.id.text_result);

        scan("CAM01-BLA-S");
        read(() -> result.getText().toString().equals(context.getString(R.string.tag_validation_ok, SHIRT_S, "CAM01-BLA-S")), SHIRT_S);
        // The barcode is scanned again before the second read, so the second tag is also checked
        // against CAM01-BLA-S.
        scan("CAM01-BLA-S");
        read(() -> result.getText().toString().equals(context.getString(R.string.tag_validation_error, SHIRT_M, "CAM01-BLA-S")), SHIRT_M);

        // startCommand runs the service's start with start id 1, but the upload itself completes
        // later.
        UploadResultsService service = Robolectric.buildService(UploadResultsService.class).create().startCommand(0, 1).get();
        // isStoppedBySelf becomes true once the service calls stopSelf, and the test treats that
        // as the end of the upload.
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        JSONArray results = server.getUploads("set_upload_tag_validation_result_service").get(0).getJSONArray("Results");
        assertEquals(2, results.length());
        JSONObject right = results.getJSONObject(0);
        assertEquals("CAM01-BLA-S", right.getString("Barcode"));
        assertEquals(SHIRT_S, right.getString("Epc"));
        // The TID is not among the values the test feeds in, so only its leading characters are
        // asserted.
        assertTrue(right.getString("Tid").startsWith("E2801160"));
        assertFalse(right.getBoolean("Error"));
        assertEquals(SHIRT_M, results.getJSONObject(1).getString("Epc"));
        assertTrue(results.getJSONObject(1).getBoolean("Error"));
    }
}
