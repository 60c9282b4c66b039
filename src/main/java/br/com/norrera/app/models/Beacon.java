/*
 * Reports a sighted beacon to the server and notifies the user about the matching place. sendEvent
 * wraps the beacon id and proximity in a Beacon, whose id field Gson names beacon, and hands the
 * Place reply to the caller's callback. showNotification builds a notification whose tap opens
 * that place's screen, or MainActivity when no screen can be built.
 */
package br.com.norrera.app.models;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import br.com.norrera.app.R;
import br.com.norrera.app.activities.MainActivity;
import br.com.norrera.app.api.ApiClient;

import com.google.gson.annotations.SerializedName;

import java.util.Random;

import retrofit.Callback;

public class Beacon {
	@SerializedName("beacon")
	String uuid;
	int proximity;

	public Beacon(String uuid, int proximity) {
		this.uuid = uuid;
		this.proximity = proximity;
	}

	public static void sendEvent(Context context, String beaconId, int proximity, Callback<Place> callback) {
		ApiClient.getDBuyServices().getPlaceByBeacon(new Beacon(beaconId, proximity), callback);
	}

	public static void showNotification(Context context, Place place) {
		String message = "Aproveite as ofertas de " + place.name;

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// An offer id of 0 makes getAction build a place intent, or return null when the place's
		// remote id is not positive.
		Intent resultIntent = Notification.getAction(context, 0, place.remoteId, false);
		if (resultIntent == null) {
			resultIntent = new Intent(context, MainActivity.class);
		}
		// A random request code keeps this PendingIntent apart from earlier ones, so an existing
		// one with other extras is not reused.
		PendingIntent pIntent = PendingIntent.getActivity(context, new Random().nextInt(), resultIntent, 0);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher_dbuy)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_dbuy))
				.setContentTitle(context.getString(R.string.app_name))
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
				.setContentText(message)
				.setContentIntent(pIntent)
				.setAutoCancel(true);
		// A random notification id posts a new notification each time instead of replacing the
		// last one.
		mNotificationManager.notify(new Random().nextInt(), mBuilder.build());
	}
}
