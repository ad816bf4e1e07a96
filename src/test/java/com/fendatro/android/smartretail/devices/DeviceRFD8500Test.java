/*
 * Exercises the RFD8500 Bluetooth sled handler against a simulated sled. setUp registers the sled
 * with two tags, fakes a bonded device and an enabled adapter through Robolectric shadows,
 * switches the device_model setting to RFD8500 and rebuilds Application.DEVICE_HANDLER. Each test
 * connects or acts through that handler, then polls with await, which idles the main looper, until
 * listeners or Application statics show the expected state. tearDown stops the Bluetooth manager,
 * removes every simulated sled and clears the Application statics the tests depend on, so the next
 * test starts from nothing.
 */
package com.fendatro.android.smartretail.devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.dialogs.PasswordDialog;
import com.fendatro.android.smartretail.enumerators.TAG_ACCESS_OPERATION;
import com.fendatro.android.smartretail.enumerators.TAG_ACCESS_OPERATION_RESULT;
import com.fendatro.android.smartretail.interfaces.TriggerListener;
import com.zebra.ASCII_SDK.ENUM_MEMORY_BANK;
import com.zebra.ASCII_SDK.SimulatedSled;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceRFD8500Test {
    /**
     * The simulated sled and the faked bonded Bluetooth device are registered under this same name
     * and address.
     */
    private static final String NAME = "RFD8500-SIM";
    private static final String ADDRESS = "00:11:22:33:44:55";
    private static final String EPC_1 = "303402A3C4000000000001F4";
    private static final String EPC_2 = "303402A3C4000000000001F5";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Captured per instance so tearDown can restore the process-wide handler if anything run
     * during a test replaced it.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    private SimulatedSled sled;
    private Device device;

    @Before
    public void setUp() throws InterruptedException {
        // Two tags are in the sled's field from the start; the inventory test expects exactly
        // these two EPCs.
        sled = SimulatedSled.add(NAME, ADDRESS);
        sled.addTag(EPC_1, "E2801170200000000000ABCD", null);
        sled.addTag(EPC_2, "E2801170200000000000ABCE", null);

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter reports one bonded device, named like the sled, and reports itself enabled.
        BluetoothDevice paired = adapter.getRemoteDevice(ADDRESS);
        shadowOf(paired).setName(NAME);
        shadowOf(paired).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(paired));
        shadowOf(adapter).setEnabled(true);

        // The app's start made the default reader, whose discovery runs on AsyncTask's serial
        // executor; once it is done the settings choose the sled instead
        CountDownLatch started = new CountDownLatch(1);
        // The serial executor runs tasks one at a time, so this countdown runs only after the work
        // queued before it. Waiting up to 10 s on the latch therefore means the default reader's
        // discovery has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(started::countDown);
        assertTrue(started.await(10, TimeUnit.SECONDS));
        // commit writes synchronously, so createDeviceHandler on the next line already reads
        // RFD8500.
        context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putString("device_model", "RFD8500").commit();
        Application.createDeviceHandler(context);
        device = Application.DEVICE_HANDLER;
    }

    @After
    public void tearDown() {
        // Null when no test step created it, so the stop is guarded.
        if (Application.BLUETOOTH_MANAGER != null) {
            Application.BLUETOOTH_MANAGER.stop();
        }
        SimulatedSled.removeAll();
        // Runs any main-looper work the stop and the sled removal queued, before the statics below
        // are cleared.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        Application.BLUETOOTH_MANAGER = null;
        Application.HANDLER = null;
        Application.CONNECTED_DEVICE = null;
        Application.AVAILABLE_DEVICES.clear();
        Application.CAPABILITIES.clear();
        Application.REGION = null;
    }

    /** Connects the sled; done once it has reported its model and serial number */
    private void connect() {
        // Connects to the first reader the handler lists, with the single bonded device faked
        // above.
        assertTrue(device.connect(device.getAvailableReaders().get(0)));
        await(() -> Application.CONNECTED_DEVICE != null && Application.CONNECTED_DEVICE.isSet());
    }

    /**
     * Polls up to 250 times, idling the main looper and sleeping 20 ms each round (about 5 s of
     * real time). It then asserts the condition, so a timeout fails the test instead of passing
     * silently.
     */
    private static void await(BooleanSupplier condition) {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt while waiting is turned into a test failure.
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void connectsAndInventoryDeliversTheTagsInTheField() {
        connect();
        assertEquals("RFD8500", Application.CAPABILITIES.get("MODEL_NAME"));
        // The region arrives some time after the connection, so it is awaited rather than asserted
        // at once.
        await(() -> "USA".equals(Application.REGION));

        // Synchronized because the listener may add from another thread while await reads the
        // size.
        List<String> epcs = Collections.synchronizedList(new ArrayList<>());
        device.setEpcListener((epc, rssi) -> epcs.add(epc));
        device.startRfid();
        // Waits for both field tags; the next line checks they are exactly the two expected EPCs.
        await(() -> epcs.size() == 2);
        assertTrue(epcs.contains(EPC_1) && epcs.contains(EPC_2));
        device.stopRfid();
    }

    @Test
    public void openingAPairedDeviceThatIsNoKnownScannerFails() {
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        shadowOf(other).setName("HEADSET");
        shadowOf(other).setBondState(BluetoothDevice.BOND_BONDED);

        // A bonded device whose name is not a scanner the handler knows; connect must return false
        // for it.
        assertFalse(device.connect(new ConnectableDevice(other, "HEADSET", "00:11:22:33:44:66", null, null, false)));
    }

    @Test
    public void writeChangesTheTargetTagAndLocksIt() {
        connect();
        // Added after connecting, as a third tag in the field, and kept so its EPC and lock state
        // can be checked.
        SimulatedSled.Tag target = sled.addTag("303402A3C4000000000001F8", "E2801170200000000000ABD1", null);
        List<String> results = Collections.synchronizedList(new ArrayList<>());
        // DeviceRFD8500 passes access results on only while an EPC listener is set
        device.setEpcListener((epc, rssi) -> { });
        device.setAccessTagListener((epc, tid, operation, result) -> results.add(epc + " " + operation + " " + result));

        // The expected outcome follows: two access results, the write and then the lock. The tag's
        // EPC changes to the new value and its EPC bank is locked.
        device.write("303402A3C4000000000001F8", null, "303402A3C4000000000009FF", true, false);

        await(() -> results.size() == 2);
        assertEquals("303402A3C4000000000001F8 " + TAG_ACCESS_OPERATION.WRITE + " " + TAG_ACCESS_OPERATION_RESULT.OK, results.get(0));
        // Only the operation field of the second result is checked, split out of the space-joined
        // string.
        assertEquals(TAG_ACCESS_OPERATION.LOCK.toString(), results.get(1).split(" ")[1]);
        assertEquals("303402A3C4000000000009FF", target.getEpc());
        assertTrue(target.isLocked(ENUM_MEMORY_BANK.EPC));
    }

    @Test
    public void triggerPressAndReleaseReachTheTriggerListener() {
        connect();
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        device.setTriggerListener(new TriggerListener() {
            @Override
            public void onTriggerPressed() {
                events.add("pressed");
            }

            @Override
            public void onTriggerReleased() {
                events.add("released");
            }
        });

        // Press and release in this order must reach the listener in the same order.
        sled.pressTrigger();
        sled.releaseTrigger();

        await(() -> events.size() == 2);
        // List.toString renders the two events as "[pressed, released]".
        assertEquals("[pressed, released]", events.toString());
    }

    @Test
    public void aPasswordMismatchAsksForThePasswordAndKeepsTheOneThatConnects() {
        // The sled demands a password the app has not stored for this address, which makes the
        // handler ask through onPasswordDialog.
        sled.password = "secret";
        List<PasswordDialog.PasswordObtainedListener> prompts = new ArrayList<>();
        // Only onPasswordDialog matters here; it collects each listener the handler hands over so
        // the test can answer the prompt.
        device.setMessagingListener(new Device.MessagingListener() {
            @Override
            public void onNotification(int notification) {
            }

            @Override
            public void onMessage(int message) {
            }

            @Override
            public void onDialog(int dialog) {
            }

            @Override
            public void onPasswordDialog(PasswordDialog.PasswordObtainedListener listener) {
                prompts.add(listener);
            }

            @Override
            public void onDialogDismiss() {
            }

            @Override
            public void onConfigurationUpdate() {
            }
        });
        assertTrue(device.connect(device.getAvailableReaders().get(0)));

        await(() -> prompts.size() == 1);
        // Answers the single prompt with the correct password; the connection then completes.
        prompts.get(0).onFinished("secret");

        await(() -> Application.CONNECTED_DEVICE.isSet());
        // The accepted password is kept in the ReadersPasswords preferences, keyed by the reader's
        // address.
        assertEquals("secret", context.getSharedPreferences("ReadersPasswords", Context.MODE_PRIVATE).getString(ADDRESS, null));
    }
}
