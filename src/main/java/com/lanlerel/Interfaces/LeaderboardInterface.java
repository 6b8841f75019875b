/*
 * Declares leaderboard operations that a backend implements with Java callbacks, and adds
 * overloads that take an integer callback id instead. Each id overload wraps the id in
 * JNISubmitScoreCallback or JNIGetScoreCallback and delegates to the matching abstract method. The
 * backend's result then reaches JniLib.onRequestCompleted under that same id. Subclasses implement
 * only the callback forms.
 */
package com.lanlerel.Interfaces;

import com.lanlerel.px.JniLib;
import com.lanlerel.px.PXInterface;

abstract public class LeaderboardInterface extends PXInterface
{
    public interface SubmitScoreCallback
    {
        public void onFinished(int errorCode, String errorMsg);
    }

    public interface GetScoreCallback
    {
        public void onFinished(Object data, int errorCode, String errorMsg);
    }

    /**
     * Implementations report the outcome through the callback; the integer-id overload relies on
     * that to complete its caller.
     */
    public abstract void submitScore(int LeaderboardID, long Score, SubmitScoreCallback callback);

    public void migrateScoreToGoogleGamesService(int pLeaderboardID, int pCallbackID)
    {

    }

    /**
     * Wraps the id so that the backend's onFinished call becomes an onRequestCompleted carrying
     * the error code.
     */
    public void submitScore(int pLeaderboardID, long pScore, int pCallbackID)
    {
        this.submitScore(pLeaderboardID, pScore, new JNISubmitScoreCallback(pCallbackID));
    }

    public abstract void getScoreByRange(int pLeaderboardID, int range_start, int range_count, GetScoreCallback callback);

    public void getScoreByRange(int pLeaderboardID, int range_start, int range_count, int pCallbackID)
    {
        this.getScoreByRange(pLeaderboardID, range_start, range_count, new JNIGetScoreCallback(pCallbackID));
    }

    public abstract void getScoreByOnlineID(int pLeaderboardID, OnlineInterface.UserData pOnlineID, GetScoreCallback callback);

    public void getScoreByOnlineID(int pLeaderboardID, OnlineInterface.UserData pOnlineID, int pCallbackID)
    {
        this.getScoreByOnlineID(pLeaderboardID, pOnlineID, new JNIGetScoreCallback(pCallbackID));
    }

    public abstract void getFriendsScore(int pLeaderboardID, GetScoreCallback callback);

    public void getFriendsScore(int pLeaderboardID, int pCallbackID)
    {
        this.getFriendsScore(pLeaderboardID, new JNIGetScoreCallback(pCallbackID));
    }

    public abstract void getUserScore(int pLeaderboardID, GetScoreCallback callback);

    public void getUserScore(int pLeaderboardID, int pCallbackID)
    {
        this.getUserScore(pLeaderboardID, new JNIGetScoreCallback(pCallbackID));
    }

    public	String						getTypeName() { return  "Leaderboard"; }

    /**
     * Only the error code is forwarded, with null data; the error message is dropped.
     */
    public class JNISubmitScoreCallback implements LeaderboardInterface.SubmitScoreCallback
    {
        private int m_CallbackID;

        JNISubmitScoreCallback(int iCallbackID)
        {
            this.m_CallbackID = iCallbackID;
        }

        public void onFinished(int iErrorCode, String iErrorMsg)
        {
            JniLib.onRequestCompleted(this.m_CallbackID, iErrorCode, null);
        }
    }

    public class JNIGetScoreCallback implements LeaderboardInterface.GetScoreCallback
    {
        private int m_CallbackID;

        public JNIGetScoreCallback(int iCallbackID)
        {
            this.m_CallbackID = iCallbackID;
        }

        /**
         * Forwards the backend's score data object unchanged as the result payload, along with the
         * error code; the message is dropped.
         */
        public void onFinished(Object iArray, int iErrorCode, String iErrorMsg)
        {
            JniLib.onRequestCompleted(this.m_CallbackID, iErrorCode, iArray);
        }
    }
}
