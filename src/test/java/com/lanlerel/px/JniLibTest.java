/*
 * Exercises JniLib's static entry points for platform features: EULA and message dialogs, text
 * input, account tokens, audio focus, network type, storage paths and files, device facts, outside
 * intents, language mapping and interfaces added after start. Dialog tests call JniLib and idle so
 * the dialog appears, then press a button and idle again. After that they read the status and
 * payload reported for the request uid with completed; the token lookup, which finishes off the
 * main thread, uses awaitCompleted. Shadows of system services set the device state that each
 * answer depends on before the call is made.
 */
package com.lanlerel.px;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.lanlerel.GameTest;
import com.lanlerel.Interfaces.LanguageInterface;
import com.lanlerel.ZenPinball.BackgroundMusicService;
import com.lanlerel.ZenPinball.ShowEULAIfNeededJob;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import stubs.ShadowJniLib;

public class JniLibTest extends GameTest {

    private static AlertDialog shownDialog() {
        // Idles first so a dialog posted to the main thread exists before the latest one is
        // fetched.
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        // Idles after the click so the result reaches the engine before the caller asserts.
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void eulaIsAskedUntilAcceptedOnce() {
        JniLib.showEULAIfNeeded(1, "EULA", "Accept", "Refuse", "eula.txt");
        AlertDialog dialog = shownDialog();
        assertEquals("EULA", shadowOf(dialog).getTitle());
        // The message is the text loaded from the named asset.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("End User License Agreement"));
        // Refusing reports -1 and leaves the EULA still needed.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertArrayEquals(new Object[] {-1, null}, completed(1));
        assertTrue(ShowEULAIfNeededJob.NeedToShowEULA(activity));

        JniLib.showEULAIfNeeded(2, "EULA", "Accept", "Refuse", "eula.txt");
        click(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new Object[] {0, null}, completed(2));
        assertFalse(ShowEULAIfNeededJob.NeedToShowEULA(activity));

        // a later run shows nothing and completes at once
        AlertDialog accepted = ShadowAlertDialog.getLatestAlertDialog();
        JniLib.showEULAIfNeeded(3, "EULA", "Accept", "Refuse", "eula.txt");
        // No new dialog was shown: the latest one is still the dialog that was accepted.
        assertSame(accepted, shownDialog());
        assertArrayEquals(new Object[] {0, null}, completed(3));
    }

    @Test
    public void eulaInBrowserCopiesThePageOut() {
        // With external storage mounted, the page and its two images are copied to the external
        // files folder, and a text/html intent opens the copied page.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        JniLib.ShowEULAInBrowser();
        for (String name : new String[] {"eula.html", "backgr_pp.png", "zen_logo.png"})
            assertTrue(name, new File(activity.getExternalFilesDir(null), name).length() > 0);
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals("text/html", shown.getType());
        assertTrue(shown.getDataString().endsWith("/eula.html"));
    }

    @Test
    public void messageBoxReportsOneButtonOrDismissalOnce() {
        JniLib.openSystemMsgBox(1, "one", "OK");
        AlertDialog dialog = shownDialog();
        // A box with one button hides the negative button.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        JniLib.openSystemMsgBox(2, "two", "Yes", "No");
        click(shownDialog(), DialogInterface.BUTTON_NEGATIVE);
        JniLib.openSystemMsgBox(3, "three", "Yes", "No");
        shownDialog().dismiss();
        idle();
        // Close button codes: 0 for positive, 1 for negative, -1 for dismissal.
        int[] closed = {0, 1, -1};
        for (int uid = 1; uid <= 3; uid++)
            assertEquals(closed[uid - 1], ((SystemMsgBox.Response) completed(uid)[1]).m_CloseBtn);
        // Exactly three completions, so a click does not also report the dismissal that follows
        // it.
        assertEquals(3, ShadowJniLib.calls("onRequestCompleted").size());
    }

    @Test
    public void inputDialogAnswersTheTextOrCancel() {
        JniLib.ShowInputTextDialog("Name?", "OK", "Cancel", 1);
        AlertDialog dialog = shownDialog();
        ((EditText) shadowOf(dialog).getView()).setText("ann");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new Object[] {0, "ann"}, completed(1));
        JniLib.ShowInputTextDialog("Name?", "OK", "Cancel", 2);
        click(shownDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertArrayEquals(new Object[] {-1, null}, completed(2));
        // back, or a touch outside the prompt
        JniLib.ShowInputTextDialog("Name?", "OK", "Cancel", 3);
        shownDialog().cancel();
        idle();
        assertArrayEquals(new Object[] {-1, null}, completed(3));
    }

    @Test
    public void authTokenOfTheFirstGoogleAccount() throws InterruptedException {
        JniLib.getGoogleAuthInfo(1);
        // With no account, the token request fails and the account name is empty.
        assertArrayEquals(new Object[] {-1, null}, awaitCompleted(1));
        assertEquals("", JniLib.GetGoogleAccount());

        AccountManager accounts = AccountManager.get(activity);
        Account account = new Account("ann@example.com", "com.google");
        shadowOf(accounts).addAccount(account);
        accounts.setAuthToken(account, "oauth2:email", "token-1");
        // An existing account still reads as empty until GET_ACCOUNTS is granted.
        assertEquals("", JniLib.GetGoogleAccount());
        shadowOf(activity.getApplication()).grantPermissions("android.permission.GET_ACCOUNTS");
        assertEquals("ann@example.com", JniLib.GetGoogleAccount());
        JniLib.getGoogleAuthInfo(2);
        // The token stored for the oauth2:email scope is the one reported.
        assertArrayEquals(new Object[] {0, "token-1"}, awaitCompleted(2));
        // Clearing the token means the next request fails.
        JniLib.clearGoogleAuthInfo("token-1");
        JniLib.getGoogleAuthInfo(3);
        assertArrayEquals(new Object[] {-1, null}, awaitCompleted(3));
    }

    @Test
    public void musicIsMutedWhenOtherMusicPlaysOrFocusIsLost() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        BackgroundMusicService service = (BackgroundMusicService) activity.getService("BackgroundMusicService");
        // The service registered itself as the audio focus listener at start.
        assertSame(service, shadowOf(audio).getLastAudioFocusRequest().listener);
        assertNull(last("muteMusic"));
        // Gaining focus leaves the music alone, while a transient loss mutes it.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertNull(last("muteMusic"));
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertNotNull(last("muteMusic"));

        Object request = shadowOf(audio).getLastAudioFocusRequest();
        // Each call issues a fresh focus request.
        JniLib.requestAudioFocus();
        assertNotSame(request, shadowOf(audio).getLastAudioFocusRequest());

        // started while other music plays: muted, and focus left to the other player
        ShadowJniLib.reset();
        shadowOf(audio).setIsMusicActive(true);
        BackgroundMusicService late = new BackgroundMusicService();
        activity.addDynamicService(late);
        assertNotNull(last("muteMusic"));
        // The late service mutes itself and does not become the focus listener.
        assertNotSame(late, shadowOf(audio).getLastAudioFocusRequest().listener);
    }

