package com.lanlerel.Interfaces;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.RequestResponse;
import com.amazon.ags.api.leaderboards.AGLeaderboards;
import com.amazon.ags.api.leaderboards.GetScoresResponse;
import com.lanlerel.px.JniLib;

/**
 * Leaderboards of the games service. Numeric leaderboard IDs become the service's string IDs
 * through the engine's table, and the score queries report the service's entries as an Object[].
 */
public class AGSLeaderboardInterface extends LeaderboardInterface
{
    @Override
    public void submitScore(int pLeaderboardID, long pScore, final SubmitScoreCallback pCallback)
    {
        AGLeaderboards.submitScore(JniLib.getLeaderboardStringIDByID(pLeaderboardID), pScore, new AGResponseCallback<RequestResponse>()
        {
            @Override
            public void onComplete(RequestResponse response)
            {
                if (response.isError())
                    pCallback.onFinished(-1, "submitScore failed");
                else
                    pCallback.onFinished(0, null);
            }
        });
    }

    @Override
    public void getScoreByRange(int pLeaderboardID, int range_start, int range_count, GetScoreCallback pCallback)
    {
        AGLeaderboards.getScores(JniLib.getLeaderboardStringIDByID(pLeaderboardID), range_start, range_count, new AGSGetScoresCallback(pCallback));
    }

    /**
     * Users here have no online ID (AGSOnlineInterface.GetUserData is always null), so no score can
     * be found by one.
     */
    @Override
    public void getScoreByOnlineID(int pLeaderboardID, OnlineInterface.UserData pOnlineID, GetScoreCallback pCallback)
    {
        pCallback.onFinished(null, -1, "no score by online ID");
    }

    @Override
    public void getFriendsScore(int pLeaderboardID, GetScoreCallback pCallback)
    {
        AGLeaderboards.getFriendsScores(JniLib.getLeaderboardStringIDByID(pLeaderboardID), new AGSGetScoresCallback(pCallback));
    }

    @Override
    public void getUserScore(int pLeaderboardID, GetScoreCallback pCallback)
    {
        AGLeaderboards.getLocalPlayerScore(JniLib.getLeaderboardStringIDByID(pLeaderboardID), new AGSGetScoresCallback(pCallback));
    }

    /**
     * Reports the entries as an Object[], -1 with no data on an error.
     */
    class AGSGetScoresCallback implements AGResponseCallback<GetScoresResponse>
    {
        private GetScoreCallback m_Callback;

        AGSGetScoresCallback(GetScoreCallback pCallback)
        {
            this.m_Callback = pCallback;
        }

        @Override
        public void onComplete(GetScoresResponse response)
        {
            if (response.isError())
                this.m_Callback.onFinished(null, -1, "score request failed");
            else
                this.m_Callback.onFinished(response.getScores().toArray(), 0, null); // for jni, it has to be object[]
        }
    }
}
