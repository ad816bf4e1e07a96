/*
 * Checks the new-pickup alarm end to end. Before each test, a local RetailServer is started with
 * port 0, license settings pointing at its base URL are saved and loaded, and the store is set to
 * 1. Setup then logs in through DownloadManager, pumping the main looper until the login callback
 * fires. The receiver tests call onReceive directly and wait on the shadowed NotificationManager.
 * The scheduling test only inspects the shadowed AlarmManager.
 */
package com.fendatro.android.smartretail.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.Pickup;
import com.fendatro.android.smartretail.managers.DownloadManager;
import com.fendatro.android.smartretail.managers.LicenseManager;
import com.fendatro.android.smartretail.managers.PickupManager;
import com.fendatro.android.smartretail.stubs.server.RetailServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The new-pickup alarm against the retail server stand-in, whose last pickup of store 1 is pickup 2.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private RetailServer server;

    @Before
    public void setUp() throws Exception {
        // The base URL saved next is read back from the running server rather than built from a
        // fixed port.
        server = new RetailServer().start(0);
        // The settings must be saved and then loaded before any manager runs, so that the login
        // and the receiver's request go to this server's URL.
        new LicenseManager(context).setSettings(new JSONObject().put("ClientId", 2).put("EpcHeader", "3034")
                .put("PackageEpcHeader", "99").put("BaseUrl", server.getBaseUrl()));
        new LicenseManager(context).load();
        // STORE_ID is static and outlives a single test, so every setUp sets it again.
        Application.STORE_ID = 1;

        // A one-element array lets the anonymous listener set the flag, since a captured local
        // must be effectively final.
        boolean[] loggedIn = {false};
        new DownloadManager(context).getUserToken("demo", "demo123", new DownloadManager.OnSyncListener() {
            @Override
            public void onSyncOk() {
                loggedIn[0] = true;
            }

            // Errors are ignored, so a failed login leaves the flag false and the assertion below
            // fails after the full 10000 ms wait.
            @Override
            public void onSyncError(String message) {
            }
        });
        // The wait ends as soon as the callback sets the flag, or after 10000 ms.
        runMainLooperFor(10000, () -> loggedIn[0]);
        assertTrue(loggedIn[0]);
    }

    @After
    public void tearDown() {
        // Stopping the server lets the next setUp start a fresh one.
        server.stop();
    }

    // Volley answers on its own threads and posts to the main looper: run it meanwhile
    private static void runMainLooperFor(long millis, BooleanSupplier done) throws InterruptedException {
        // The deadline uses wall-clock time because the Volley threads run in real time while the
        // looper clock is simulated.
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Advances the main looper's clock by 100 ms and runs the tasks then due, which
            // delivers responses Volley has posted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The short real sleep lets the network threads progress between pumps; the loop
            // returns at the deadline without failing, so callers assert for themselves.
            Thread.sleep(10);
        }
    }

    /**
     * Invokes the receiver as the alarm broadcast would, then returns the notification posted
     * under NOTIFICATION_ID, or null if none was posted within waitMillis.
     */
    private Notification receiveAlarm(long waitMillis) throws InterruptedException {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        new AlertReceiver().onReceive(context, new Intent(context, AlertReceiver.class));
        // Stops early once any notification is posted; otherwise the whole wait elapses.
        runMainLooperFor(waitMillis, () -> shadowOf(notificationManager).size() > 0);
        return shadowOf(notificationManager).getNotification(AlertReceiver.NOTIFICATION_ID);
    }

    @Test
    public void notifiesANewPickupOnTheChannelItCreates() throws Exception {
        Notification notification = receiveAlarm(10000);
        // The notification names the receiver's channel and the channel exists on the manager, so
        // the receiver must create it before posting.
        assertEquals(AlertReceiver.NOTIFICATION_CHANNEL_ID, notification.getChannelId());
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notificationManager.getNotificationChannel(AlertReceiver.NOTIFICATION_CHANNEL_ID));
    }

    @Test
    public void doesNotNotifyWhenTheLastPickupIsAlreadyHere() throws Exception {
        // With pickup 2 already stored locally, the server's latest pickup is nothing new.
        new UnitOfWork(context).getPickupRepository().save(new Pickup(new JSONObject(
                "{\"Id\":2,\"OrderNote\":\"PED-1002\",\"CustomerId\":1,\"StoreId\":1,\"StateId\":1}")));

        // no answer to wait for: give the request the time that a notification takes
        // (PickupActivityTest opens the pickups from one)
        assertNull(receiveAlarm(2000));
    }

    @Test
    public void theScheduledAlarmRepeatsAndReachesTheReceiver() {
        // No server call is involved; only the alarm registered on the shadowed AlarmManager is
        // checked.
        new PickupManager(context).scheduleCheckForNewPickups();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // A single alarm is registered, and it repeats every fifteen minutes.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarm.getIntervalMs());
        // Its pending intent targets AlertReceiver by component and is a broadcast, so the alarm
        // reaches onReceive.
        assertEquals(AlertReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(alarm.operation).isBroadcastIntent());
    }
}
