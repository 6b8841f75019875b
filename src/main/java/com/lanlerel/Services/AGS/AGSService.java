package com.lanlerel.Services.AGS;

import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.lanlerel.px.PXService;

import java.util.EnumSet;

/**
 * Ties the AmazonGamesClient lifecycle to the activity and forwards readiness events to an
 * optional listener.
 */
public class AGSService extends PXService 
{
   private static String m_TAG = "AmazonGC";
   private static final boolean m_DEBUG = false;
   
   AmazonGamesClient m_GameClient;
   AmazonGamesCallback m_Callback = null;

   EnumSet<AmazonGamesFeature> m_AGSGameFeatures;
	   
   
   public AGSService( EnumSet<AmazonGamesFeature> iFeatures )
   {
	   m_AGSGameFeatures = iFeatures;
   }
   
   @Override
   public String getServiceName() { return "AGC"; }
	   
   /**
    * Callback object for the AmazonGamesClient.
    * onServiceReady() is called when the service has connected and is ready to use
    * onServiceNotReady() is called when the service fails to connect or disconnects
    */
   AmazonGamesCallback m_AGSGameCallback = new AmazonGamesCallback() {
	        @Override
	        public void onServiceNotReady( AmazonGamesStatus status ){
	        	
	        	// If setCallback is called after the client reports its state, that earlier event
	        	// is not replayed.
	        	if( m_Callback != null )
	        		m_Callback.onServiceNotReady(status);
	        }
	        
	        @Override
	        public void onServiceReady(AmazonGamesClient agsClient) {
	        	
	            // m_GameClient stays null until this callback arrives.
	            m_GameClient = agsClient;      	            
	            // JNI is initialized before the listener is notified, so the listener always
	            // receives a client that is ready.
	            m_GameClient.initializeJni();
	        	
	        	if( m_Callback != null )
	        		m_Callback.onServiceReady(m_GameClient);	            
	        }
    };


	/**
	 * The client is initialized on every resume and released on every pause, so it is bound again
	 * each time the activity returns.
	 */
	@Override
	public void onResume()
	{
		// initialize the AmazonGamesClient with our callback, in onResume
		AmazonGamesClient.initialize(m_Activity, m_AGSGameCallback, m_AGSGameFeatures);	
	}
	
	@Override
	public void onPause()
	{	
		AmazonGamesClient.release();	
	}
	
	public void setCallback( AmazonGamesCallback iCallback )
	{
		m_Callback = iCallback;		
	}
}
