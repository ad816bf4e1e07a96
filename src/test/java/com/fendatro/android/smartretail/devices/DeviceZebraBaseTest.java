/*
 * Tests the integrated reader handler that Application.createDeviceHandler sets up, connected
 * through TestSetup.connectReader to SimulatedReader. setUp turns TID reading off, marks a screen
 * as resumed and stores an EPC header of 30 in the license settings. It then rebuilds EPC_INFO
 * from those settings before connecting. Tests drive Application.DEVICE_HANDLER and check the
 * simulated reader, the Application statics and a results list that every listener writes to.
 * Inventory results are checked right after startRfid, while write results arrive later on the
 * main thread and are waited for with awaitResult.
 */
package com.fendatro.android.smartretail.devices;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.EpcInfo;
import com.fendatro.android.smartretail.enumerators.RFID_SESSION;
import com.fendatro.android.smartretail.enumerators.TAG_ACCESS_OPERATION;
import com.fendatro.android.smartretail.enumerators.TAG_ACCESS_OPERATION_RESULT;
import com.fendatro.android.smartretail.interfaces.TriggerListener;
import com.fendatro.android.smartretail.managers.LicenseManager;
import com.zebra.rfid.api3.LOCK_DATA_FIELD;
import com.zebra.rfid.api3.SimulatedReader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.fendatro.android.smartretail.TestSetup.connectReader;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The integrated Zebra reader as the app sets it up (Application.createDeviceHandler), against the
 * simulated reader.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceZebraBaseTest {
    /**
     * Starts with 30, the configured header, so it passes the header filter.
     */
    private static final String EPC = "3034257BF7194E4000001A85";
    /**
     * Starts with E2, not 30, so the header filter drops it.
     */
    private static final String OTHER_HEADER_EPC = "E20034120000000000000001";
    /**
     * Differs from EPC only in the last digit; it is the value writes put on the tag.
     */
    private static final String NEW_EPC = "3034257BF7194E4000001A86";

    private final Context context = RuntimeEnvironment.getApplication();
    private SimulatedReader reader;
    /**
     * JUnit creates a new test instance for each test, so this list starts empty every time. It is
     * synchronized because write results are added from callbacks while awaitResult polls it.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        // READ_TID is static and the TID test sets it to true, so it is reset before each test.
        Application.READ_TID = false;
        // Trigger events reach the listener only while a screen is resumed, as the trigger test
        // shows after activityPaused.
        Application.activityResumed();
        // Header settings must be stored before EpcInfo is built, and both before connecting.
        new LicenseManager(context).setSettings(new JSONObject().put("EpcHeader", "30"));
        Application.EPC_INFO = new EpcInfo(context);

        connectReader(context);
        reader = SimulatedReader.get();
    }

    @Test
    public void connectsTheIntegratedReader() {
        // The model is MC333R, and the same name is stored as the connected port.
        assertEquals(Device.MODEL.MC333R, Application.DEVICE_HANDLER.getModel());
        assertTrue(Application.DEVICE_HANDLER.isDeviceInValidState());
        assertEquals("MC333R", Application.CONNECTED_PORT);
        assertEquals("USA", reader.getRegion());
        assertTrue(Application.SUPPORTED_REGIONS.contains("CHL"));

        Application.DEVICE_HANDLER.disconnect();

        // After disconnect, both the handler and the simulated reader report no connection.
        assertFalse(Application.DEVICE_HANDLER.isDeviceInValidState());
        assertFalse(reader.isConnected());
    }

    @Test
    public void inventoryReportsTheFieldTagsThatPassTheHeaderFilter() {
        reader.addTag(EPC, "E2801160600002084F4B7A10", null);
        reader.addTag(OTHER_HEADER_EPC, "E2801160600002084F4B7A11", null);
        Application.DEVICE_HANDLER.setEpcListener((epc, rssi) -> results.add(epc));

        // Session, header filter and RFID mode are set before the inventory starts.
        Application.DEVICE_HANDLER.setSession(RFID_SESSION.SESSION_S1);
        Application.DEVICE_HANDLER.applyHeaderFilter();
        Application.DEVICE_HANDLER.useRfid();
        Application.DEVICE_HANDLER.startRfid();

        assertTrue(Application.IS_RFID_STARTED);
        // Only the header-30 tag is reported; the E2 tag is filtered out.
        assertEquals(Collections.singletonList(EPC), results);

        Application.DEVICE_HANDLER.stopRfid();
        Application.DEVICE_HANDLER.removeFilters();
        Application.DEVICE_HANDLER.startRfid();

        // With the filters removed, the second run adds both tags after the first run's single
        // EPC, giving EPC, EPC, OTHER_HEADER_EPC.
        assertEquals(Arrays.asList(EPC, EPC, OTHER_HEADER_EPC), results);
    }

    @Test
    public void setPowerAndSessionReachTheReader() {
        Application.DEVICE_HANDLER.setPower(Application.CONFIG_INFO.POWER_CONFIG.getPowerForWriting());
        Application.DEVICE_HANDLER.setSession(RFID_SESSION.SESSION_S0);

        // The configured writing power reaches the reader as index 80 and is mirrored into
        // ANTENNA_POWER_LEVEL as the string "80".
        assertEquals(80, reader.getPowerIndex());
        assertEquals("80", Application.ANTENNA_POWER_LEVEL);
        assertEquals(com.zebra.rfid.api3.SESSION.SESSION_S0, reader.getSession());
    }

    @Test
    public void triggerPressAndReleaseReachTheListenerWhileAScreenIsVisible() {
        Application.DEVICE_HANDLER.setTriggerListener(new TriggerListener() {
            @Override
            public void onTriggerPressed() {
                results.add("pressed");
            }

            @Override
            public void onTriggerReleased() {
                results.add("released");
            }
        });

        reader.pressTrigger();
        reader.releaseTrigger();
        Application.activityPaused();
        // This press comes after activityPaused and is not delivered, so only the first press and
        // release are recorded.
        reader.pressTrigger();

        assertEquals(Arrays.asList("pressed", "released"), results);
    }

    @Test
    public void writeChangesTheTagAndLocksIt() {
        SimulatedReader.Tag tag = reader.addTag(EPC, "E2801160600002084F4B7A10", null);
        Application.DEVICE_HANDLER.setAccessTagListener((epc, tid, operation, result) -> results.add(epc + " " + operation + " " + result));

        Application.DEVICE_HANDLER.write(EPC, null, NEW_EPC, true, true);
        awaitResult();

        // The write result carries the new EPC, not the one the write looked for.
        assertEquals(NEW_EPC + " " + TAG_ACCESS_OPERATION.WRITE + " " + TAG_ACCESS_OPERATION_RESULT.OK, results.get(0));
        assertEquals(NEW_EPC, tag.getEpc());
        // With these write arguments the tag's EPC memory ends up permalocked.
        assertTrue(tag.isPermalocked(LOCK_DATA_FIELD.LOCK_EPC_MEMORY));
    }

    @Test
    public void writeWithNoTagInTheFieldReportsAFailure() {
        Application.DEVICE_HANDLER.setAccessTagListener((epc, tid, operation, result) -> results.add(epc + " " + operation + " " + result));

        Application.DEVICE_HANDLER.write(EPC, null, NEW_EPC, true, true);
        awaitResult();

        // With no tag in the field, a result still arrives, again carrying the new EPC, with the
        // UNDEFINED outcome.
        assertEquals(NEW_EPC + " " + TAG_ACCESS_OPERATION.WRITE + " " + TAG_ACCESS_OPERATION_RESULT.UNDEFINED, results.get(0));
    }

    @Test
    public void tidReadingReportsEachTagsTidToTheAccessListener() {
        reader.addTag(EPC, "E2801160600002084F4B7A10", null);
        Application.DEVICE_HANDLER.setAccessTagListener((epc, tid, operation, result) -> results.add(epc + " " + tid + " " + operation));

        // Set only after setUp so this inventory also reads the TID. Each tag is then reported to
        // the access listener with its TID and the READ_TID operation.
        Application.READ_TID = true;
        Application.DEVICE_HANDLER.startRfid();

        assertEquals(Collections.singletonList(EPC + " E2801160600002084F4B7A10 " + TAG_ACCESS_OPERATION.READ_TID), results);
    }

    @Test
    public void updateBatteryStoresTheReadersBatteryState() {
        // The simulated battery is at 15 and not charging.
        reader.setBattery(15, false);

        Application.DEVICE_HANDLER.updateBattery();

        assertEquals(15, Application.BATTERY_LEVEL);
        assertFalse(Application.BATTERY_CHARGING);
        // At this level the handler stores the low-battery cause text.
        assertEquals("Battery level low", Application.BATTERY_CAUSE);
    }

    @Test
    public void dataWedgeBroadcastReachesTheBarcodeListener() {
        Application.DEVICE_HANDLER.setBarcodeListener((barcode, type) -> results.add(barcode));

        // A DataWedge-style broadcast with the app's action, the default category and the barcode
        // in the data_string extra. The idle on the next line delivers it on the main looper.
        context.sendBroadcast(new Intent("com.fendatro.DWBARCODE")
                .addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra("com.symbol.datawedge.data_string", "8412345678905"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList("8412345678905"), results);
    }

    /** The write runs in the background and reports on the main thread */
    private void awaitResult() {
        // Waits up to 5 s for the first result, then returns either way. On a timeout, the
        // results.get(0) that follows fails the test.
        long deadline = System.currentTimeMillis() + 5000;
        while (results.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling until the deadline.
                Thread.currentThread().interrupt();
            }
        }
    }
}
