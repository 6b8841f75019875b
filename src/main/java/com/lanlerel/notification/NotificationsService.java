package com.lanlerel.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.lanlerel.ZenPinball.MainActivity;
import com.lanlerel.px.PXService;

public class NotificationsService {
	private static final String TAG = "Notifications";
	MainActivity mActivity;
	AlarmManager m_AlarmManager;
	int m_ResourceIdLarge;
	int m_ResourceIdSmall;
	
	public NotificationsService(MainActivity activity, int notificationResourceIdLarge, int notificationResourceIdSmall) {
		mActivity = activity;
		m_ResourceIdLarge = notificationResourceIdLarge;
		m_ResourceIdSmall = notificationResourceIdSmall;
	}
	
	/**
	 * Schedules nothing when the push service is absent or disabled. onCreate must have run first,
	 * because m_AlarmManager is only assigned there.
	 */
	public void setNotification(String notificationTitle, String notificationMessage, int secondsFromNow, boolean repeat, int iconBadgeNumber) {
		// Only send notifications if the application is registered with Amazon ADM
        final PXService service = mActivity.getService("PushNotificationService");
        if (service != null) {
        	// The service registered as "PushNotificationService" must be an AdmService, otherwise
        	// the cast throws ClassCastException.
        	AdmService admService = (AdmService)service;
            if (admService.isPushNotificationsEnabled()) {
				Intent intent = new Intent(mActivity, NotificationInstance.class);
				intent.putExtra("package_name", mActivity.getPackageName());
				intent.putExtra("notification_title", notificationTitle);
				intent.putExtra("notification_message", notificationMessage);
				intent.putExtra("notification_icon_large", m_ResourceIdLarge);
				intent.putExtra("notification_icon_small", m_ResourceIdSmall);
				
				// push_count gives each scheduled alarm its own request code. With
				// FLAG_UPDATE_CURRENT, reusing a code would replace the earlier alarm. The first
				// call uses code 0 and stores 1.
				SharedPreferences prefs = mActivity.getSharedPreferences(mActivity.GetSimpleName(mActivity), Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				// Get the number of notifications in the system
				int count = prefs.getInt("push_count", 0);
				// Grab the next index because we will use it in this pass so we will want the next one next time
				PendingIntent operation = PendingIntent.getBroadcast(mActivity, count, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				// Increase the count
				count++;
				// Update it in the preferences
				editor.putInt("push_count", count);
				editor.apply();
				
	            if (repeat) {
	            	Log.d(TAG, "Setting repeating alarm: " + notificationTitle + ", " + notificationMessage);
	            	// secondsFromNow is both the first delay and the repeat interval, so 3600
	            	// fires an hour from now and then hourly. The 1000L keeps the product in long
	            	// arithmetic, so large second counts do not overflow int.
	            	m_AlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, (System.currentTimeMillis() + secondsFromNow * 1000L), secondsFromNow * 1000L, operation);
	            } else {
	            	Log.d(TAG, "Setting one time alarm: " + notificationTitle + ", " + notificationMessage);
	            	m_AlarmManager.set(AlarmManager.RTC_WAKEUP, (System.currentTimeMillis() + secondsFromNow * 1000L), operation);
	            }
            }
        }
	}
	
	public void cancelNotifications() {
		SharedPreferences prefs = mActivity.getSharedPreferences(mActivity.GetSimpleName(mActivity), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Get the number of notifications in the system
		int count = prefs.getInt("push_count", 0);
		
		// Set it to zero because we are about to remove all the notifications
		editor.putInt("push_count", 0);
		editor.apply();
		
		// Rebuilds the intents for request codes 0..count-1 so they match the alarms set in
		// setNotification. The counter is already zero, so the next notification starts again at
		// code 0.
		for ( int i = 0; i < count; i++ ) {
			Intent intent = new Intent(mActivity, NotificationInstance.class);
			PendingIntent operation = PendingIntent.getBroadcast(mActivity, i, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			m_AlarmManager.cancel(operation);
		}
	}
	
	public void onCreate(Bundle savedInstanceState) {
		m_AlarmManager = (AlarmManager)mActivity.getSystemService(Context.ALARM_SERVICE);
		
		Intent intent = mActivity.getIntent();
		// Check if the activity was created by tapping on a notification message
		final Bundle bundle = intent.getExtras();
		// Extras are present when the activity is launched with them, for example from a
		// notification. A missing key yields null and is passed on as null.
		if (bundle != null) {
			final String message = bundle.getString("notification_message");
			final String payload = bundle.getString("p");
			final String id = bundle.getString("i");

			AdmService admService = (AdmService)mActivity.getService("PushNotificationService");
			if (admService != null) {
				admService.setPushPayload(id, message, payload);
			}
		}
	}
}
