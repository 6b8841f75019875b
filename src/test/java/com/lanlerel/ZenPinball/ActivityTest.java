/*
 * Checks the main activity under Robolectric: the services and interfaces it registers at start,
 * the GL surface and its resolution limit, the renderer's engine calls, touch, key and sensor
 * input, and lifecycle forwarding. Engine calls are read from ShadowJniLib's recorded calls, and
 * the surface's chosen buffer size from ShadowGameSurface. The helpers display and orientation
 * change the shadow display and then deliver a configuration change through the controller,
 * because the activity acts on the new display state when that change arrives.
 */
package com.lanlerel.ZenPinball;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import com.lanlerel.GameTest;
import com.lanlerel.notification.AdmService;
import com.lanlerel.px.JniLib;
import com.lanlerel.px.PXService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import stubs.ShadowGameSurface;
import stubs.ShadowJniLib;

public class ActivityTest extends GameTest {

    private GLSurfaceView.Renderer renderer() {
        // The renderer is pulled from GLSurfaceView's private mRenderer field so the tests can
        // call the GL callbacks directly on the test thread.
        return ReflectionHelpers.getField(activity.m_view, "mRenderer");
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xhdpi")
    public void startRegistersAndCreatesEverythingAndShowsTheLimitedGameView() {
        // The name is passed as the assertion message, so a failure says which service or
        // interface is missing.
        for (String name : new String[] {"Facebook", "AGC", "PushNotificationService", "GoogleUserAuthToken", "BackgroundMusicService"})
            assertNotNull(name, activity.getService(name));
        for (String name : new String[] {"Language", "Online", "Store", "Leaderboard", "Trophy", "Facebook", "Flurry"})
            assertNotNull(name, activity.getInterface(name));
        assertNotNull(((AdmService) activity.getService("PushNotificationService")).getNotificationsService());
        // Start-up asks the engine whether the display is unlimited.
        assertNotNull(last("IsUnlimitedDisplay"));

        // The game view must be the first child of the content frame.
        assertSame(activity.m_view, ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        // 2560x1600 is above 1920, so the surface renders at half size
        ShadowGameSurface surface = Shadow.extract(activity.m_view);
        // 1280dp at xhdpi is 2560 px wide. That is above the limit, so the buffer is halved to
        // 1280x800 while the view's layout width stays 2560 and the rendering is scaled up.
        assertEquals(1280, surface.width);
        assertEquals(800, surface.height);
        assertEquals(2560, activity.m_view.getLayoutParams().width);
        // The activity registers itself as a sensor listener when it starts.
        assertTrue(shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).hasListener(activity));

        // A null GL handle is enough here, and drawing a frame steps the engine.
        renderer().onDrawFrame(null);
        assertNotNull(last("step"));
    }

    private void display(int width, int height) {
        // Sets the display's pixel size, then delivers a configuration change so the activity
        // works out the surface size again.
        ShadowDisplay display = shadowOf(activity.getWindowManager().getDefaultDisplay());
        display.setWidth(width);
        display.setHeight(height);
        controller.configurationChange();
    }

    @Test
    public void resolutionLimitFollowsTheDisplaySize() {
        ShadowGameSurface surface = Shadow.extract(activity.m_view);
        // above 1600 on a side: two thirds
        display(1800, 1080);
        // Two thirds of 1800x1080 is 1200x720.
        assertEquals(1200, surface.width);
        assertEquals(720, surface.height);
        // up to 1600: the display's size
        display(1280, 800);
        assertEquals(1280, surface.width);
        // an unlimited display keeps its full size
        JniLib.m_unlimitedDisplay = true;
        display(2560, 1600);
        assertEquals(2560, surface.width);
        assertEquals(1600, surface.height);
    }

    @Test
    public void rendererInitsTheEngineOnceRunsFramesAndQuitsWhenAsked() {
        // The engine is initialised once, with the first size and the language code, even though
        // the surface changes twice; each change is still forwarded.
        GLSurfaceView.Renderer renderer = renderer();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1280, 800);
        renderer.onSurfaceChanged(null, 800, 1280);
        assertEquals(1, ShadowJniLib.calls("init").size());
        assertArrayEquals(new Object[] {1280, 800, "eng"}, last("init"));
        assertEquals(2, ShadowJniLib.calls("onSurfaceChanged").size());
        assertNotNull(last("onSurfaceCreated"));

        // A frame with quit unset leaves the engine running, and the shutdown check comes only
        // after idling the looper.
        renderer.onDrawFrame(null);
        idle();
        assertNull(last("shutdown"));
        // Once the shadow reports quit, the next frame leads to shutdown.
        ShadowJniLib.quit = true;
        renderer.onDrawFrame(null);
        idle();
        assertNotNull(last("shutdown"));
    }

