/*
 * Builds a notification that opens BaseActivity when tapped, with the caller's icon, title and
 * text. The tap PendingIntent is created on the first call and reused by later calls on the same
 * instance. On API 26 and above a low-importance channel is registered before building, and older
 * releases set minimum priority instead.
 */
package synoria.android.service.utilities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import synoria.android.R;
import synoria.android.base.BaseActivity;

public class Notification {

    /**
     * Null until the first setNotification call, then kept for every later call on this instance.
     */
    private PendingIntent notificationPendingIntent;

    public android.app.Notification setNotification(Context context, final String description, final String message, final int icon) {
        android.app.Notification notification = null;

        if (notificationPendingIntent == null) {
            // Creates an explicit intent for an Activity in your app
            Intent intent = new Intent(context, BaseActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing BaseActivity to the front and hands it
            // the intent, instead of stacking a new copy on the task.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            notificationPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE);
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android 8.0 (API 26), and the builder's channel id
        // must match the id of the channel registered below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;

            NotificationChannel notificationChannel = new NotificationChannel("pandroid.agent.service.channel", "Pandroid Agent", importance);
            notificationChannel.setDescription("Send data to server");

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "pandroid.agent.service.channel");
            if (notificationManager != null) {
                // Registering a channel id that already exists only updates its name and
                // description, so doing this on every build does not create duplicate channels.
                notificationManager.createNotificationChannel(notificationChannel);
            }

            builder.setSmallIcon(icon)
                    .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                    .setContentTitle(description)
                    .setContentText(message);

            builder.setContentIntent(notificationPendingIntent);
            notification = builder.build();
        } else {
            // Below API 26 the channel id is ignored, so priority MIN sets how prominent the
            // notification is.
            notification = new NotificationCompat.Builder(context, "channel").setSmallIcon(icon).setContentTitle(description)
                    .setContentText(message)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setContentIntent(notificationPendingIntent).build();
        }
        return notification;
    }
}
