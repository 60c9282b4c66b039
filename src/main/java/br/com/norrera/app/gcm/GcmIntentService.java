package br.com.norrera.app.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import br.com.norrera.app.R;
import br.com.norrera.app.activities.MainActivity;
import br.com.norrera.app.helpers.EventsHelper;
import br.com.norrera.app.models.PushNotification;

import java.util.Random;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {

    NotificationCompat.Builder builder;

    private NotificationManager mNotificationManager;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GcmBroadcastReceiver.logExtras(intent, getClass());
        PushNotification notification = PushNotification.notificationByIntent(intent);
        if(notification != null) {
            showNotification(this, notification);
            // The drawer's badge counts the pushes received since the list was last opened.
            MainActivity.newNotificationsCount++;
            EventsHelper.post(new EventsHelper.NotificationsCountChanged());
        }
        // Must run on every path to release the wake lock taken by the receiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Also callable outside the service. The notification's details must be non-null, since their
     * message is shown.
     */
    public static void showNotification(Context ctx, PushNotification notification) {
        NotificationManager mNotificationManager =(NotificationManager)
                ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = notification.getAction(ctx);
        // Falls back to MainActivity when the notification has no action of its own.
        if(intent == null) {
            intent = new Intent(ctx, MainActivity.class);
        }
        // A random request code keeps each PendingIntent distinct. With flags 0, a matching
        // earlier PendingIntent would otherwise be reused with its old extras.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, new Random().nextInt(),
                intent, 0);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(ctx)
                        .setSmallIcon(R.drawable.ic_launcher_dbuy)
                        .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_launcher_dbuy))
                        .setContentTitle(ctx.getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(notification.details.message))
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentText(notification.details.message)
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true);
        // The same id replaces an earlier notification. The cast keeps only the low 32 bits, e.g.
        // 4294967301 (2^32 + 5) becomes 5.
        mNotificationManager.notify((int)notification.ditoNotificationId, mBuilder.build());
    }
}
