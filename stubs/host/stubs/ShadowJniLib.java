// Stand-in for the native game engine (libjnilib, with libAmazonGamesJni), which is not rebuilt
// here: a Robolectric shadow of com.lanlerel.px.JniLib whose static methods take the place of the
// natives that the Java code calls. Every call is recorded, name and arguments in order.
package stubs;

import com.lanlerel.Interfaces.OnlineInterface;
import com.lanlerel.ZenPinball.JobRunResult;
import com.lanlerel.px.Job;
import com.lanlerel.px.JniLib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JniLib.class)
public class ShadowJniLib {
    /** Each call: its name, then its arguments. */
    public static final List<Object[]> calls = new ArrayList<>();
    public static boolean unlimitedDisplay = false;
    public static boolean quit = false;

    private static void record(Object... call) {
        synchronized (calls) {
            calls.add(call);
            calls.notifyAll();
        }
    }

    /** The calls of that name so far, each as its arguments. */
    public static List<Object[]> calls(String name) {
        List<Object[]> found = new ArrayList<>();
        synchronized (calls) {
            for (Object[] call : calls)
                if (call[0].equals(name))
                    found.add(Arrays.copyOfRange(call, 1, call.length));
        }
        return found;
    }

    /** Waits up to ten seconds for a call of that name, which may come from another thread. */
    public static Object[] await(String name) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        synchronized (calls) {
            while (calls(name).isEmpty() && System.currentTimeMillis() < end)
                calls.wait(100);
        }
        List<Object[]> found = calls(name);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    public static void reset() {
        synchronized (calls) {
            calls.clear();
        }
        unlimitedDisplay = false;
        quit = false;
    }

    @Implementation protected static void init(int width, int height, String language) { record("init", width, height, language); }
    @Implementation protected static void step() { record("step"); }
    @Implementation protected static void shutdown() { record("shutdown"); }
    @Implementation protected static void onSurfaceCreated() { record("onSurfaceCreated"); }
    @Implementation protected static void onSurfaceChanged(int width, int height) { record("onSurfaceChanged", width, height); }
    @Implementation protected static boolean needToQuit() { record("needToQuit"); return quit; }
    @Implementation protected static void muteMusic() { record("muteMusic"); }
    @Implementation protected static void onPause() { record("onPause"); }
    @Implementation protected static void onResume() { record("onResume"); }
    @Implementation protected static void touchAdd(int id, float x, float y, float pressure) { record("touchAdd", id, x, y, pressure); }
    @Implementation protected static void touchLock() { record("touchLock"); }
    @Implementation protected static void touchRemoveAll() { record("touchRemoveAll"); }
    @Implementation protected static void touchUnlock() { record("touchUnlock"); }
    @Implementation protected static void accelerometer(float x, float y, float z) { record("accelerometer", x, y, z); }
    @Implementation protected static boolean Use24BitFrameBuffer() { record("Use24BitFrameBuffer"); return false; }
    @Implementation protected static boolean IsUnlimitedDisplay() { record("IsUnlimitedDisplay"); return unlimitedDisplay; }
    @Implementation protected static void onOnlineStateChanged(boolean online) { record("onOnlineStateChanged", online); }
    @Implementation protected static void onUserLoggedIn(OnlineInterface.UserData userData) { record("onUserLoggedIn", userData); }
    @Implementation protected static void onUserLoggedOut(OnlineInterface.UserData userData) { record("onUserLoggedOut", userData); }
    @Implementation protected static void notificationCallbackMultiTableReleased(String id, String bundleId, Object[] uniqueIds) { record("notificationCallbackMultiTableReleased", id, bundleId, uniqueIds); }
    @Implementation protected static void notificationCallbackShowBundle(String id, String bundleId) { record("notificationCallbackShowBundle", id, bundleId); }
    @Implementation protected static void notificationCallbackInform(String id, String body) { record("notificationCallbackInform", id, body); }
    @Implementation protected static void notificationCallbackTableReleased(String id, int tableId, int popupType, String body, String uniqueId) { record("notificationCallbackTableReleased", id, tableId, popupType, body, uniqueId); }
    @Implementation protected static void notificationCallbackTexturedInform(String id, String textureId, int popupType) { record("notificationCallbackTexturedInform", id, textureId, popupType); }
    @Implementation protected static void notificationCallbackOpenURL(String id, String url, String screenshotUrl) { record("notificationCallbackOpenURL", id, url, screenshotUrl); }
    @Implementation protected static String getLeaderboardStringIDByID(int id) { record("getLeaderboardStringIDByID", id); return String.valueOf(id); }
    @Implementation protected static String getAchievementStringIDByID(int id) { record("getAchievementStringIDByID", id); return String.valueOf(id); }
    @Implementation protected static void onWindowFocusChanged(boolean hasFocus) { record("onWindowFocusChanged", hasFocus); }
    @Implementation protected static void onJobFinished(int jobID, int result, JobRunResult runResult) { record("onJobFinished", jobID, result, runResult); }
    @Implementation protected static void onJobTick(int jobID, Job job) { record("onJobTick", jobID, job); }
    @Implementation protected static void onRequestCompleted(int uid, int errorStatus, Object result) { record("onRequestCompleted", uid, errorStatus, result); }
    @Implementation protected static boolean onKeyDown(int keyCode) { record("onKeyDown", keyCode); return false; }
    @Implementation protected static boolean onKeyUp(int keyCode) { record("onKeyUp", keyCode); return false; }
}
