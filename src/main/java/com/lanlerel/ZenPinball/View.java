package com.lanlerel.ZenPinball;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.lanlerel.Interfaces.LanguageInterface;
import com.lanlerel.px.JniLib;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game view. Its renderer runs the engine on the GL thread, and touches are handed to the
 * engine on that thread too.
 */
public class View extends GLSurfaceView
{
	private MainActivity m_Activity;
	// The size the renderer was given, which the resolution limit can make smaller than the view.
	private volatile int m_SurfaceWidth, m_SurfaceHeight;

	public View(Context context, MainActivity activity)
	{
		super(context);
		m_Activity = activity;
		if (JniLib.Use24BitFrameBuffer())
			setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		setRenderer(new Renderer());
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{
		final int action = event.getActionMasked();
		final int count = event.getPointerCount();
		final int[] ids = new int[count];
		final float[] coords = new float[count * 3];
		// The engine takes touches in the surface's pixels.
		final float scaleX = (float)m_SurfaceWidth / getWidth();
		final float scaleY = (float)m_SurfaceHeight / getHeight();
		int down = 0;
		for (int i = 0; i < count; i++)
		{
			// A pointer that goes up with this event is no longer down.
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
					|| (action == MotionEvent.ACTION_POINTER_UP && i == event.getActionIndex()))
				continue;
			ids[down] = event.getPointerId(i);
			coords[down * 3] = event.getX(i) * scaleX;
			coords[down * 3 + 1] = event.getY(i) * scaleY;
			coords[down * 3 + 2] = event.getPressure(i);
			down++;
		}
		final int downCount = down;
		queueEvent(new Runnable() {
			public void run()
			{
				JniLib.touchLock();
				JniLib.touchRemoveAll();
				for (int i = 0; i < downCount; i++)
					JniLib.touchAdd(ids[i], coords[i * 3], coords[i * 3 + 1], coords[i * 3 + 2]);
				JniLib.touchUnlock();
			}
		});
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return JniLib.onKeyDown(keyCode) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return JniLib.onKeyUp(keyCode) || super.onKeyUp(keyCode, event);
	}

	public class Renderer implements GLSurfaceView.Renderer
	{
		private boolean m_Initialized = false;

		public void onSurfaceCreated(GL10 gl, EGLConfig config)
		{
			JniLib.onSurfaceCreated();
		}

		public void onSurfaceChanged(GL10 gl, int width, int height)
		{
			m_SurfaceWidth = width;
			m_SurfaceHeight = height;
			if (!m_Initialized)
			{
				JniLib.init(width, height, ((LanguageInterface)m_Activity.getInterface("Language")).GetLanguage());
				m_Initialized = true;
			}
			JniLib.onSurfaceChanged(width, height);
		}

		public void onDrawFrame(GL10 gl)
		{
			JniLib.preStep();
			JniLib.step();
			if (JniLib.needToQuit())
			{
				m_Activity.handler.post(new Runnable() {
					public void run()
					{
						m_Activity.ExitGame();
					}
				});
			}
		}
	}
}
