/*
 * Unlocks achievements and reads their state through the games service, turning each asynchronous
 * response into a status code for the caller's callback. The int overloads only map the ID through
 * the engine's table and hand off to the String overloads, which make the service calls. A
 * successful lookup is wrapped in AGSTrophyInfo before it is passed on.
 */
package com.lanlerel.Interfaces;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.RequestResponse;
import com.amazon.ags.api.achievements.AGAchievements;
import com.amazon.ags.api.achievements.Achievement;
import com.amazon.ags.api.achievements.GetAchievementResponse;
import com.lanlerel.px.JniLib;

/**
 * Achievements of the games service. Numeric achievement IDs become the service's string IDs
 * through the engine's table.
 */
public class AGSTrophyInterface extends TrophyInterface
{
    @Override
    public void unlockTrophy(int pAchievementID, UnlockTrophyCallback pCallback)
    {
        // Both ID forms end in the same service call and the same completion rule.
        unlockTrophy(JniLib.getAchievementStringIDByID(pAchievementID), pCallback);
    }

    @Override
    public void unlockTrophy(String pAchievementID, final UnlockTrophyCallback pCallback)
    {
        AGAchievements.unlockAchievement(pAchievementID, new AGResponseCallback<RequestResponse>()
        {
            @Override
            public void onComplete(RequestResponse response)
            {
                // The callback is called once from onComplete: 0 with no message on success, or -1
                // with a fixed message on any error.
                if (response.isError())
                    pCallback.onFinished(-1, "unlockTrophy failed");
                else
                    pCallback.onFinished(0, null);
            }
        });
    }

    @Override
    public void getTrophyInfo(int pAchievementID, GetTrophyInfoCallback pCallback)
    {
        getTrophyInfo(JniLib.getAchievementStringIDByID(pAchievementID), pCallback);
    }

    @Override
    public void getTrophyInfo(String pAchievementID, final GetTrophyInfoCallback pCallback)
    {
        AGAchievements.getAchievement(pAchievementID, new AGResponseCallback<GetAchievementResponse>()
        {
            @Override
            public void onComplete(GetAchievementResponse response)
            {
                // On error the callback gets no info object; otherwise the response's achievement
                // is wrapped, and GetID and IsUnlocked read from it.
                if (response.isError())
                    pCallback.onFinished(null, -1, "getTrophyInfo failed");
                else
                    pCallback.onFinished(new AGSTrophyInfo(response.getAchievement()), 0, null);
            }
        });
    }

    /**
     * Exposes the service's Achievement through the engine's TrophyInfo accessors, holding only
     * the achievement it was built with.
     */
    public class AGSTrophyInfo extends TrophyInterface.TrophyInfo
    {
        protected Achievement m_Achievement;

        AGSTrophyInfo(Achievement pAchievement)
        {
            this.m_Achievement = pAchievement;
        }

        public String GetID()
        {
            return this.m_Achievement.getId();
        }

        public boolean IsUnlocked()
        {
            return this.m_Achievement.isUnlocked();
        }
    }
}
