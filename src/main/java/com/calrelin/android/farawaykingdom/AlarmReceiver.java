/*
 * Builds and posts one notification from the extras of the broadcast it receives: title, message,
 * badge number and notification id, each read with its own key.
 */
package com.calrelin.android.farawaykingdom;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Shows the notification scheduled by FKBaseActivity.sendNotification. Tapping it opens the game.
 */
public class AlarmReceiver extends BroadcastReceiver {
	private static final String CHANNEL_ID = "fk_alarm";

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Android O and later need a registered channel for the builder; creating the same channel
		// id again on each alarm does not add a second channel.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}

		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE);

		builder.setSmallIcon(android.R.drawable.ic_dialog_info)
			.setContentTitle(intent.getStringExtra("alarm_title"))
			.setContentText(intent.getStringExtra("alarm_message"))
			.setNumber(intent.getIntExtra("badgeCount", 0))
			.setContentIntent(pIntent)
			.setAutoCancel(true);
		// The id defaults to 101 when the extra is missing, and posting again with the same id
		// replaces the notification already shown.
		nm.notify(intent.getIntExtra("notiID", 101), builder.build());
	}
}
