// Part of the host stand-in: the game view's surface. Robolectric's own surface holder drops the
// size that the view asks for; this one keeps it, as a device's surface would take it.
package stubs;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowGameSurface extends ShadowGLSurfaceView {
    public int width, height;

    private final SurfaceHolder holder = new FakeSurfaceHolder() {
        @Override
        public void setFixedSize(int w, int h) {
            width = w;
            height = h;
        }
    };

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }
}
