package com.fendatro.android.smartretail;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.BarcodeInfo;
import com.fendatro.android.smartretail.core.EpcInfo;
import com.fendatro.android.smartretail.managers.LicenseManager;
import com.zebra.rfid.api3.SimulatedReader;

import org.json.JSONObject;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The set-up the tests share: a stored licence, the integrated reader connected to an empty
 * simulated field, and running the main looper until something happens.
 */
public final class TestSetup {

    private TestSetup() {
    }

    /**
     * Stores the licence settings and loads them as the application does on start, with the EPC
     * and barcode decoders built from them.
     */
    public static void storeLicence(Context context, JSONObject settings) {
        new LicenseManager(context).setSettings(settings);
        new LicenseManager(context).load();
        Application.EPC_INFO = new EpcInfo(context);
        Application.BARCODE_INFO = new BarcodeInfo(context);
    }

    /** Connects the integrated reader to a new simulated field, no inventory running. */
    public static void connectReader(Context context) {
        SimulatedReader.reset();
        Application.AVAILABLE_DEVICES.clear();
        Application.CONNECTED_DEVICE = null;
        Application.IS_RFID_STARTED = false;
        Application.createDeviceHandler(context);
        assertTrue(Application.DEVICE_HANDLER.connect(Application.DEVICE_HANDLER.getAvailableReaders().get(0)));
    }

    /** Runs the main looper for 100 ms of its time. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Runs the main looper, 100 ms of its time a step, while servers and readers answer on their
     * own threads, until the condition holds (20 s at most).
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
