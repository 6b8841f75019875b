package com.lanlerel.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

/**
 * Fired by the alarms that NotificationsService sets: posts the notification, which opens the game
 * with its message.
 */
public class NotificationInstance extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String title = intent.getStringExtra("notification_title");
		String message = intent.getStringExtra("notification_message");

		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		launch.putExtra("notification_message", message);
		// Its own request code, so each notification opens the game with its own message.
		int id = (int)System.currentTimeMillis();
		PendingIntent content = PendingIntent.getActivity(context, id, launch, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification.Builder(context)
			.setSmallIcon(intent.getIntExtra("notification_icon_small", 0))
			.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), intent.getIntExtra("notification_icon_large", 0)))
			.setContentTitle(title)
			.setContentText(message)
			.setContentIntent(content)
			.setAutoCancel(true)
			.getNotification(); // build() needs API 16
		manager.notify(id, notification);
	}
}
