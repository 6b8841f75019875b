package com.lanlerel.Services.Google;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.lanlerel.Interfaces.GoogleUserAuthTokenInterface;
import com.lanlerel.px.JniLib;

/**
 * Gets and clears the auth token of the first Google account, the one getUserEmail reads, through
 * the AccountManager.
 */
public class GoogleUserAuthTokenService extends GoogleUserAuthTokenInterface
{
   private static final String ACCOUNT_TYPE = "com.google";
   private static final String AUTH_TOKEN_TYPE = "oauth2:email";

   /**
    * Asks off the UI thread and completes the request with the token (0), or -1 when there is no
    * account or the request fails.
    */
   @Override
   public void getToken(final int pCallbackID)
   {
	   new Thread(new Runnable() {
		   public void run()
		   {
			   AccountManager manager = AccountManager.get(m_Activity);
			   Account[] accounts = manager.getAccountsByType(ACCOUNT_TYPE);
			   String token = null;
			   try
			   {
				   if (accounts.length > 0)
					   token = manager.blockingGetAuthToken(accounts[0], AUTH_TOKEN_TYPE, true);
			   }
			   catch (Exception e)
			   {
				   token = null;
			   }
			   JniLib.onRequestCompleted(pCallbackID, token != null ? 0 : -1, token);
		   }
	   }).start();
   }

   @Override
   public boolean clearToken(String iToken)
   {
	   AccountManager.get(m_Activity).invalidateAuthToken(ACCOUNT_TYPE, iToken);
	   return true;
   }
}
