/*
 * Connects a native engine to the Android activity through static members only. The native methods
 * are the engine's entry points and callbacks; the plain static methods give it device facts,
 * files, dialogs, intents and online services. Requests that carry a jobID finish through the
 * native onRequestCompleted, either from the interface or service they are handed to, or at once
 * with -1 when that interface or service is not registered. Shared state is the activity stored by
 * setActivity, which most helpers cast to MainActivity, and one JobManager whose jobs advance only
 * when preStep runs.
 */
package com.lanlerel.px;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.lanlerel.Interfaces.GoogleUserAuthTokenInterface;
import com.lanlerel.Interfaces.LeaderboardInterface;
import com.lanlerel.Interfaces.OnlineInterface;
import com.lanlerel.Interfaces.StoreInterface;
import com.lanlerel.Interfaces.TrophyInterface;
import com.lanlerel.ZenPinball.BackgroundMusicService;
import com.lanlerel.ZenPinball.DownloadFileToMemoryJob;
import com.lanlerel.ZenPinball.IDconverter;
import com.lanlerel.ZenPinball.InputTextDialog;
import com.lanlerel.ZenPinball.JobRunResult;
import com.lanlerel.ZenPinball.MainActivity;
import com.lanlerel.ZenPinball.ShowEULAIfNeededJob;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * setActivity must run before any helper that reads m_activity, because only getInterface and
 * getService check it for null. Every other helper dereferences or casts it at once.
 */
public class JniLib {

    public static ConnectivityManager conMgr;
	private static NetworkInfo activeNetwork;
	
	private static final boolean m_DEBUG = false;
	private static final String JNI_TAG = "JniLib";
	
	/**
	 * The one job queue behind downloadFileToMemory, cancelJob and getJobManager. It is created
	 * with the class and is never replaced.
	 */
	private static JobManager m_jobManager = new JobManager();
	/**
	 * Most helpers cast this to MainActivity and preStep casts it to PXActivity, so the stored
	 * activity must be both for those calls to work.
	 */
	private static Activity m_activity = null;
	public static AssetManager m_assetManager = null;
	
	/**
	 * rate is the only shown reader. It chooses the web store link when this is true and the
	 * market: URI when it is false.
	 */
	public static boolean amazon = false;
	public static boolean plasma = false;
	
	static private boolean mSignalErrorHandled = false;
	
	static public boolean m_unlimitedDisplay = false;
	
	public static native void init(int width, int height, String language);
	public static native void step();
	public static native void shutdown();
	
	public static native void onDashboardAppear();
	public static native void onDashboardDisappear();
	
	public static native void onSurfaceCreated();
	public static native void onSurfaceChanged(int width, int height);
	
	public static native void threadedInit();
	
	public static native boolean needToQuit();
	
	public static native void muteMusic();
	
	public static native void onKiipSwarm(String reward);
	
	public static native void onPurchaseStateChangedSamsungPlasma(String productID);
	
	public static native boolean onMotion(int action, float x, float y, float coord_x1, float coord_y1, float coord_x2, float coord_y2, float scale, float orientation, float size1, float size2);
	public static native void onPause();
	public static native void onResume();

	public static native long generateNonce();
	
	public static native void saveGame();
	
	public static native void touchAdd(int id, float x, float y, float pressure);
	
	public static native void touchLock();
	public static native void touchRemoveAll();
	public static native void touchUnlock();
	
	public static native void accelerometer(float x, float y, float z);
	
	public static native boolean Use24BitFrameBuffer();
	
	public static native boolean IsUnlimitedDisplay();
	
	public static native void onOnlineStateChanged(boolean online);
		
	public static native void onUserLoggedIn(OnlineInterface.UserData userData);
	public static native void onUserLoggedOut(OnlineInterface.UserData userData);
	
	public static native void onSwarmUserLoginStateChangedForGGSMigration(boolean loggedIn, String userID);
	public static native void onSwarmOnlineStateChangedForGGSMigration(boolean online);
	
	public static native void notificationCallbackMultiTableReleased(String strNotificationID, String strMessageBody, Object[] arrayStrUniqueStringID);
	public static native void notificationCallbackShowBundle(String strNotificationID, String strBundleID);
	public static native void notificationCallbackInform(String strNotificationID, String strMessageBody);
	public static native void notificationCallbackTableReleased(String strNotificationID, int nTableID, int nPopupDialogType, String strMessageBody, String strUniqueStringID);
	public static native void notificationCallbackTexturedInform(String strNotificationID, String strTextureUniqueStringID, int nPopupDialogType);
	public static native void notificationCallbackOpenURL(String strNotificationID, String strURL, String strScreenshotURL);

