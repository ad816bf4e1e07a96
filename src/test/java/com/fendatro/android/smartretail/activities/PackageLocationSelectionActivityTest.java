/*
 * Tests PackageLocationSelectionActivity, opened from the home grid for a licence with
 * CanLocalizeByLpn set. No server is started and no base URL or user token is stored. The
 * package's EPC is typed into the LPN field, and the test checks the locate percentage and the
 * stored target.
 */
package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.connectReader;
import static com.fendatro.android.smartretail.TestSetup.locate;
import static com.fendatro.android.smartretail.TestSetup.openFromGrid;
import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.EditText;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.zebra.rfid.api3.SimulatedReader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The grid's package locate for a tenant that locates by LPN, given the package EPC itself: no
 * LPN is looked up and the reader follows that tag.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageLocationSelectionActivityTest {
    private static final String PACKAGE = "990000000000000000000005";
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aTypedPackageEpcIsLocated() throws Exception {
        // The licence is stored inside the test, not in a setUp, and it has no BaseUrl.
        storeLicence(context, new JSONObject().put("ClientId", 2).put("EpcHeader", "30").put("PackageEpcHeader", "99")
                .put("CanLocalizeByLpn", true));
        connectReader(context);
        // The tag is in the field before the screen is opened, at an RSSI of -55.
        SimulatedReader.get().addTag(PACKAGE, null, null).setRssi((short) -55);

        PackageLocationSelectionActivity screen = openFromGrid("PACKAGE_LOCATE", PackageLocationSelectionActivity.class,
                R.string.menu_item_home_locate, R.string.menu_item_locate_box);
        ((EditText) screen.findViewById(R.id.edit_lpn)).setText(PACKAGE);
        screen.findViewById(R.id.locate_button).performClick();

        // On a -80 to -30 dBm scale, -55 is 25 dB above -80 out of 50, which gives 50.
        assertEquals(50, locate());
        // The stored target is the typed EPC itself.
        assertEquals(PACKAGE, new UnitOfWork(context).getLocateResultRepository().getAll().get(0).getTargets());
    }
}
