// The start: Android's part, played by Robolectric. It launches the game's activity, plays the GL
// thread by calling the game view's renderer, sends a touch, closes the activity and prints what
// the engine stand-in received. Run with the README's start command; the test run leaves it out.
package stubs;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.lanlerel.FamilyGuyPinball.MainActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    @Config(qualifiers = "w1280dp-h800dp-xhdpi") // 2560x1600: the game renders at 1280x800
    public void start() throws Exception {
        ShadowJniLib.reset();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        GLSurfaceView view = (GLSurfaceView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1280, 800);
        for (int frame = 0; frame < 3; frame++)
            renderer.onDrawFrame(null);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1280, 800, 0));
        ShadowJniLib.await("touchUnlock");
        controller.pause().stop().destroy();
        System.out.println("The engine received:");
        synchronized (ShadowJniLib.calls) {
            for (Object[] call : ShadowJniLib.calls)
                System.out.println("  " + call[0] + Arrays.deepToString(Arrays.copyOfRange(call, 1, call.length)).replace('[', '(').replace(']', ')'));
        }
    }
}
