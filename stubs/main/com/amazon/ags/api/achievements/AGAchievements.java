// Stand-in for Amazon GameCircle (not served by any registry): called members only.
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.RequestResponse;
import com.amazon.ags.api.profiles.AGProfiles;
import com.amazon.ags.api.profiles.Player;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Achievements kept in memory per player. Every call answers with an error while no player is signed in. */
public class AGAchievements {
    private static final Map<String, Set<String>> s_Unlocked = new HashMap<>();

    public static void unlockAchievement(String achievementId, AGResponseCallback<RequestResponse> callback) {
        Player player = AGProfiles.getLocalPlayer();
        if (player != null)
            s_Unlocked.computeIfAbsent(player.getAlias(), k -> new HashSet<>()).add(achievementId);
        callback.onComplete(new RequestResponse(player == null));
    }

    public static void getAchievement(String achievementId, AGResponseCallback<GetAchievementResponse> callback) {
        Player player = AGProfiles.getLocalPlayer();
        callback.onComplete(new GetAchievementResponse(player == null ? null
                : new Achievement(achievementId, s_Unlocked.getOrDefault(player.getAlias(), new HashSet<>()).contains(achievementId))));
    }
}
