/*
 * Tests LocationBySerialNumberActivity against a RetailServer started on a local port. setUp
 * starts the server, stores a licence pointing at its base URL, sets a user token and STORE_ID,
 * downloads the catalogue and connects the reader. The order matters: the catalogue download needs
 * the licence, the token and the store. The test opens the screen from the menu and scans a
 * product. It first checks that an unknown serial is refused with a dialog. It then puts two tags
 * of that product in the field and checks that the typed serial's tag is the only one followed.
 */
package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.connectReader;
import static com.fendatro.android.smartretail.TestSetup.isDialogShown;
import static com.fendatro.android.smartretail.TestSetup.locate;
import static com.fendatro.android.smartretail.TestSetup.openFromMenu;
import static com.fendatro.android.smartretail.TestSetup.scan;
import static com.fendatro.android.smartretail.TestSetup.storeCatalogue;
import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.managers.AccountManager;
import com.fendatro.android.smartretail.stubs.server.RetailServer;
import com.zebra.rfid.api3.SimulatedReader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Locating a garment by its serial number: the product is scanned, the serial typed, and the
 * reader follows the EPC that the server answers for them.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationBySerialNumberActivityTest {
    // The EPCs that the server stand-in holds for product 1 (CAM01-BLA-S), serials 1001 and 1002
    private static final String SERIAL_1001 = "303600B200000040000003E9";
    /**
     * This tag is given the stronger RSSI so that following it by mistake would change the
     * percentage.
     */
    private static final String SERIAL_1002 = "303600B200000040000003EA";
    private final Context context = RuntimeEnvironment.getApplication();
    private RetailServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, so the licence must take its URL from
        // getBaseUrl rather than from a fixed value.
        server = new RetailServer().start(0);
        storeLicence(context, new JSONObject().put("BaseUrl", server.getBaseUrl()).put("ClientId", 2).put("EpcHeader", "30"));
        new AccountManager(context).setUserToken("tok-demo-7f3a");
        // STORE_ID is a static field, so each setUp sets it again.
        Application.STORE_ID = 1;
        storeCatalogue(context, server);
        connectReader(context);
    }

    @After
    public void tearDown() {
        // The server is stopped after each test, so its port is released.
        server.stop();
    }

    @Test
    public void theGarmentWithTheTypedSerialIsLocated() {
        LocationBySerialNumberActivity screen = openFromMenu("LOCATION_BY_SERIAL_NUMBER", R.id.button_location_by_serial_number,
                LocationBySerialNumberActivity.class);
        scan("CAM01-BLA-S");
        Button locateButton = screen.findViewById(R.id.locate_button);
        // The locate button is only enabled once the scanned product has been handled, so it is
        // not clicked before then.
        waitFor(locateButton::isEnabled);

        // A serial that the product does not have
        locateButton.performClick();
        typeSerialNumber("9999");
        // The expected message is formatted with the typed serial, "9999".
        waitFor(() -> isDialogShown(context.getString(R.string.serial_number_not_found, "9999")));
        // typeSerialNumber takes the latest dialog, so this error dialog is closed before the next
        // locate click opens the serial dialog.
        ShadowDialog.getLatestDialog().dismiss();

        SimulatedReader.get().addTag(SERIAL_1001, null, null).setRssi((short) -35);
        // The same product with another serial, closer to the reader: it is not searched
        SimulatedReader.get().addTag(SERIAL_1002, null, null).setRssi((short) -31);
        // Both tags are in the field when the second locate starts.
        locateButton.performClick();
        typeSerialNumber("1001");

        // On a -80 to -30 dBm scale, -35 gives 45 / 50 = 90, while the -31 tag would give 49 / 50
        // = 98. So 90 shows that the reader follows serial 1001.
        assertEquals(90, locate());
        // The stored result targets SERIAL_1001 alone.
        assertEquals(SERIAL_1001, new UnitOfWork(context).getLocateResultRepository().getAll().get(0).getTargets());
    }

    /**
     * Relies on the latest dialog being the serial dialog that the locate click opened. It types
     * into its serial field and presses the positive button to submit.
     */
    private static void typeSerialNumber(String serialNumber) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_serial_number)).setText(serialNumber);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
