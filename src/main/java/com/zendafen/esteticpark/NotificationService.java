/*
 * Posts a high-priority reminder notification that opens MainActivity when tapped, running on the
 * IntentService worker thread for each intent it receives. On API 26 and later it first ensures a
 * notification channel exists, then posts the notification and promotes the service to the
 * foreground, as AlarmReceiver's startForegroundService call requires. On older versions it posts
 * a notification without a channel. Either way it then prints a timestamped log line.
 */
package com.zendafen.esteticpark;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class NotificationService extends IntentService {

    public Notification notification;
    public PendingIntent contentIntent;
    public NotificationManager notificationManager;

    /**
     * Static initializer, so it copies MainActivity.reminderState once when the class loads; later
     * changes to reminderState do not update this id.
     */
    public static int notificationId = MainActivity.reminderState;

    @TargetApi(26)
    @Override
    public void onHandleIntent(Intent intent) {
        // The app name resource serves as both the channel id and its user-visible name.
        String CHANNEL_ID = getApplicationContext().getString(R.string.app_name);// The id of the channel, also used as its name.

        Context context = getApplicationContext();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(this, MainActivity.class);

        this.getResources();
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

        // Notification channel ID is ignored for Android 7.1.1
        // (API level 25) and lower.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)//API26
        {
            // This local shadows the notificationManager field for the rest of the API 26 branch.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            if ( notificationManager == null )
            {
                notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            }
            // The channel is created only when missing; after that Android keeps the user-facing
            // settings of the existing channel, so edits to importance or vibration here do not
            // reach installs that already have it.
            if ( notificationManager.getNotificationChannel( CHANNEL_ID ) == null )
            {
                int importance = NotificationManager.IMPORTANCE_HIGH;

                NotificationChannel notificationChannel = new NotificationChannel( CHANNEL_ID , CHANNEL_ID, importance);
                notificationChannel.enableVibration(true);
                // Android reads the array as alternating off and on durations in milliseconds:
                // wait 100, vibrate 200, pause 300, vibrate 400, and so on.
                notificationChannel.setVibrationPattern(new long[]{100,200,300,400,500,400,300,200,400});

                notificationManager.createNotificationChannel( notificationChannel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);

            // Tapping reuses an existing MainActivity at the top of its task instead of stacking a
            // new instance on top of it.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );

            // FLAG_UPDATE_CURRENT refreshes extras on a matching pending intent; FLAG_IMMUTABLE is
            // required for pending intents when targeting API 31 or later.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            builder.setContentTitle (getString(R.string.app_name));
            builder.setCategory("service");
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentText("Recuerde avisar de su llegada");
            builder.setDefaults(Notification.DEFAULT_ALL); // DEFAULT_LIGHTS sets FLAG_SHOW_LIGHTS

            builder.setAutoCancel(true);

            builder.setSound(soundUri);
            builder.setContentIntent(pendingIntent);
            builder.setVibrate(new long[]{100,200,300,400,500,400,300,200,400});

            Notification notification = builder.build();

            // The notification is posted under id 0, then startForeground attaches it under
            // notificationId to satisfy the foreground-service start.
            notificationManager.notify( 0 , notification );
            startForeground ( notificationId, notification );
        }
        else
        {
            contentIntent = PendingIntent.getActivity(context, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Channels do not exist before API 26, so a null channel id is accepted on this path.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this,(String) null);
            builder.setContentIntent(contentIntent);

            builder.setSmallIcon(R.mipmap.ic_launcher);

            builder.setSound(soundUri);

            builder.setAutoCancel(true);
            builder.setContentTitle (getString(R.string.app_name));
            builder.setCategory("service");
            builder.setContentText("Recuerde avisar de su llegada");
            notification = builder.build();

            // Unlike the API 26+ branch, this path posts under notificationId.
            notificationManager.notify(notificationId, notification);

        }

        Calendar c = Calendar.getInstance();
        // The pattern yields year-month-day followed by 24-hour time with seconds.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate = df.format(c.getTime());
        System.out.println("Noti " + formattedDate + "-" + "Recuerde avisar de su llegada");

    }
    /**
     * The system instantiates the service through this no-argument constructor; the string names
     * the IntentService worker thread.
     */
    public NotificationService() {
        super("SERVICE");
    }
}