	public static native String getFirstLeaderboardStringID();
	public static native String getLeaderboardStringIDByID(int leaderboardID);
	public static native String getAchievementStringIDByID(int achievementID);
	
	public static native void onWindowFocusChanged(boolean hasFocus);
	public static native void orientation(int orientation);
	
	public static native void onJobFinished(int jobID, int result, JobRunResult runResult);
	public static native void onJobTick(int jobID, Job job);
	
	/**
	 * Common completion callback for requests made with a uid.
	 * uid - the uid passed in with the request,
	 * errorStatus - 0 on success, negative on failure
	 * result - the result of the request, if any
	 */
	public static native void onRequestCompleted(int uid, int errorStatus, Object result);
	
	public static native boolean verifyWTReceipt(long gVersion, String gRegion, String gReceipt);
	
	public static native boolean onKeyDown(int keyCode);
	public static native boolean onKeyUp(int keyCode);
	
	public static native void writeLog(String tag, String msg);
	
	/**
	 * Overwrites any existing file. Every exception is swallowed, so the caller gets no failure
	 * signal; the file is closed all the same.
	 */
	public static void writeFile(String path, byte[] content) {
		try {
			File f = new File (path);
			FileOutputStream fs = new FileOutputStream(f);
			try {
				fs.write(content);
			} finally {
				fs.close();
			}
		} catch (Exception ignore) {}
	}
	
	/**
	 * Drains the job manager before calling the activity's onUpdate, so jobs queued by
	 * downloadFileToMemory progress only as often as this runs.
	 */
	public static void preStep() {
		m_jobManager.Process();
		((PXActivity)m_activity).onUpdate();
	}
	
	public static void OnStartupFinished() {
		MainActivity A = (MainActivity)m_activity;
		A.onStartupFinished();
	}
	
	/**
	 * Returns null when no activity is set, otherwise whatever MainActivity has registered under
	 * the name. The leaderboard and trophy wrappers below skip this guard and call MainActivity
	 * directly.
	 */
	public static PXInterface getInterface(String interfaceName) {
		return m_activity != null ? ((MainActivity) m_activity).getInterface(interfaceName) : null;
	}
	
	public static PXService getService(String serviceName) {
		return m_activity != null ? ((MainActivity) m_activity).getService(serviceName) : null;
	}

	/**
	 * Each wrapper in this group follows one pattern. It looks up a named interface, converts the
	 * engine's int ID with IDconverter.get, and passes jobID along so the interface can answer
	 * later. When the interface is missing, onRequestCompleted(jobID, -1, null) is sent before
	 * returning.
	 */
	public static void submitScore(int leaderboardID, long score, int jobID) {
		PXInterface lb = ((MainActivity)m_activity).getInterface("Leaderboard");
		if(lb != null)
			((LeaderboardInterface)lb).submitScore(IDconverter.get(leaderboardID), score, jobID);
		else {
			onRequestCompleted(jobID, -1, null);
		}
	}
	
	/**
	 * Asks for the fixed range 1 to 100 from the leaderboard. A missing "Leaderboard" interface
	 * fails the job with -1.
	 */
	public static void getScore(int leaderboardID, int jobID) {
		PXInterface lb = ((MainActivity)m_activity).getInterface("Leaderboard");
		if(lb != null)
			((LeaderboardInterface)lb).getScoreByRange(IDconverter.get(leaderboardID), 1, 100, jobID);
		else {
			onRequestCompleted(jobID, -1, null);
		}	
	}
	
	/**
	 * Both interfaces must exist. "Online" is looked up only when "Leaderboard" was found, so a
	 * missing leaderboard leaves onlineInterface null and fails the job. The user's long ID
	 * becomes a UserData through the online interface before the score request goes out.
	 */
	public static void getScoreByOnlineID(int jobID, long userID, int leaderboardID) {
		PXInterface lb = ((MainActivity)m_activity).getInterface("Leaderboard");
		PXInterface onlineInterface = null;
		
		if(lb != null)

			onlineInterface = ((MainActivity)m_activity).getInterface("Online");
			
		if(onlineInterface != null) {

			((LeaderboardInterface)lb).getScoreByOnlineID(IDconverter.get(leaderboardID), ((OnlineInterface)onlineInterface).GetUserData(userID), jobID);

		}else {

			onRequestCompleted(jobID, -1, null);

		}	
	}
	
	public static void getFriendsScore(int leaderboardID, int jobID) {
		PXInterface lb = ((MainActivity)m_activity).getInterface("Leaderboard");
		if(lb != null)
			((LeaderboardInterface)lb).getFriendsScore(IDconverter.get(leaderboardID), jobID);
		else {
			onRequestCompleted(jobID, -1, null);
		}
	}
	
