package com.lanlerel.Interfaces;

import com.lanlerel.px.JniLib;
import com.lanlerel.px.PXInterface;

/**
 * Base class for communication with the Trophy features
 *
 */
public abstract class TrophyInterface extends PXInterface
{
	/**
	 * Returns the java interface type name
	 */
	@Override
	public String getTypeName() { return "Trophy"; }
	
	/**
	 * The error code given here reaches the native side unchanged through JNIUnlockTrophyCallback.
	 */
	public interface UnlockTrophyCallback
	{
		public void onFinished( int iErrorCode, String iErrorMessage );
	}
	
	public interface GetTrophyInfoCallback
	{
		public void onFinished( TrophyInfo iTrophyInfo, int iErrorCode, String iErrorMessage );		
	}
	
	/**
	 * This is not a static class, so each instance needs an enclosing TrophyInterface.
	 */
	public abstract class TrophyInfo
	{
		public abstract String GetID();
		public abstract boolean IsUnlocked();
	};
	
	
	/**
	 * Unlocks a trophy
	 * @param achievementID
	 * @param iCallback
	 */
	public abstract void unlockTrophy( int achievementID, UnlockTrophyCallback iCallback );	
	
	public abstract void unlockTrophy( String achievementID, UnlockTrophyCallback iCallback );
	
	/**
	 * unlocks a trophy
	 * @param achievementID
	 * @param requestID
	 */
	public void unlockTrophy( String achievementID, int requestID )
	{
		// Wraps the request ID so the result comes back through JniLib.onRequestCompleted.
		unlockTrophy(achievementID, new JNIUnlockTrophyCallback(requestID));
	}
	
	/**
	 * unlocks a trophy
	 * @param achievementID
	 * @param requestID
	 */
	public void unlockTrophy( int achievementID, int requestID )
	{
		unlockTrophy(achievementID, new JNIUnlockTrophyCallback(requestID));
	}
	
	/**
	 * Bridges unlock results to native code. Only the error code is forwarded, and the message is
	 * dropped.
	 */
	public class JNIUnlockTrophyCallback implements UnlockTrophyCallback
	{
		private int m_CallbackID;
		
		JNIUnlockTrophyCallback( int iCallbackID )
		{
			m_CallbackID = iCallbackID;
		}
		
		public void onFinished( int iErrorCode, String iErrorMessage )
		{
			JniLib.onRequestCompleted(m_CallbackID, iErrorCode, null);
		}
	}
	
	
	/**
	 * Retrieve trophy info
	 * @param achievementID
	 * @param iCallback
	 */
	public abstract void getTrophyInfo( int achievementID, GetTrophyInfoCallback iCallback );	
	public abstract void getTrophyInfo( String achievementID, GetTrophyInfoCallback iCallback );
	/**
	 * Retrieve trophy info
	 * @param achievementID
	 * @param requestID
	 */
	public void getTrophyInfo( String achievementID, int requestID )
	{
		getTrophyInfo(achievementID, new JNIGetTrophyInfoCallback(requestID));
	}
	
	/**
	 * Retrieve trophy info
	 * @param achievementID
	 * @param requestID
	 */
	public void getTrophyInfo( int achievementID, int requestID )
	{
		getTrophyInfo(achievementID, new JNIGetTrophyInfoCallback(requestID));
	}
	
	/**
	 * Forwards the trophy info object itself as the result payload, together with the error code.
	 * The message is dropped.
	 */
	public class JNIGetTrophyInfoCallback implements GetTrophyInfoCallback
	{
		private int m_CallbackID;
		
		JNIGetTrophyInfoCallback( int iCallbackID )
		{
			m_CallbackID = iCallbackID;
		}
		
		public void onFinished( TrophyInfo iTrophyInfo, int iErrorCode, String iErrorMessage )
		{
			JniLib.onRequestCompleted(m_CallbackID, iErrorCode, iTrophyInfo);
		}
	}
	
	
	
    /* Migrate trophies to the Google games service */
	public void migrateTrophyToGoogleGamesService(int pAchievementID, int pCallbackID)
	{
		
		// default implementation does nothing
	}
	
}
