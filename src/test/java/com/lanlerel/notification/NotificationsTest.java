/*
 * Covers local and push notifications: scheduling alarms through NotificationsService, posting a
 * notification when an alarm fires, cancelling alarms, passing a notification's payload to the
 * engine when the game opens from it, and parsing push command strings. findService looks up the
 * AdmService before each test, and that service supplies the NotificationsService. Scheduling
 * depends on the registration kept in the adm shared preferences. Alarms, notifications and
 * pending intents are read back through Robolectric shadows.
 */
package com.lanlerel.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lanlerel.FamilyGuyPinball.MainActivity;
import com.lanlerel.GameTest;
import com.lanlerel.px.JniLib;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import stubs.ShadowJniLib;

public class NotificationsTest extends GameTest {
    /**
     * Both fields are looked up afresh before every test.
     */
    private AdmService adm;
    private NotificationsService notifications;

    @Before
    public void findService() {
        // The service is found through JniLib's registry by name.
        adm = (AdmService) JniLib.getService("PushNotificationService");
        notifications = adm.getNotificationsService();
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * The request code counts the alarms scheduled since the last cancel: 0 for the first, 1 for
     * the second.
     */
    private static int requestCode(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getRequestCode();
    }

    @Test
    public void registeredAppSchedulesOneTimeAndRepeatingAlarms() {
        // The registration is present at start.
        assertTrue(adm.isPushNotificationsEnabled());
        // The third argument is the delay in seconds and the fourth marks a repeating alarm.
        notifications.setNotification("T", "M", 60, false, 0);
        notifications.setNotification("T", "M", 3600, true, 0);
        List<ScheduledAlarm> alarms = alarms();
        assertEquals(2, alarms.size());
        // The order of the alarm list is not relied on; the one-time alarm is picked by its
        // request code 0.
        ScheduledAlarm once = requestCode(alarms.get(0)) == 0 ? alarms.get(0) : alarms.get(1);
        ScheduledAlarm repeating = once == alarms.get(0) ? alarms.get(1) : alarms.get(0);
        assertEquals(1, requestCode(repeating));
        assertEquals(0, once.getIntervalMs());
        assertEquals(3600000, repeating.getIntervalMs());
        // both are due their interval from now
        assertEquals(3600000 - 60000, repeating.getTriggerAtMs() - once.getTriggerAtMs(), 1000);

        // the device loses its registration: push is off and nothing more is scheduled
        activity.getSharedPreferences("adm", Context.MODE_PRIVATE).edit().clear().commit();
        assertFalse(adm.isPushNotificationsEnabled());
        notifications.setNotification("T", "M", 60, false, 0);
        // Still two alarms: the third call scheduled nothing.
        assertEquals(2, alarms().size());
    }

    @Test
    public void firedAlarmsPostNotificationsThatEachOpenTheGameWithTheirOwnMessage() throws Exception {
        notifications.setNotification("Title", "First", 60, false, 0);
        notifications.setNotification("Title", "Second", 120, false, 0);
        // The alarms are due in 60 s and 120 s. Advancing the main looper 60 s per alarm before
        // sending its PendingIntent fires each one after it is due, and idling lets the fired
        // intent be handled.
        for (ScheduledAlarm alarm : alarms()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            alarm.operation.send();
            idle();
        }
        List<Notification> posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(2, posted.size());
        Set<String> messages = new HashSet<>();
        for (Notification notification : posted) {
            assertEquals("Title", shadowOf(notification).getContentTitle());
            // Each notification opens MainActivity with its own text as notification_message, so
            // the two intents must stay distinct.
            Intent open = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(shadowOf(notification).getContentText(), open.getStringExtra("notification_message"));
            messages.add(open.getStringExtra("notification_message"));
        }
        assertEquals(Set.of("First", "Second"), messages);
    }

    @Test
    public void cancelRemovesEveryAlarmAndRestartsTheCount() {
        notifications.setNotification("T", "M", 60, false, 0);
        notifications.setNotification("T", "M", 60, true, 0);
        // Cancel removes every alarm, and the next alarm gets request code 0 again.
        notifications.cancelNotifications();
        assertTrue(alarms().isEmpty());
        notifications.setNotification("T", "M", 60, false, 0);
        assertEquals(0, requestCode(alarms().get(0)));
    }

    @Test
    public void openedFromANotificationHandsItsPayloadToTheEngine() {
        Intent intent = new Intent(activity, MainActivity.class).putExtra("i", "n1").putExtra("notification_message", "hi")
                .putExtra("p", "InformCommand;welcome");
        // Launching with these extras reports one inform callback carrying n1 and welcome.
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertArrayEquals(new Object[] {"n1", "welcome"}, last("notificationCallbackInform"));
    }

    @Test
    public void pushCommandsReachTheEngineAndBadOnesAreDropped() {
        ShadowJniLib.reset();
        // The fields are separated by semicolons: two leading fields, a command name, then its
        // arguments. Each string here lacks arguments, has a non-numeric one, or names an unknown
        // command.
        for (String bad : new String[] {"n;b;UnknownCommand;x", "n;b;ShowBundleCommand", "n;b;MultiTableReleasedCommand;b7",
                "n;b;NewTableReleasedCommand;x;2;t;u", "n;b;TexturedInformCommand;tex", "n;b"})
            JniLib.ProcessPushNotification(bad);
        // Not even a partial callback reaches the engine for any of the bad strings.
        assertTrue(ShadowJniLib.calls.isEmpty());

        JniLib.ProcessPushNotification("n;b;MultiTableReleasedCommand;b7;t1;t2");
        // The first field is passed to every callback, the second to none, and trailing arguments
        // become a list.
        assertArrayEquals(new Object[] {"n", "b7", new Object[] {"t1", "t2"}}, last("notificationCallbackMultiTableReleased"));
        JniLib.ProcessPushNotification("n;b;ShowBundleCommand;b7");
        assertArrayEquals(new Object[] {"n", "b7"}, last("notificationCallbackShowBundle"));
        // Command names match regardless of case.
        JniLib.ProcessPushNotification("n;b;informcommand;hello");
        assertArrayEquals(new Object[] {"n", "hello"}, last("notificationCallbackInform"));
        JniLib.ProcessPushNotification("n;b;NewTableReleasedCommand;12;2;text;u1");
        // 12 and 2 are parsed to ints.
        assertArrayEquals(new Object[] {"n", 12, 2, "text", "u1"}, last("notificationCallbackTableReleased"));
        JniLib.ProcessPushNotification("n;b;TexturedInformCommand;tex;3");
        assertArrayEquals(new Object[] {"n", "tex", 3}, last("notificationCallbackTexturedInform"));
        JniLib.ProcessPushNotification("n;b;OpenURLCommand;http://127.0.0.1/a;http://127.0.0.1/b.png");
        assertArrayEquals(new Object[] {"n", "http://127.0.0.1/a", "http://127.0.0.1/b.png"}, last("notificationCallbackOpenURL"));
    }
}
