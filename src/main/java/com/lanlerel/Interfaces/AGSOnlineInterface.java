/*
 * Tracks whether a local player is signed in to the games client and reports changes to the shared
 * login callback. onCreate fetches the service registered under "AGC" and attaches
 * m_AGSGameCallback to it. When the service is ready, the callback makes a second request for the
 * local player profile. A good reply stores the player in m_User, wraps it in m_UserData and calls
 * onUserLoggedIn. A not-ready service or a profile error clears both fields and calls
 * onUserLoggedOut with null. IsLoggedIn and GetLoggedInUser only read those fields, so they
 * reflect the latest callback.
 */
package com.lanlerel.Interfaces;

import android.os.Bundle;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.profiles.AGProfiles;
import com.amazon.ags.api.profiles.Player;
import com.amazon.ags.api.profiles.RequestPlayerProfileResponse;
import com.lanlerel.Services.AGS.AGSService;

public class AGSOnlineInterface extends OnlineInterface
{
    /**
     * Comes from the activity's service lookup; if nothing is registered under "AGC" it stays
     * null, no callback is attached, and the user remains logged out.
     */
    protected AGSService			m_Service		= null;
    /**
     * m_User and m_UserData are set and cleared together in every branch of the callback, so
     * m_UserData is non-null exactly when IsLoggedIn returns true.
     */
    protected Player			m_User			= null;
    protected AGSUserData			m_UserData		= null;
    private static final boolean	m_DEBUG	= false;
    private static String			m_TAG				= "AmazonGC";
    AmazonGamesCallback				m_AGSGameCallback	= new AmazonGamesCallback()
                                                        {
                                                            @Override
                                                            public void onServiceNotReady(AmazonGamesStatus status)
                                                            {
                                                                // Both fields are cleared before the listener runs,
                                                                // so a listener that calls IsLoggedIn or
                                                                // GetLoggedInUser already sees the logged-out state.
                                                                m_User = null;
                                                                m_UserData = null;
                                                                if (m_LoginStateCallback != null)
                                                                    m_LoginStateCallback.onUserLoggedOut(null);
                                                            }

                                                            @Override
                                                            public void onServiceReady(AmazonGamesClient gameClient)
                                                            {
                                                                // A ready service alone does not count as a login;
                                                                // the login is reported only when this asynchronous
                                                                // profile request returns without error.
                                                                AGProfiles.getLocalPlayerProfile(new AGResponseCallback<RequestPlayerProfileResponse>()
                                                                {
                                                                    @Override
                                                                    public void onComplete(RequestPlayerProfileResponse response)
                                                                    {
                                                                        if (!response.isError())
                                                                        {
                                                                            // Both fields are assigned before onUserLoggedIn, so
                                                                            // the listener receives the same object that
                                                                            // GetLoggedInUser will return.
                                                                            m_User = response.getPlayer();
                                                                            m_UserData = new AGSUserData(m_User);
                                                                            // m_LoginStateCallback is inherited and may be
                                                                            // unset, in which case the state still changes but
                                                                            // nobody is notified.
                                                                            if (m_LoginStateCallback != null)
                                                                                m_LoginStateCallback.onUserLoggedIn(m_UserData);
                                                                        }
                                                                        else
                                                                        {
                                                                            // A profile error is handled exactly like
                                                                            // onServiceNotReady.
                                                                            m_User = null;
                                                                            m_UserData = null;
                                                                            if (m_LoginStateCallback != null)
                                                                                m_LoginStateCallback.onUserLoggedOut(null);
                                                                        }
                                                                    }
                                                                });
                                                            }
                                                        };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The cast assumes the service registered under this key is an AGSService. The callback is
        // attached before the parent's onCreate runs.
        m_Service = (AGSService) m_Activity.getService("AGC");
        if (m_Service != null)
            m_Service.setCallback(m_AGSGameCallback);
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean IsLoggedIn()
    {
        return m_User != null;
    }


    @Override
    public void OpenDashboard()
    {
    }


    @Override
    public void Login()
    {
    }

    @Override
    public void TryAutoLogin()
    {
    }

    @Override
    public void Login(int pCallbackID)
    {
    }

    @Override
    public void Logout()
    {
    }


    @Override
    public OnlineInterface.UserData GetLoggedInUser()
    {
        // Returns null while logged out, because it shares its lifetime with m_User.
        return m_UserData;
    }


    @Override
    public OnlineInterface.UserData GetUserData(long pUserID)
    {
        return null;
    }

    @Override
    public void OpenDashboardLeaderboards()
    {

    }

    @Override
    public void OpenDashboardAchievements()
    {

    }


    /**
     * An inner, non-static class, so each instance also keeps a reference to the enclosing
     * interface. Both string getters return the player's alias, and the integer id is fixed at 0,
     * so the alias is the only identifier it exposes.
     */
    public class AGSUserData extends OnlineInterface.UserData
    {
        protected Player	m_Player = null;


        /**
         * The player is stored without a null check; the only place in this file that creates an
         * instance is the callback's success path.
         */
        AGSUserData(Player pPlayer)
        {
            this.m_Player = pPlayer;
        }

        public String GetUserName()
        {
            return this.m_Player.getAlias();
        }

        public String GetUserStringID()
        {
            return this.m_Player.getAlias();
        }

        public long GetUserIntID()
        {
            return 0;
        }

        public Player GetPlayer()
        {
            return this.m_Player;
        }
    }
}