    @Test
    public void touchesGoToTheEngineOnTheGlThreadAndKeysFallBackToTheView() throws InterruptedException {
        // There are two pointers, with IDs 3 and 5. Only the second gets coordinates and pressure,
        // so the expected touchAdd values all come from it.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        ids[0].id = 3;
        ids[1].id = 5;
        coords[1].x = 10;
        coords[1].y = 20;
        coords[1].pressure = 0.5f;
        // no resolution limit: the surface is the view's size
        renderer().onSurfaceChanged(null, activity.m_view.getWidth(), activity.m_view.getHeight());
        // the first of two pointers goes up: only the second is still down
        activity.m_view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_UP, 2, ids, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        // Touches reach the engine on the GL thread, so the test waits for touchUnlock before
        // asserting. One batch is lock, remove all, re-add each pointer still down, unlock.
        ShadowJniLib.await("touchUnlock");
        // The remaining pointer is reported by its ID 5, not by its index 1.
        assertArrayEquals(new Object[] {5, 10f, 20f, 0.5f}, last("touchAdd"));
        assertEquals(1, ShadowJniLib.calls("touchAdd").size());
        assertEquals(1, ShadowJniLib.calls("touchLock").size());
        assertEquals(1, ShadowJniLib.calls("touchRemoveAll").size());

        // a 2560x1600 display renders at 1280x800: touches reach the engine in the surface's pixels
        display(2560, 1600);
        activity.m_view.requestLayout(); // the window lays the view out anew at the display's size
        idle();
        // The renderer is told the buffer is 1280x800 while the view is 2560x1600, and touches are
        // scaled by that ratio.
        renderer().onSurfaceChanged(null, 1280, 800);
        coords[1].x = 2000;
        coords[1].y = 1000;
        ShadowJniLib.reset();
        activity.m_view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_UP, 2, ids, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        ShadowJniLib.await("touchUnlock");
        // 2000x1000 in the view halves to 1000x500 in surface pixels.
        assertArrayEquals(new Object[] {5, 1000f, 500f, 0.5f}, last("touchAdd"));

        // The engine is told of the key, yet onKeyDown returns false, so the key is still reported
        // as unhandled to the platform.
        assertFalse(activity.m_view.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A)));
        assertArrayEquals(new Object[] {KeyEvent.KEYCODE_BUTTON_A}, last("onKeyDown"));
        activity.m_view.onKeyUp(KeyEvent.KEYCODE_BUTTON_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
        assertArrayEquals(new Object[] {KeyEvent.KEYCODE_BUTTON_A}, last("onKeyUp"));
    }

    /** Records the callbacks that reach it. */
    static class RecordingService extends PXService {
        /**
         * Callback names in arrival order; the lifecycle test compares the whole list at once.
         */
        final List<String> events = new ArrayList<>();

        public String getServiceName() { return "Recording"; }
        public void onCreate(Bundle b) { events.add("create"); }
        public void onStart() { events.add("start"); }
        public void onResume() { events.add("resume"); }
        public void onPause() { events.add("pause"); }
        public void onStop() { events.add("stop"); }
        public void onDestroy() { events.add("destroy"); }
        public void onConfigurationChanged(Configuration c) { events.add("configuration"); }
        public void onActivityResult(int request, int result, Intent data) { events.add("result " + request); }
    }

    @Test
    public void lifecycleReachesALateServiceAndTheEngine() {
        RecordingService service = new RecordingService();
        // Added after start, the service must still be found by its name.
        activity.addDynamicService(service);
        assertSame(service, activity.getService("Recording"));
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);

        // Pausing informs the engine and removes the activity as a sensor listener.
        controller.pause();
        assertNotNull(last("onPause"));
        assertFalse(shadowOf(sensors).hasListener(activity));
        controller.resume();
        // There are two onResume calls, one from start-up and one from this resume.
        assertEquals(2, ShadowJniLib.calls("onResume").size());
        assertTrue(shadowOf(sensors).hasListener(activity));
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        controller.windowFocusChanged(true);
        assertArrayEquals(new Object[] {true}, last("onWindowFocusChanged"));
        activity.onActivityResult(7, 0, null);
        controller.pause().stop().destroy();
        // The late service saw create but no start, because start had already run when it was
        // added. The window-focus change went to the engine only, never to the service.
        assertEquals(List.of("create", "pause", "resume", "configuration", "result 7", "pause", "stop", "destroy"), service.events);
        assertNotNull(last("shutdown"));
    }

    private void orientation(int orientation, int rotation) {
        // Rotation is set on the display and orientation on a copied configuration, and the
        // accelerometer mapping uses both.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(rotation);
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = orientation;
        controller.configurationChange(config);
    }

    @Test
    public void accelerometerAxesFollowTheOrientation() {
        // The raw values 1, 2, 3 are reused for every case, and z stays 3 in each.
        android.hardware.SensorEvent event = SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {1, 2, 3}).build();
        // landscape at rotation 0: the axes go as they are
        orientation(Configuration.ORIENTATION_LANDSCAPE, Surface.ROTATION_0);
        activity.onSensorChanged(event);
        assertArrayEquals(new Object[] {1f, 2f, 3f}, last("accelerometer"));
        // portrait at rotation 0: (x, y) becomes (-y, x)
        orientation(Configuration.ORIENTATION_PORTRAIT, Surface.ROTATION_0);
        activity.onSensorChanged(event);
        // (1, 2) becomes (-2, 1).
        assertArrayEquals(new Object[] {-2f, 1f, 3f}, last("accelerometer"));
        // portrait turned by 90 degrees, and landscape by 270, are the other way at rotation 0
        orientation(Configuration.ORIENTATION_PORTRAIT, Surface.ROTATION_90);
        activity.onSensorChanged(event);
        assertArrayEquals(new Object[] {1f, 2f, 3f}, last("accelerometer"));
        orientation(Configuration.ORIENTATION_LANDSCAPE, Surface.ROTATION_270);
        activity.onSensorChanged(event);
        assertArrayEquals(new Object[] {-2f, 1f, 3f}, last("accelerometer"));
    }
}
