/*
 * Tracks network connectivity and login state as the base for online-service integrations.
 * onCreate reads the starting connection state from the ConnectivityManager, and onResume starts a
 * thread whose run loop checks it again each second, updating m_Online and calling the
 * online-state callback when it changes. The loop reads m_ConMgr, which only onCreate sets.
 * checkOnlineState and checkUserLoginState push the current state to the registered callbacks on
 * request. checkInternetConnection makes a one-off HTTP request on its own thread and reports
 * through JniLib.onRequestCompleted, while subclasses supply login, user lookup and dashboards.
 */
package com.lanlerel.Interfaces;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.lanlerel.px.JniLib;
import com.lanlerel.px.PXInterface;

import java.net.HttpURLConnection;
import java.net.URL;

public abstract class OnlineInterface extends PXInterface implements Runnable
{
	private static String m_TAG = "OnlineInterface";
	private static final boolean m_DEBUG = true;
	
	protected ConnectivityManager m_ConMgr = null;
	/**
	 * Volatile so the polling thread sees the null or replacement written by onPause on another
	 * thread.
	 */
	private volatile Thread m_PollingThread;
	
	/**
	 * Last seen connection state, set once in onCreate and afterwards only by the polling loop.
	 */
	protected boolean m_Online = false;
	
	protected   OnlineStateCallback m_OnlineStateCallback = null;
	protected   LoginStateCallback m_LoginStateCallback = null;
	
	public interface OnlineStateCallback
	{
		public void onOnlineStatechanged( boolean iOnline );
	}
	
	public interface LoginStateCallback
	{
		public void onUserLoggedIn( UserData iUser );
		public void onUserLoggedOut( UserData iUser );
	}

	public abstract class UserData
	{
		public abstract long GetUserIntID();
		public abstract String GetUserStringID();
		public abstract String GetUserName();
	}
	

	@Override
	public void onResume()
	{
        // The thread must be stored before it starts, or run() would not find itself there and
        // would return at once.
        m_PollingThread = new Thread(this);
        m_PollingThread.start();
	}	
	
	@Override
	public void onPause()
	{
		// Stopping is cooperative. The loop sees that it is no longer the polling thread on its
		// next pass, up to one second later, so a thread that a quick resume starts polls alone.
		m_PollingThread = null;
	}

	@Override
	public String getTypeName()
	{
		return "Online";		
	}

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		m_ConMgr = (ConnectivityManager)m_Activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = m_ConMgr.getActiveNetworkInfo();
        m_Online = activeNetwork != null && activeNetwork.isConnected();
    }
	
	public void run()
    {
        while(m_PollingThread == Thread.currentThread())
        {
        	NetworkInfo activeNetwork = m_ConMgr.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
            // XOR is true only when the two differ: stored false and now connected gives a
            // callback with true, while equal values skip the update.
            if( m_Online ^ isConnected )
            {
            	if(m_DEBUG)
            		Log.e( m_TAG, "online state changed to: " + isConnected );
            		
            	m_Online = isConnected;
            	if( m_OnlineStateCallback != null )
            		m_OnlineStateCallback.onOnlineStatechanged(m_Online);
            }
            try
            {
				// Poll once per second. An interrupt only ends the sleep early, and the loop then
				// checks again that it is the polling thread.
				Thread.sleep(1000);
			}
            catch( InterruptedException ex )
            {
				
			}
        }

    }
	
	
	// -------------------------------------------------
	// -----------  implementation
	// -------------------------------------------------
	
	/** abstract methods **/
	public abstract boolean IsLoggedIn();
	public abstract UserData GetUserData( long iUserID );
	public abstract UserData GetLoggedInUser();
	public abstract void Logout();
	public abstract void OpenDashboardAchievements();
	public abstract void OpenDashboardLeaderboards();
	public abstract void OpenDashboard();


	
	
	
	public boolean IsOnline() { return m_Online; }
	
	public void setOnlineStateCallback( OnlineStateCallback iCallback)
	{
		m_OnlineStateCallback = iCallback;
	}
	
	public void setLoginStateCallback( LoginStateCallback iCallback )
	{
		m_LoginStateCallback = iCallback;		
	}
	
	public String getAdvertisingID()
	{
		// Returns "-1" unless a subclass overrides it.
		return "-1";
	}
	
	public void checkOnlineState()
	{
		// fire once
		if( m_OnlineStateCallback != null )
    		m_OnlineStateCallback.onOnlineStatechanged(m_Online);		
	}
	
	public void checkUserLoginState()
	{
	   	// Reports the state as it is now, whether or not it has changed; a logged-out state passes
	   	// a null user.
	   	if( IsLoggedIn() )
    	{
    	    if( m_LoginStateCallback != null )
    	    	m_LoginStateCallback.onUserLoggedIn( GetLoggedInUser() );
    	}
    	else
    	{
    	    if( m_LoginStateCallback != null )
    	    	m_LoginStateCallback.onUserLoggedOut(null);
    	}
	}
	        

	public abstract void Login(int requestID);
	
	public void Login()
	{
		// -1 is the request ID used when the caller has none to pass.
		Login(-1);	
	}
	
	public void TryAutoLogin()
	{
		// Here auto login is a plain Login(); subclasses can override it.
		Login();	
	}
	
	
	/**
	 * Reports 0 to the callback ID only for an HTTP 200 reply; any other status or any exception,
	 * such as a connect timeout after 30 seconds, reports -1.
	 */
	public void checkInternetConnection( final int pCallbackID)
	{
		Runnable runnable = new Runnable()
	    {
	        @Override
	        public void run()
	        {
	            HttpURLConnection urlc = null;
	            try
	            {
	                URL url = new URL("http://www.google.com");
	                urlc = (HttpURLConnection) url.openConnection();
	                urlc.setRequestProperty("User-Agent", "Android Application");
	                urlc.setRequestProperty("Connection", "close");
	                urlc.setConnectTimeout(30000); 
	                urlc.connect();
	                
	                if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK)
	                {
	                	JniLib.onRequestCompleted(pCallbackID, 0, null);
	                }
	                else
	                {
	                	JniLib.onRequestCompleted(pCallbackID, -1, null);
	                }
	            }
	            catch ( Exception exc)
	            {
	                System.out.println( exc );
	                JniLib.onRequestCompleted(pCallbackID, -1, null);
	            }
	            finally
	            {
	                if (urlc != null)
	                	urlc.disconnect();
	            }
	        }
	    };
	    	    
	    // Runs on a new thread so the caller returns at once and the network call stays off the
	    // calling thread.
	    new Thread(runnable).start();
		
	}
	
	public void getUserAvatar(long ID, int callbackID)
	{
		// Fails every avatar request with -1 and no data unless a subclass overrides it.
		JniLib.onRequestCompleted(callbackID,-1,null);
	}	
}
