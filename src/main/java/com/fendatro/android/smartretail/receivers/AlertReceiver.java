/*
 * Reacts to a broadcast by checking the backoffice for pickups the device has not yet seen, but
 * only when a store, a user name and the pickup-notification setting are all present; otherwise it
 * asks PickupManager to cancel the pickup checks instead. The latest pickup id arrives
 * asynchronously through a DownloadManager listener. That id is compared with the last one
 * PickupManager holds for the store. A newer id posts a notification that opens PickupActivity
 * above MainActivity.
 */
package com.fendatro.android.smartretail.receivers;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.activities.MainActivity;
import com.fendatro.android.smartretail.activities.PickupActivity;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.managers.DownloadManager;
import com.fendatro.android.smartretail.managers.PickupManager;

public class AlertReceiver extends BroadcastReceiver {

    /* Request code of the notification's pending intent */
    private static final int NOTIFICATION_REQUEST_CODE = 5011;
    /**
     * A fixed id means each new notification replaces the one still shown instead of stacking.
     */
    public static final int NOTIFICATION_ID = 109;
    public static final String NOTIFICATION_CHANNEL_ID = "MyChannelId";

    /**
     * AlertReceiver constructor.
     */
    public AlertReceiver() {
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // All three must hold: for example STORE_ID 0 or an empty user name goes straight to the
        // cancel branch.
        if (Application.STORE_ID > 0
                && !TextUtils.isEmpty(Application.USER_NAME)
                && Application.CONFIG_INFO.RECEIVE_PICKUP_NOTIFICATIONS) {
            // Obtain the last pickup in the backoffice
            DownloadManager downloadManager = new DownloadManager(context);
            // The result comes back through this listener, so the context is captured as a final
            // parameter for use in the callbacks.
            downloadManager.downloadLastPickupIdForStore(new DownloadManager.OnCheckPickupListener() {
                @Override
                public void onSuccess(long idRecord) {
                    // Ids of zero or below are treated as no pickup at all and never notify.
                    if (idRecord > 0) {
                        checkIfNewPickup(idRecord, context);
                    }
                }

                // A failed download posts nothing and leaves the checks scheduled.
                @Override
                public void onFailure() {
                    // Nothing to do
                }
            });
        } else {
            PickupManager pickupManager = new PickupManager(context);
            pickupManager.cancelCheckForNewPickups();
        }
    }

    /**
     * Check if there are new pickups in the backoffice.
     *
     * @param idRecord Last backoffice pickup.
     */
    private void checkIfNewPickup(long idRecord, Context context) {
        PickupManager pickupManager = new PickupManager(context);

        // Strictly newer only: with 40 stored locally, a backoffice id of 42 notifies, while 40
        // does not.
        if(pickupManager.getLastPickupId(Application.STORE_ID) < idRecord) {
            sendNotification(context);
        }
    }

    /**
     * Send a notification to the user.
     */
    private void sendNotification(Context context) {

        // The two intents form a back stack, so pressing back from PickupActivity lands in
        // MainActivity; CLEAR_TASK with NEW_TASK empties any existing task first.
        Intent intentBack = new Intent(context, MainActivity.class);  // First intent
        intentBack.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intentBack.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent contentIntent = new Intent(context, PickupActivity.class);  // Second intent
        // Tells PickupActivity it was opened from this notification with sync requested.
        contentIntent.putExtra("showSync", true);
        // UPDATE_CURRENT refreshes the extras of an existing pending intent with this request
        // code; IMMUTABLE keeps the intents from being altered by whoever fires it.
        PendingIntent pendingIntent = PendingIntent.getActivities(
                context,
                NOTIFICATION_REQUEST_CODE,
                new Intent[]{intentBack, contentIntent},
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context.getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setSmallIcon(R.drawable.ic_package)
                        .setContentTitle(context.getString(R.string.new_pickups_notification_title))
                        .setContentText(context.getString(R.string.new_pickups_notification_text))
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true);

        // Sending the notification
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // The channel must exist before notify on Android 8 and later; recreating it with the same
        // id only refreshes its name and description.
        notificationManager.createNotificationChannel(new NotificationChannelCompat.Builder(NOTIFICATION_CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(context.getString(R.string.new_pickups_notification_channel_name))
                .setDescription(context.getString(R.string.new_pickups_notification_channel_description)).build());
        notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