    /** Sets the active network (none for type -1) and asks for its code. */
    private int networkType(int type, int subtype) {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
        return JniLib.DeviceGetNetworkType();
    }

    @Test
    public void networkTypeCodes() {
        // Codes: 0 for no network, 1 ethernet, 2 wifi, 3 EDGE, 4 HSPA+, 5 LTE, and 255 for NR and
        // for bluetooth.
        assertEquals(0, networkType(-1, 0));
        assertEquals(1, networkType(ConnectivityManager.TYPE_ETHERNET, 0));
        assertEquals(2, networkType(ConnectivityManager.TYPE_WIFI, 0));
        assertEquals(3, networkType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
        assertEquals(4, networkType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPAP));
        assertEquals(5, networkType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        assertEquals(255, networkType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR));
        assertEquals(255, networkType(ConnectivityManager.TYPE_BLUETOOTH, 0));
    }

    @Test
    public void storagePathsDeletionWritesAndTheCrashLog() throws Exception {
        assertEquals(activity.getFilesDir().getAbsolutePath(), JniLib.getInternalStoragePath());
        // Without mounted external storage, both external paths are empty.
        assertEquals("", JniLib.getExternalStoragePath());
        ShadowStatFs.registerStats(activity.getFilesDir(), 2000, 1500, 1000);
        // Free space in KiB: 1000 available blocks of 4096 bytes / 1024 = 4000.
        assertEquals(1000L * 4096 / 1024, JniLib.getInternalStorageFreeSpace());
        assertEquals("", JniLib.getExternalMemoryCardPath());

        File table = new File(activity.getFilesDir(), "table.dat");
        JniLib.writeFile(table.getPath(), "data".getBytes());
        assertEquals("data", Files.readString(table.toPath()));
        // Deletion takes a bare name, resolved in the files folder, and reports status 0 for
        // request 1.
        JniLib.DeleteTableByFileName(1, "table.dat");
        assertFalse(table.exists());
        assertArrayEquals(new Object[] {0, null}, completed(1));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), JniLib.getExternalStoragePath());
        // The crash log is written to the external files folder under a name starting with crash.
        // Its header lists version, build date, build time and text, then the Java call stack,
        // which includes onAssertionFailed itself.
        JniLib.onAssertionFailed("boom", 7, "Jan 1", "12:00");
        File[] logs = activity.getExternalFilesDir(null).listFiles((dir, name) -> name.startsWith("crash"));
        assertEquals(1, logs.length);
        String log = Files.readString(logs[0].toPath());
        assertTrue(log.startsWith("AppVersion: 7\n\tBuildDate: Jan 1\n\tBuildTime: 12:00\n\nText: boom\n\n\ncall stack:\n"));
        assertTrue(log.contains("onAssertionFailed"));
    }

    @Test
    public void deviceAnswers() {
        DeviceInfo info = JniLib.DeviceGetDeviceInfo();
        assertEquals(Build.VERSION.RELEASE, info.m_OSVersion);
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL, info.m_DeviceName);
        assertEquals(info.m_DeviceName, JniLib.DeviceGetDeviceName());
        assertEquals(JniLib.getAndroidID(), JniLib.DeviceGetAndroidID());
        assertEquals("1.0", JniLib.DeviceGetGameVersionCode());
        assertFalse(JniLib.IsAmazonDevice());
        // Changing Build.MANUFACTURER flips the answer.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Amazon");
        assertTrue(JniLib.IsAmazonDevice());

        // 320x470 at 160 dpi
        assertEquals(Math.hypot(2, 470 / 160.0), Float.parseFloat(JniLib.GetDeviceScreenDiagonalSizeInInches()), 0.001);
        shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).setHasVibrator(true);
        assertTrue(JniLib.HasVibrator());
        JniLib.Vibrate(100);
        // The requested 100 ms reaches the vibrator unchanged.
        assertEquals(100, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertFalse(JniLib.IsRunningOnAndroidTV());
        shadowOf((UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        // The answer follows the UI mode type.
        assertTrue(JniLib.IsRunningOnAndroidTV());
    }

    @Test
    public void outsideActionsOpenTheVideoAndTheMailApp() {
        // A video link opens with ACTION_VIEW and the URL as its data.
        JniLib.playYoutube("https://127.0.0.1/watch?v=1");
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://127.0.0.1/watch?v=1", video.getDataString());

        JniLib.ShowMailAppWithParams("help@example.com", "Subject", "Text", "");
        // The mail intent is wrapped in a chooser and read back from EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("help@example.com", mail.getData().getSchemeSpecificPart());
        assertEquals("Subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body gets the app's version name and code before the text and two newlines after it.
        assertEquals("AppVersionName:1.0\nAppVersionCode:1\nText\n\n", mail.getStringExtra(Intent.EXTRA_TEXT));
        // An empty attachment path adds no stream.
        assertFalse(mail.hasExtra(Intent.EXTRA_STREAM));
        JniLib.ShowMailAppWithParams("help@example.com", "Subject", "Text", "/sdcard/log.txt");
        mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // A path becomes a file URI.
        assertEquals("file:///sdcard/log.txt", mail.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    private void locale(Locale locale) {
        // Only a delivered configuration change makes the activity see the new locale.
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.setLocale(locale);
        controller.configurationChange(config);
    }

    @Test
    public void languageMapsTheDeviceLanguageAndRegion() {
        LanguageInterface language = (LanguageInterface) activity.getInterface("Language");
        // The default locale maps to eng and counts as US or Canadian.
        assertEquals("eng", language.GetLanguage());
        assertTrue(language.IsUSorCanadianRegion());
        locale(Locale.CANADA_FRENCH);
        assertEquals("fr", language.GetLanguage());
        assertTrue(language.IsUSorCanadianRegion());
        // German with US as its region maps to ger but does not count as US or Canadian.
        locale(new Locale("de", "US"));
        assertEquals("ger", language.GetLanguage());
        assertFalse(language.IsUSorCanadianRegion());
        // pt is unmapped and falls back to eng until AddLanguage maps it.
        locale(new Locale("pt", "BR"));
        assertEquals("eng", language.GetLanguage());
        language.AddLanguage("pt", "por");
        assertEquals("por", language.GetLanguage());
    }

    @Test
    public void lateInterfaceIsRegisteredCreatedAndUpdated() {
        // Arrays, so the anonymous class can change the counters.
        final int[] created = {0}, updated = {0};
        PXInterface late = new PXInterface() {
            public String getTypeName() { return "Late"; }
            public void onCreate(Bundle b) { created[0]++; }
            public void onUpdate() { updated[0]++; }
        };
        // Adding the interface registers it by type name, sets its activity and calls onCreate at
        // once, and then preStep calls onUpdate.
        activity.addDynamicInterface(late);
        assertSame(late, JniLib.getInterface("Late"));
        assertSame(activity, late.m_Activity);
        assertEquals(1, created[0]);
        JniLib.preStep();
        assertEquals(1, updated[0]);
    }
}
