/*
 * Hosts the game's rendering view and forwards lifecycle, sensor and account events to the native
 * side through JniLib. onCreate registers the default Language interface, sets up JniLib globals
 * and the job manager, creates the view and caches the orientation. onResume and onPause attach
 * and detach the accelerometer and forward the state, while applyResolutionLimit sizes the render
 * surface on resume and, while running, on configuration changes. Accelerometer readings are
 * remapped by the cached orientation before reaching JniLib, and download requests go to a file
 * download job or the Store interface.
 */
package com.lanlerel.ZenPinball;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.lanlerel.Interfaces.LanguageInterface;
import com.lanlerel.Interfaces.StoreInterface;
import com.lanlerel.px.JniLib;
import com.lanlerel.px.Log;
import com.lanlerel.px.PXActivity;
import com.lanlerel.px.PXInterface;

import java.util.LinkedList;
import java.util.List;

public class MainActivity extends PXActivity implements SensorEventListener
{
	public Handler handler;
	id ID = new id();
	private static final boolean m_DEBUG = true;
	private SensorManager m_sensorManager;
	private Sensor m_sensor;
	/**
	 * True between onResume and onPause; lets onConfigurationChanged resize the surface only while
	 * running.
	 */
	private boolean mRunning = false;
	protected boolean m_useResolutionLimit = true;
	protected View m_view;

	/**
	 * Cached by updateConfigOrientationAndDisplayRotation, so onSensorChanged reads them on every
	 * event without querying the system.
	 */
	private int m_configOrientation;
	private int m_displayRotation;

	/**
	 * Large displays render to a smaller surface that the full-screen layout stretches: 2560x1440
	 * exceeds 1920 and gets a 1280x720 surface, 1800x1080 exceeds 1600 and gets 1200x720.
	 * JniLib.m_unlimitedDisplay keeps the full size.
	 */
	private void applyResolutionLimit()
	{
		if (!m_useResolutionLimit)
			return;

		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (!JniLib.m_unlimitedDisplay)
		{
			if (display.getWidth()>1920 || display.getHeight()>1920)
				m_view.getHolder().setFixedSize(display.getWidth()/2,
						display.getHeight()/2);
			else if (display.getWidth()>1600 || display.getHeight()>1600)
				m_view.getHolder().setFixedSize(display.getWidth()*2/3,
						display.getHeight()*2/3);
			else
				m_view.getHolder().setFixedSize(display.getWidth(), display.getHeight());
		}
		else
		{
			m_view.getHolder().setFixedSize(display.getWidth(), display.getHeight());
		}

		// The layout spans the whole display whatever surface size was chosen.
		m_view.getLayoutParams().width = display.getWidth();
		m_view.getLayoutParams().height = display.getHeight();
	}

	public void updateConfigOrientationAndDisplayRotation()
	{
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		m_configOrientation = getResources().getConfiguration().orientation;
		m_displayRotation = display.getRotation();
	}

	public int configOrientation() { return m_configOrientation; }
	public int displayRotation() { return m_displayRotation; }

	@Override
	public void onCreate(Bundle icicle)
	{
		Log.w("BLA", "onCreate"+getApplication().getPackageName());

		//add interfaces that this plugin can perform

		PXInterface i = getInterface("Language");
		if (i == null) //Language interface is a basic one that needs to be implemented at any case,
						//it is always added here if not added locally by the developer
		{
			this.m_Interfaces.add(new LanguageInterface());
		}

		//make sure that we call the base class method
		super.onCreate(icicle);

		handler = new Handler(); 
		JniLib.m_assetManager = this.getAssets();
		JniLib.setActivity(this);
		JniLib.getJobManager().Init();

		// Cached before the first sensor event, which reads these values.
		updateConfigOrientationAndDisplayRotation();

		m_view = new View(getApplication(),this);
		m_view.setFocusableInTouchMode(true);
		m_view.setPreserveEGLContextOnPause(true);

		setContentView(m_view);
	
		applyResolutionLimit();

		// handle accelerometer hardware
		m_sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);             
		m_sensor = m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		//set the connectivity manager
		JniLib.conMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