	public static void getUserScore(int leaderboardID, int jobID) {
		PXInterface lb = ((MainActivity)m_activity).getInterface("Leaderboard");
		if(lb != null)
			((LeaderboardInterface)lb).getUserScore(IDconverter.get(leaderboardID), jobID);
		else {
			onRequestCompleted(jobID, -1, null);
		}	
	}
	
	/**
	 * Same pattern with the "Trophy" interface. The achievement ID goes through IDconverter.get,
	 * and a missing interface fails the job with -1.
	 */
	public static void unlockAchivement(int achivement, int jobID) {
		PXInterface trophy = ((MainActivity)m_activity).getInterface("Trophy");
		if(trophy != null)
			((TrophyInterface)trophy).unlockTrophy(IDconverter.get(achivement), jobID);
		else {
			onRequestCompleted(jobID, -1, null);
		}
	}
	
	public static void loadAchiInfo(int achi, int jobID) {
		PXInterface trophy = ((MainActivity)m_activity).getInterface("Trophy");
		if(trophy != null)
			((TrophyInterface)trophy).getTrophyInfo(IDconverter.get(achi), jobID);
		else {
			onRequestCompleted(jobID, -1, null);
		}
	}
	
	/**
	 * Handed whole to MainActivity, unlike the in-memory download below, which goes through this
	 * class's job manager.
	 */
	public static void downloadFileToFile(int jobID, int progressCallbackID, String strURL, String strPostData, String strFilename, boolean withHeader) {
		((MainActivity)m_activity).downloadFileToFile(jobID, progressCallbackID, strURL, strPostData, strFilename, withHeader);
	}
	
	/**
	 * The job only runs when preStep calls Process, and cancelJob(jobID) can remove it by the same
	 * ID.
	 */
	public static void downloadFileToMemory(int jobID, int progressCallbackID, String strURL, String strPostData, boolean withHeader) {
		DownloadFileToMemoryJob DownloadJob = new DownloadFileToMemoryJob(jobID, progressCallbackID, strURL, strPostData, withHeader);
		m_jobManager.AddJob(DownloadJob);		
	}
	
	public static void cancelJob(int jobID) {
		m_jobManager.CancelJob(jobID);
	}
	
	/**
	 * Writes a crash report to the external files dir: version code, build date and time, the
	 * message, then the current call stack. Only IOException is caught and logged.
	 */
	public static void onAssertionFailed(String msg, int VersionCode, String buildDate, String buildTime) {
		FileWriter Writer = null;
		try {
			File DirHandler = m_activity.getExternalFilesDir(null);
			// The file name embeds Date.toString(). Its colons, which FAT file systems refuse in a
			// name, become dashes.
			File FileHandler = new File(DirHandler.getAbsolutePath() + "/crash" + Calendar.getInstance().getTime().toString().replace(':', '-') + ".log");
			
			Writer = new FileWriter(FileHandler);

			Writer.append("AppVersion: "+VersionCode+"\n");
			Writer.append("\tBuildDate: "+buildDate+"\n");
			Writer.append("\tBuildTime: "+buildTime+"\n");

			Writer.append("\nText: " + msg + "\n");

			Writer.append("\n\ncall stack:\n");
			// This is the stack of the calling thread. Its first entries are getStackTrace itself
			// and this method, followed by whoever reported the failure.
			StackTraceElement[] Stak = Thread.currentThread().getStackTrace();
			for (int i = 0; i < Stak.length; i++) {
				Writer.append(Stak[i].toString() + "\n");
			}

			Writer.flush();

			Log.i("onAssertionFailed","crash.log saved to "+FileHandler.getAbsolutePath());
		} catch (IOException e) {
			Log.i("onAssertionFailed","Can't save msg: " + e.getMessage());
		}
		// The writer is closed after both the success and the IOException path, because the close
		// sits outside the try.
		if(Writer != null)
			try {
				Writer.close();
			} catch (IOException ignore) {}
	}
	
	/**
	 * Returns the app's private files dir, or "" when getFilesDir returns null.
	 */
	public static String getInternalStoragePath() {
			File DirHandler = m_activity.getFilesDir();
			return  DirHandler != null ? DirHandler.getAbsolutePath() :"";
	}
	
	/**
	 * Block count is widened to long before multiplying, so large volumes do not overflow int. For
	 * example, 1000 free blocks of 4096 bytes give 4096000 bytes, which is 4000 KB.
	 */
	public static long getInternalStorageFreeSpace() {
		StatFs statFs = new StatFs(getInternalStoragePath());
		long availableBlockCount = statFs.getAvailableBlocks();
		long blockSize = statFs.getBlockSize();
		long FreeKB = availableBlockCount * blockSize / 1024;
		Log.i("JNILib", "getInternalStorageFreeSpace -> " + FreeKB);
		return FreeKB;
	}
	
