/*
 * Checks under Robolectric that RfidService's start action starts the simulated reader's inventory
 * and that its stop action stops it. The test first resets the simulator and the static device
 * fields of the app's core Application. It then connects an MC333R device to the first available
 * reader and publishes it as DEVICE_HANDLER. Each action is handled by running the service on the
 * intent that the action queued.
 */
package com.fendatro.android.smartretail.services;

import android.app.Application;
import android.content.Intent;

import com.fendatro.android.smartretail.devices.Device;
import com.fendatro.android.smartretail.devices.DeviceFactory;
import com.zebra.rfid.api3.SimulatedReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RfidServiceTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void startAndStopActionsRunTheReadersInventory() {
        // Begins from a fresh simulated reader with no available or connected device, so the
        // outcome does not depend on state left by an earlier test.
        SimulatedReader.reset();
        com.fendatro.android.smartretail.core.Application.AVAILABLE_DEVICES.clear();
        com.fendatro.android.smartretail.core.Application.CONNECTED_DEVICE = null;
        Device device = DeviceFactory.create(context, Device.MODEL.MC333R);
        com.fendatro.android.smartretail.core.Application.DEVICE_HANDLER = device;
        assertTrue(device.connect(device.getAvailableReaders().get(0)));

        RfidService.startAction(context);
        // Robolectric only records a started service and does not run it, so each queued intent
        // has to be handled here before its effect can be checked.
        handleNextStartedService();
        assertTrue(SimulatedReader.get().isInventoryRunning());

        RfidService.stopAction(context);
        handleNextStartedService();
        assertFalse(SimulatedReader.get().isInventoryRunning());
    }

    /**
     * Takes the next intent recorded by startService, creates a new RfidService for it and calls
     * onHandleIntent directly on the test thread. Robolectric returns null when nothing was
     * queued.
     */
    private void handleNextStartedService() {
        Intent intent = shadowOf(context).getNextStartedService();
        Robolectric.buildService(RfidService.class, intent).create().get().onHandleIntent(intent);
    }
}