		setContentView(m_view);
	}

	/**
	 * Returns the part before the first '@' of the first account of the queried type, or the whole
	 * name when it has no '@'; no accounts give null and any exception gives an empty string.
	 */
	public String getUserName()
	{
		String ret=null;
		try
		{
			//get user name/email
			Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
			List<String> possibleEmails = new LinkedList<String>();

			for (Account account : accounts)
			{
				possibleEmails.add(account.name);
			}

			// first try to get from google accounts
			if (!possibleEmails.isEmpty() && possibleEmails.get(0) != null)
			{
				String[] parts = possibleEmails.get(0).split("@");
				if (parts.length>0 && parts[0]!=null)
				{
					ret=parts[0];
				}
			}
		}
		catch (Exception e)
		{
			Log.d("PX","getUserName failed");
			ret="";
		}

		return ret;
	}

	/**
	 * Returns the first account name of the queried type only when GET_ACCOUNTS is granted; with
	 * no permission, no accounts or any exception it returns an empty string.
	 */
	public String getUserEmail()
	{
		try
		{
			if (checkCallingOrSelfPermission("android.permission.GET_ACCOUNTS") == PackageManager.PERMISSION_GRANTED)
			{
				Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
				for (Account account : accounts)
				{
					return account.name;
				}
			} else
			{
				Log.d("PX","getUserEmail GET_ACCOUNTS permission not granted!");
			}
		}
		catch (Exception e)
		{
			Log.d("PX","getUserEmail failed");
		}

		return "";
	}


	@Override
	protected void onDestroy()
	{
		Log.w("BLA", "onDestroy");
		// JniLib is shut down before the job manager is destroyed, and the base onDestroy runs
		// before the process is killed below.
		JniLib.shutdown();
		JniLib.getJobManager().Destroy();
		finish();

		super.onDestroy();

		//fully shutdown every time we exit
		android.os.Process.killProcess(android.os.Process.myPid());
	}


	/**
	 * Calls the lifecycle methods directly; since onDestroy kills the process, nothing after it
	 * runs.
	 */
	public void ExitGame()
	{
		onStop();
		onDestroy();
	}

	@Override
	protected void onStart()
	{
		Log.w("BLA", "onStart");
		super.onStart();
	}

	@Override
	protected void onRestart()
	{
		Log.w("BLA", "onRestart");
		super.onRestart();
	}

	@Override
	protected void onStop()
	{
		Log.w("BLA", "onStop");
		super.onStop();
	}

	@Override
	protected void onPause()
	{
		// Cleared first so a configuration change arriving while paused leaves the surface size
		// alone.
		mRunning = false;
		Log.w("BLA", "onPause");
		super.onPause();

		m_view.onPause();

		// No accelerometer events arrive while paused; onResume registers the listener again.
		m_sensorManager.unregisterListener(this);

		JniLib.onPause();
	}

	@Override
	protected void onResume()
	{
		mRunning  = true;
		Log.w("BLA", "onResume");
		super.onResume();

		// The surface size is recomputed on every resume, before the view itself resumes.
		applyResolutionLimit();

		m_view.onResume();

		m_sensorManager.registerListener(this, m_sensor, SensorManager.SENSOR_DELAY_NORMAL);

		JniLib.onResume();
		
	}

	@Override
	public void onConfigurationChanged (Configuration newConfig)
	{
		Log.w("BLA", String.format("newConfig %d", newConfig.orientation));
		super.onConfigurationChanged(newConfig);

		updateConfigOrientationAndDisplayRotation();
		// While paused only the cached orientation is updated; onResume applies the size limit
		// again.
		if (mRunning)
			applyResolutionLimit();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
		// can be safely ignored
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// Works out the device's natural orientation: a landscape configuration at 90 or 270
		// degrees means a portrait-natural device, and a portrait one at those rotations a
		// landscape-natural device.
		int o = m_configOrientation;
		if (m_configOrientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			if (m_displayRotation == Surface.ROTATION_90 || m_displayRotation == Surface.ROTATION_270)
			{
				o = Configuration.ORIENTATION_PORTRAIT;
			}
		}
		else
			if (m_displayRotation == Surface.ROTATION_90 || m_displayRotation == Surface.ROTATION_270)
				o = Configuration.ORIENTATION_LANDSCAPE;

		// Accelerometer axes follow the natural orientation, so portrait-natural devices get (-y,
		// x, z): a phone held landscape at ROTATION_90 is remapped, while a landscape-natural
		// tablet at ROTATION_0 passes readings through.
		if (o == Configuration.ORIENTATION_LANDSCAPE)
			JniLib.accelerometer(event.values[0], event.values[1], event.values[2]);
		else
			JniLib.accelerometer(-event.values[1], event.values[0], event.values[2]);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		Log.w("BLA", String.format("onWindowFocusChanged %b", hasFocus));
		super.onWindowFocusChanged(hasFocus);

		JniLib.onWindowFocusChanged(hasFocus);
	}

	public void OnEULAAccepted(boolean iAcceptedNow)
	{
	}
	
	public void downloadFileToFile(int CallbackID, int ProgressCallbackID, String URL, String PostData, String FileName, boolean WithHeader)
	{
		DownloadJob DownloadJob;
		if(m_DEBUG)
			Log.i("DownloadFileToFile", "Request to download file from: " + URL);

		// URLs containing this substring get a GET of URL+FileName, dropping the post data and
		// header framing.
		if(URL.contains("nvidia"))
		{
			if(m_DEBUG)
				Log.i("DownloadFileToFile", "Download from nvidia");

			DownloadJob = new DownloadFileToFileJob(CallbackID, ProgressCallbackID, URL+FileName, "", FileName, false);
			JniLib.getJobManager().AddJob(DownloadJob);

			if(m_DEBUG)
				Log.i("DownloadFileToFile", "Started to download file from: " + URL +" jobID: "+ DownloadJob.GetID());
		}
		else if (JniLib.amazon)
		{
			// When this JniLib flag is set the Store interface performs the download; with no such
			// interface the callback fails at once with -1.
			PXInterface i = getInterface("Store");
            if (i != null)
			{
                ((StoreInterface)i).download(CallbackID, ProgressCallbackID, URL, PostData, FileName, WithHeader);
			}
			else
			{
				JniLib.onJobFinished(CallbackID, -1, null);
			}
		}
		else
		{
			// Every other URL gets a file download job with all of the caller's options.
			DownloadJob = new DownloadFileToFileJob(CallbackID, ProgressCallbackID, URL, PostData, FileName, WithHeader);
			JniLib.getJobManager().AddJob(DownloadJob);

			if(m_DEBUG)
				Log.i("DownloadFileToFile", "Started to download file from: " + URL +" jobID: "+ DownloadJob.GetID());
		}
	}

	/**
	 * Returns the application's label, or an empty string when the package lookup fails.
	 */
	public String GetSimpleName(Context context) {
		ApplicationInfo ai = null;
		try {
			ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
		}
		final String applicationName = (String) (ai != null ? context.getPackageManager().getApplicationLabel(ai) : "");
		return applicationName;
	}
}
