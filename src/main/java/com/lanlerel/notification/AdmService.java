package com.lanlerel.notification;

import android.os.Bundle;

import com.amazon.device.messaging.ADM;
import com.lanlerel.FamilyGuyPinball.R;
import com.lanlerel.ZenPinball.MainActivity;
import com.lanlerel.px.JniLib;
import com.lanlerel.px.PXService;

/**
 * Registers the app with Amazon Device Messaging and owns the local notifications. Push
 * notifications count as enabled once the app holds a registration id.
 */
public class AdmService extends PXService
{
	private ADM m_ADM;
	private NotificationsService m_NotificationsService;

	@Override
	public String getServiceName() { return "PushNotificationService"; }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		m_ADM = new ADM(m_Activity);
		if (m_ADM.getRegistrationId() == null)
			m_ADM.startRegister();

		m_NotificationsService = new NotificationsService((MainActivity)m_Activity, R.drawable.notification_icon_large, R.drawable.notification_icon_small);
		// Reads the extras of a notification that the activity was opened from.
		m_NotificationsService.onCreate(savedInstanceState);
	}

	public boolean isPushNotificationsEnabled()
	{
		return m_ADM.getRegistrationId() != null;
	}

	public NotificationsService getNotificationsService()
	{
		return m_NotificationsService;
	}

	/**
	 * Hands "id;message;payload" to the engine when the notification carried a payload.
	 */
	public void setPushPayload(String id, String message, String payload)
	{
		if (payload != null)
			JniLib.ProcessPushNotification(id + ";" + message + ";" + payload);
	}
}