	/**
	 * Returns "" unless external storage reports MEDIA_MOUNTED and getExternalFilesDir gives a
	 * directory.
	 */
	public static String getExternalStoragePath() {
		String State = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(State)) {
			File DirHandler = m_activity.getExternalFilesDir(null);
			if (DirHandler != null) {
				return DirHandler.getAbsolutePath();
			}
		}
		return "";
	}
	
	public static long getExternalMemoryCardFreeSpace() {
		String path = getExternalMemoryCardPath();
		// No memory card path: StatFs would throw on "", and the card has no free space.
		if (path.length() == 0)
			return 0;
		StatFs statFs = new StatFs(path);
		long availableBlockCount = statFs.getAvailableBlocks();
		long blockSize = statFs.getBlockSize();
		// Same arithmetic as the internal figure: available blocks times block size, divided by
		// 1024 to give whole KB.
		long FreeKB = availableBlockCount * blockSize / 1024;
		Log.i("JNILib", "getExternalMemoryCardFreeSpace -> " + FreeKB);
		return FreeKB;
	}
	
	/**
	 * Builds the app's folder under the SECONDARY_STORAGE environment value, with a trailing
	 * slash, for example <value>/Android/data/<package>/files/. It creates the folder if it is
	 * absent. It returns "" when the variable is unset, when mkdirs fails, or when anything
	 * throws.
	 */
	public static String getExternalMemoryCardPath() {
		String path = "";
		try {
			String secStore = System.getenv("SECONDARY_STORAGE");
			if(secStore == null) {
				return "";
			}
			path = secStore + "/Android/data/" + m_activity.getPackageName() + "/files/";
			File dir = new File(path);
			if(!dir.exists()) {
				boolean success = dir.mkdirs();
				if(!success) {
					path = "";
				}
			}
		}
		catch(Exception e)
		{
			return "";
		}
		return path;
	}
	
	/**
	 * Resolves the name against the external files dir when storage is mounted, otherwise against
	 * the internal files dir. It reports status 0 to callbackID whether or not a file existed or
	 * was deleted.
	 */
	public static void DeleteTableByFileName(int callbackID, String strFileName) {
		String absoluteFileName;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File dir = m_activity.getExternalFilesDir(null);
			absoluteFileName = dir.getAbsolutePath() + "/";
		} else {
			absoluteFileName = m_activity.getFilesDir().getAbsolutePath() + "/";
		}
		absoluteFileName += strFileName;
		
		File f = new File(absoluteFileName);
		if(f.exists()){
			f.delete();
		}
		
		onRequestCompleted(callbackID, 0, null);
	}
	
	public static boolean HasVibrator() {
		Vibrator vibrator = (Vibrator) m_activity.getSystemService(Context.VIBRATOR_SERVICE);
		return vibrator != null && vibrator.hasVibrator();
	}
	
	public static boolean IsRunningOnAndroidTV() {
		UiModeManager m = (UiModeManager) m_activity.getSystemService(Context.UI_MODE_SERVICE);
		return (m != null && m.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION);
	}

	public static void Vibrate(int miliseconds) {
		Vibrator vibrator = (Vibrator) m_activity.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null && vibrator.hasVibrator()) {
			vibrator.vibrate(miliseconds);
		}
	}
	
	/**
	 * Appends the name directly, relying on the trailing slash from getExternalMemoryCardPath.
	 * When that path is "", the name is used as it stands.
	 */
	public static void deleteExistingFileOnMemoryCard(String strFileName) {
			String absoluteFileName;
			absoluteFileName = getExternalMemoryCardPath();
			absoluteFileName += strFileName;
			File f = new File(absoluteFileName);
			if(f.exists()){
				f.delete();
			}
	}
		
	
	/**
	 * The EULA job is only posted to the UI thread. The NeedToShowEULA check then runs on the
	 * calling thread, and if no EULA is needed, acceptance is reported at once with
	 * ignoreEnabledFlag false.
	 */
	public static void showEULAIfNeeded(int jobID, String title, String accept, String refuse, String textFile) {
		ShowEULAIfNeededJob EulaJob = new ShowEULAIfNeededJob(jobID, title, accept, refuse, textFile);
		m_activity.runOnUiThread(EulaJob);
		
		if(!ShowEULAIfNeededJob.NeedToShowEULA(getActivity()))
		{
			((MainActivity)getActivity()).OnEULAAccepted(false);
		}
	}
	
	public static void OnEULAAccepted(boolean ignoreEnabledFlag) {
		((MainActivity)getActivity()).OnEULAAccepted(ignoreEnabledFlag);
	}
	
	/**
	 * Does nothing when no "Online" interface is registered.
	 */
	public static void TryAutoLoginToOnlineInterface() {
		PXInterface GGSOnline = getInterface("Online");
		if(GGSOnline != null){
			((OnlineInterface)GGSOnline).TryAutoLogin();
		}
	}
	
	/**
	 * Copies the EULA page and its two images to the external files dir, overwriting earlier
	 * copies. A failed copy is only printed, its streams closed, and the loop goes on. The page is
	 * then opened as text/html through ACTION_VIEW.
	 */
	public static void ShowEULAInBrowser(){
		String[] strSourceFiles = {"eula.html", "backgr_pp.png", "zen_logo.png"};
		AssetManager assetManager = m_activity.getAssets();
		// Copy the EULA page and its images out of the assets so a browser can open them
		for(String fname : strSourceFiles){
			// Each copy overwrites any file of the same name in the external files dir. If that
			// path is "", the destination falls back to "/" plus the file name.
			File destFile = new File(JniLib.getExternalStoragePath() + "/" + fname);
			InputStream in = null;
			OutputStream out = null;
			try {
				in = assetManager.open(fname);
				out = new FileOutputStream(destFile);
			
				byte[] buffer = new byte[1024];
				int read;
				while((read = in.read(buffer)) != -1){
					out.write(buffer, 0, read);
				}
				in.close();
				in = null;
				out.flush();
				out.close();
				out = null;
			} catch (Exception e) {
				e.printStackTrace();
			}					
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException ignore) {}
		}

		// Opens the copied page by file URI with the text/html type. startActivity is not guarded
		// here, unlike playYoutube.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(JniLib.getExternalStoragePath() + "/eula.html")), "text/html");
		m_activity.startActivity(intent);
	}
	
	public static JobManager getJobManager() {
		return m_jobManager;
	}
	
	public static Activity getActivity() {
		
		return m_activity;
	
	}
	
	/**
	 * Every later helper reads the stored activity, so this has to be called before the engine
	 * uses them.
	 */
	public static void setActivity(Activity a) {
		
		m_activity = a;
		
	}
	
	/**
	 * Same value as DeviceGetAndroidID: the Settings.Secure ANDROID_ID for this device.
	 */
	public static String getAndroidID() {
		return Secure.getString(m_activity.getContentResolver(), Secure.ANDROID_ID);
		
	}
	
	/**
	 * Returns PackageInfo.firstInstallTime in milliseconds since the epoch, or 0 when the package
	 * lookup throws NameNotFoundException.
	 */
	public static long getInstalled() {
		
		long firstInstallTime = 0;
		
		try {
			
			PackageInfo Info = m_activity.getPackageManager().getPackageInfo(m_activity.getPackageName(), 0);
			
			firstInstallTime = Info.firstInstallTime;
			
		} catch (NameNotFoundException e){
			
			e.printStackTrace();
			
		}
		
		return firstInstallTime;
		
	}
	
	/**
	 * Opens any URI string with ACTION_VIEW. When no app can handle it, the
	 * ActivityNotFoundException is logged and the call returns quietly.
	 */
	public static void playYoutube(String path) {

		final Uri uri = Uri.parse(path);
	    final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	    
	    try {
	    	
	        getActivity().startActivity(intent);
	        
	    } catch (ActivityNotFoundException ex) {
	    	
	        Log.e("JniLib", ex.toString());
	        
	    }

	}
	
	/**
	 * Sends a blocking GET on the calling thread and discards the body. BasicResponseHandler
	 * throws for statuses of 300 and above, and that error is logged like any other. Each call
	 * builds its own client and shuts its connection manager down in finally.
	 */
	public static void PingURL(String url) {
		
        HttpClient Client = new DefaultHttpClient();  
        try {
        	HttpGet httpget = new HttpGet(url); 
        	ResponseHandler<String> responseHandler = new BasicResponseHandler();
            Client.execute(httpget, responseHandler);
        } catch(Exception e) {
        	
        	Log.e("HTTP GET:", e.toString());
        	
        } finally {
        	Client.getConnectionManager().shutdown();
        }  
         
	}

	/**
	 * Both branches open a store page for this package with ACTION_VIEW. A missing handler is not
	 * caught here.
	 */
	public static void rate() {
		
		if(amazon) {
			
			final String packageName = getActivity().getPackageName();

			String url = "http://www.amazon.com/gp/mas/dl/android?p="+packageName;

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			getActivity().startActivity(intent);
			
		} else {
		
			getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
		
		}
		
	}
	
	/**
	 * The result is 0 when there is no manager or no active network, 1 for TYPE_ETHERNET and 2 for
	 * TYPE_WIFI. For TYPE_MOBILE the subtype decides: 3 for the first group of subtypes, 4 for the
	 * second group, 5 for NETWORK_TYPE_LTE and 255 otherwise. Any other network type is also 255.
	 */
	public static int DeviceGetNetworkType() {
		int type = 0;
		
		ConnectivityManager connectivityManager = (ConnectivityManager) m_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null){
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			if (info != null) 
	        {
				if(info.getType() == ConnectivityManager.TYPE_ETHERNET) {
					type = 1;
				} else if(info.getType() == ConnectivityManager.TYPE_WIFI) {
					type = 2;
				} else if(info.getType() == ConnectivityManager.TYPE_MOBILE) {
	        		switch(info.getSubtype()) {
		        		case TelephonyManager.NETWORK_TYPE_1xRTT:
		        		case TelephonyManager.NETWORK_TYPE_CDMA:
		        		case TelephonyManager.NETWORK_TYPE_EDGE:
		        		case TelephonyManager.NETWORK_TYPE_GPRS:
		        		case TelephonyManager.NETWORK_TYPE_IDEN:
		        			type = 3;
		        			break;
		        		case TelephonyManager.NETWORK_TYPE_EHRPD:        
		        		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		        		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		        		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		        		case TelephonyManager.NETWORK_TYPE_HSDPA:
		        		case TelephonyManager.NETWORK_TYPE_HSPA:
		        		case TelephonyManager.NETWORK_TYPE_HSPAP:
		        		case TelephonyManager.NETWORK_TYPE_HSUPA:
		        		case TelephonyManager.NETWORK_TYPE_UMTS:				        			
		        			type = 4;
		        			break;
		        		case TelephonyManager.NETWORK_TYPE_LTE:
							type = 5;
							break;
		        		default:
		        			type = 255;
		        	}      		
	        	} else {
	        		type = 255;
	        	}
	        }
		}
		
		return type;
	}
	
	public static String DeviceGetAndroidID() {
		return Secure.getString(m_activity.getContentResolver(), Secure.ANDROID_ID);
	}
	
	/**
	 * The device name here is the same manufacturer-plus-model string that DeviceGetDeviceName
	 * returns.
	 */
	public static DeviceInfo DeviceGetDeviceInfo() {
		return new DeviceInfo(Build.VERSION.RELEASE, Build.MANUFACTURER+" "+Build.MODEL);		
	}
	
	public static String DeviceGetDeviceName() {
		return Build.MANUFACTURER+" "+Build.MODEL;	
	}
	
	public static String DeviceGetDetailedDeviceInfo() {
		return "DEVICE: " + Build.DEVICE + " HARDWARE: " + Build.HARDWARE + " MANUFACTURER: " + Build.MANUFACTURER + " MODEL: " + Build.MODEL + " PRODUCT: " + Build.PRODUCT;
	}
	
	/**
	 * Returns versionName, not versionCode, and "UNKNOWN" if the lookup throws.
	 */
	public static String DeviceGetGameVersionCode() {
		String version = "UNKNOWN";
		try {
		    PackageInfo pInfo = m_activity.getPackageManager().getPackageInfo(m_activity.getPackageName(), 0);
		    version = pInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * Returns the store-specific name only when a "Store" interface exists and reports
	 * isAmazonStore. With no Store interface the result is "Android".
	 */
	public static String GetPlatform() {
		StoreInterface store = ((StoreInterface)((MainActivity)m_activity).getInterface("Store"));
		
		if(store != null && store.isAmazonStore())
			return "Amazon";
		else
			return "Android";
	}
	
	/**
	 * Width and height in pixels are divided by densityDpi to give inches, and the diagonal is
	 * taken by Pythagoras. For example, 1080x1920 at 480 dpi gives 2.25 and 4 inches, so the
	 * diagonal is sqrt(5.0625 + 16), about 4.59. The float is returned as text.
	 */
	public static String GetDeviceScreenDiagonalSizeInInches() {
		DisplayMetrics dm = new DisplayMetrics();
		m_activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		double x = 0, y = 0;
		int widthPixels = dm.widthPixels;
		int heightPixels = dm.heightPixels;
		int densityDpi = dm.densityDpi;
		float screenInches;

		x = (double) widthPixels / densityDpi;
		y = (double) heightPixels / densityDpi;
		x = Math.pow(x, 2);
		y = Math.pow(y, 2);
		screenInches = (float) Math.sqrt(x + y);
		
		return "" + screenInches;
	}
	
	/**
	 * Exact, case-sensitive match against Build.MANUFACTURER.
	 */
	public static boolean IsAmazonDevice() {
		return (Build.MANUFACTURER.equals("Amazon"));
	}
	
	public static String DeviceGetOSVersion() {
		return Build.VERSION.RELEASE;
	}
	
	public static String GetGoogleAccountName() {
		MainActivity A = (MainActivity)m_activity;
		return A.getUserName();
	}
	
	public static String GetGoogleAccount() {
		MainActivity A = (MainActivity)m_activity;
		return A.getUserEmail();
	}
	
	/**
	 * A missing "GoogleUserAuthToken" service fails the job with -1. Otherwise the service answers
	 * the job itself.
	 */
	public static void getGoogleAuthInfo(int jobID) {
		PXService s = ((MainActivity)m_activity).getService("GoogleUserAuthToken");
		if(s == null)
			onRequestCompleted(jobID, -1, null);
		else {
			((GoogleUserAuthTokenInterface)s).getToken(jobID);
		}
	}
	
	/**
	 * Nothing is cleared for an empty token or when the service is absent.
	 */
	public static void clearGoogleAuthInfo(String token) {
		PXService s = ((MainActivity)m_activity).getService("GoogleUserAuthToken");
		if(s != null && token.length() > 0)
			((GoogleUserAuthTokenInterface)s).clearToken(token);
	}
	
	/**
	 * Always reports success (0), whether or not the "MPSwarmOnline" interface existed to open its
	 * dashboard.
	 */
	public static void migrateLoginToSwarm(int jobID) {
		PXInterface marvelPinballSwarmOnlineInterface = ((MainActivity)m_activity).getInterface("MPSwarmOnline");
    	
    	if(marvelPinballSwarmOnlineInterface!=null){
    		((OnlineInterface)marvelPinballSwarmOnlineInterface).OpenDashboard();
    	}
    	onRequestCompleted(jobID, 0, null);
	}
	
	/**
	 * Unlike the leaderboard wrappers above, this passes the raw leaderboardID with no IDconverter
	 * step. A missing interface fails the job with -1.
	 */
	public static void migrateScoreForLeaderboard(int leaderboardID, int jobID) {
		PXInterface leaderboardInterface = ((MainActivity)m_activity).getInterface("MPSwarmLeaderboard");
		
		if(leaderboardInterface != null) {
			((LeaderboardInterface)leaderboardInterface).migrateScoreToGoogleGamesService(leaderboardID, jobID);
		} else {
			onRequestCompleted(jobID, -1, null);
		}
	}
	
	/**
	 * Also passes the raw achievementID and fails the job with -1 when "MPSwarmTrophy" is absent.
	 */
	public static void migrateTrophy(int achievementID, int jobID) {
		PXInterface trophyInterface = ((MainActivity)m_activity).getInterface("MPSwarmTrophy");
		
		if(trophyInterface != null) {
			((TrophyInterface)trophyInterface).migrateTrophyToGoogleGamesService(achievementID, jobID);
		} else {
			onRequestCompleted(jobID, -1, null);
		}
	}
	
	/**
	 * The body starts with two lines, for example "AppVersionName:1.2" and "AppVersionCode:12",
	 * followed by the caller's text and a blank line. Each value falls back to "UNKNOWN" on its
	 * own. An attachment is added only for a non-empty path, and the user picks the mail app from
	 * a chooser.
	 */
	public static void ShowMailAppWithParams(String mailTo, String subject, String text, String attachmentPath) {
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", mailTo, null));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		String txt = "AppVersionName:";
		try {
			txt += m_activity.getPackageManager().getPackageInfo(m_activity.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			txt += "UNKNOWN";
		}
		txt += "\n";
		txt += "AppVersionCode:";
		try {
			txt += m_activity.getPackageManager().getPackageInfo(m_activity.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			txt += "UNKNOWN";
		}
		txt += "\n";
		txt += text;
		txt += "\n\n";
		emailIntent.putExtra(Intent.EXTRA_TEXT, txt);
		if (attachmentPath.length() > 0) {
			emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(attachmentPath)));
		}
		m_activity.startActivity(Intent.createChooser(emailIntent, "Send email..."));
	}
	
	public static void ProcessPushNotification(String data) {
		try {
			// Fields separated by ';' become param1, param2 and so on, in order. String.split
			// drops trailing empty fields, so "7;Hi;InformCommand;;" yields only three params.
			// Empty fields in the middle stay as "" and pass the null checks.
			String[] split = data.split(";");

			HashMap<String, String> hashMap = new HashMap<String, String>();

			for(int i=0; i<split.length; i++)
			{
				hashMap.put("param"+(i+1), split[i]);
			}

			String strNotificationID = hashMap.get("param1");
			String strMessageBody = hashMap.get("param2");	

			String strCommand = hashMap.get("param3");

			// param1 to param3 (notification ID, message body, command) are required for every
			// command. Any missing one drops the notification silently.
			if(strCommand == null || strNotificationID == null || strMessageBody == null){
				return;
			}

			if(strCommand.equalsIgnoreCase("MultiTableReleasedCommand")){
				String strBundleID = hashMap.get("param4");

				if(strBundleID == null){
					return;
				}

				ArrayList<String> listStrUniqueStringID = new ArrayList<String>();

				// Because keys are unique, the map size equals the field count. For
				// "7;Hi;MultiTableReleasedCommand;B1;t1;t2", the size is 6, so k runs from 5 to 6
				// and collects t1 and t2. At least one ID is required.
				for(int k=5; k<=hashMap.size(); k++){
					String strUniqueStringID = hashMap.get("param" + k);

					if(strUniqueStringID != null)
					{
						listStrUniqueStringID.add(strUniqueStringID);
					}
				}

				if(listStrUniqueStringID.size() == 0){
					return;
				}

				// The second argument passed here is the param4 bundle ID, not the param2 message
				// body.
				notificationCallbackMultiTableReleased(strNotificationID, strBundleID, listStrUniqueStringID.toArray());	
			}else if(strCommand.equalsIgnoreCase("ShowBundleCommand")){
				String strBundleID = hashMap.get("param4");

				if(strBundleID == null){
					return;
				}

				notificationCallbackShowBundle(strNotificationID, strBundleID);

			}else if(strCommand.equalsIgnoreCase("InformCommand")){
				String strNotificationString = hashMap.get("param4");

				if(strNotificationString == null){
					return;
				}

				notificationCallbackInform(strNotificationID, strNotificationString);		

			}else if(strCommand.equalsIgnoreCase("NewTableReleasedCommand")){
				String nTableID = hashMap.get("param4");
				String nPopupDialogType = hashMap.get("param5");
				String strText = hashMap.get("param6");
				String strUniqueStringID = hashMap.get("param7");

				if((nTableID == null) || (nPopupDialogType == null) || (strText == null) || (strUniqueStringID == null)){
					return;
				}

				// A non-numeric table ID or dialog type throws NumberFormatException, which the
				// outer catch swallows, so the notification is dropped. Commands that match no
				// branch are ignored as well.
				int nResultTableID = Integer.valueOf(nTableID);
				int nResultPopupDialogType = Integer.valueOf(nPopupDialogType);

				notificationCallbackTableReleased(strNotificationID, nResultTableID, nResultPopupDialogType, strText, strUniqueStringID);

			}else if(strCommand.equalsIgnoreCase("TexturedInformCommand")){
				String strTextureServerID = hashMap.get("param4");
				String nPopupDialogType = hashMap.get("param5");

				if((nPopupDialogType == null) || (strTextureServerID == null)){
					return;
				}

				int nResultPopupDialogType = Integer.valueOf(nPopupDialogType);
				notificationCallbackTexturedInform(strNotificationID, strTextureServerID, nResultPopupDialogType);

			}else if(strCommand.equalsIgnoreCase("OpenURLCommand")){
				// Both the URL and the screenshot URL (param4 and param5) are required before the
				// native callback runs.
				String strURL = hashMap.get("param4");
				String strScreeshotURL = hashMap.get("param5");

				if((strURL == null) || (strScreeshotURL == null)){
					return;
				}

				notificationCallbackOpenURL(strNotificationID, strURL, strScreeshotURL);
			}
		} catch (Exception ignore) {}
	}
	
	/**
	 * Does nothing when no "BackgroundMusicService" is registered.
	 */
	public static void requestAudioFocus() {
		PXService s = ((MainActivity)m_activity).getService("BackgroundMusicService");
		if(s != null) {
			((BackgroundMusicService)s).requestAudioFocus();
		}
	}
	
	/**
	 * The box is built on the calling thread and shown by posting it to the UI thread. This
	 * overload has one button, and the one below adds a second.
	 */
	public static void openSystemMsgBox(int jobID, String msg, String btnText1){
		SystemMsgBox msgBox = new SystemMsgBox(jobID, msg, btnText1);
		m_activity.runOnUiThread(msgBox);
	}
	
	public static void openSystemMsgBox(int jobID, String msg, String btnText1, String btnText2){
		SystemMsgBox msgBox = new SystemMsgBox(jobID, msg, btnText1, btnText2);
		m_activity.runOnUiThread(msgBox);
	}
	
	/**
	 * Show is called directly on the calling thread, not posted through runOnUiThread like the
	 * message boxes above. callbackIndex is handed to the dialog unchanged.
	 */
	public static void ShowInputTextDialog(String text, String btn1, String btn2, int callbackIndex) {
		InputTextDialog d = new InputTextDialog((MainActivity)m_activity);
		d.Show(text, btn1, btn2, callbackIndex);
	}
}
