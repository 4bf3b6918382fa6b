package app.park;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.zendafen.esteticpark.MainActivity;
import com.zendafen.esteticpark.R;

/**
 * Posts a high-importance notification with the alarm sound; tapping it opens MainActivity.
 */
public class NotificationPoster implements Runnable {
    public final MainActivity activity;
    public final String title;
    public final String message;
    /**
     * Posting again with the same id replaces the earlier notification instead of adding a second
     * one.
     */
    public final int notificationId;

    /**
     * @param activity       Owning activity (for system services and context).
     * @param title          Notification title.
     * @param message        Notification content text.
     * @param notificationId Unique id used to post/update the notification.
     */
	public NotificationPoster(MainActivity activity, String title, String message, int notificationId) {
		this.activity = activity;
		this.title = title;
		this.message = message;
		this.notificationId = notificationId;
	}



	@Override
	public void run() {
		//Obtengo el sonido de alarma por defecto del sistema:
		Uri sonido = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

		//Declaro un identificador para el canal
		String idCanal = "MiCanal01";
		Context context = activity.getApplicationContext();

		//Declaro un intent para que ejecute mi actividad principal al
		//hacer click en la notificación
		Intent i = new Intent(context, MainActivity.class);
		i.addFlags(Intent.FLAG_FROM_BACKGROUND);
		// Request code 1 and an intent without extras mean every poster shares one PendingIntent.
		// FLAG_IMMUTABLE is required when targeting Android 12 and above.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, i, PendingIntent.FLAG_IMMUTABLE);

		NotificationChannel mChannel = null;

		//Obtengo una referencia al administrador de notificaciones
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

		//Comprobamos si la versión de Android es mayor o igual a Android Oreo
		//para usar canales
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			// Channels exist only from Oreo on. Creating an id that already exists keeps the
			// settings it was first created with, so edits here do not reach installed apps.
			mChannel = new NotificationChannel(idCanal, "Mensajes",
					NotificationManager.IMPORTANCE_HIGH);

			mChannel.setDescription("Canal de mensajes");
			mChannel.enableLights(true);
			mChannel.setLightColor(Color.BLUE);
			mChannel.enableVibration(true);
			mChannel.setVibrationPattern(
					new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
			nm.createNotificationChannel(mChannel);

		}

		NotificationCompat.Builder nb = new NotificationCompat.Builder(context, idCanal);
			nb.setSmallIcon(R.mipmap.ic_launcher);
			nb.setContentTitle(title);
			nb.setContentText(message);
			nb.setDefaults(Notification.DEFAULT_ALL); //tipo de aviso; DEFAULT_LIGHTS sets FLAG_SHOW_LIGHTS
			nb.setAutoCancel(true);
			nb.setContentIntent(pendingIntent); //intent pendiente al chasquear
		    nb.setSound(sonido); //ponemos el sonido de notificación


		// The vibration pattern is also set on the notification itself, because below Oreo there
		// is no channel to take it from.
		nb.setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});


			 NotificationCompat.BigTextStyle estiloBigtext = new NotificationCompat.BigTextStyle();
			estiloBigtext.bigText(message);
			nb.setStyle(estiloBigtext); //Le indicamos al Builder que use el estilo big text

			nb.setChannelId(idCanal); //ponerle id al canal


			//lanzamos la notificación indicando el id y
			//un objeto Notification que se genera al
			//llamar al método de construcción
			nm.notify(notificationId, nb.build());
		}

}
