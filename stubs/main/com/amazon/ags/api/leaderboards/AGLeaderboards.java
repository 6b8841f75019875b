// Stand-in for Amazon GameCircle (not served by any registry): called members only.
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.RequestResponse;
import com.amazon.ags.api.profiles.AGProfiles;
import com.amazon.ags.api.profiles.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Leaderboards kept in memory: each player's best score per leaderboard, ranked best first from 1.
 * Every call answers with an error while no player is signed in.
 */
public class AGLeaderboards {
    private static final Map<String, Map<String, Long>> s_Boards = new HashMap<>();

    public static void submitScore(String leaderboardId, long score, AGResponseCallback<RequestResponse> callback) {
        Player player = AGProfiles.getLocalPlayer();
        if (player != null)
            s_Boards.computeIfAbsent(leaderboardId, k -> new HashMap<>()).merge(player.getAlias(), score, Math::max);
        callback.onComplete(new RequestResponse(player == null));
    }

    /** The entries ranked startRank to startRank + count - 1. */
    public static void getScores(String leaderboardId, int startRank, int count, AGResponseCallback<GetScoresResponse> callback) {
        answer(leaderboardId, false, startRank, count, callback);
    }

    /** The stand-in keeps no friend list: a player's friends board holds the player alone. */
    public static void getFriendsScores(String leaderboardId, AGResponseCallback<GetScoresResponse> callback) {
        answer(leaderboardId, true, 1, Integer.MAX_VALUE, callback);
    }

    public static void getLocalPlayerScore(String leaderboardId, AGResponseCallback<GetScoresResponse> callback) {
        answer(leaderboardId, true, 1, Integer.MAX_VALUE, callback);
    }

    private static void answer(String leaderboardId, boolean localOnly, int startRank, int count, AGResponseCallback<GetScoresResponse> callback) {
        Player player = AGProfiles.getLocalPlayer();
        if (player == null) {
            callback.onComplete(new GetScoresResponse(null));
            return;
        }
        List<Map.Entry<String, Long>> entries = new ArrayList<>(s_Boards.getOrDefault(leaderboardId, new HashMap<>()).entrySet());
        entries.sort(Map.Entry.<String, Long>comparingByValue().reversed());
        List<Score> scores = new ArrayList<>();
        for (int rank = 1; rank <= entries.size(); rank++) {
            Map.Entry<String, Long> entry = entries.get(rank - 1);
            if (rank >= startRank && rank - startRank < count && (!localOnly || entry.getKey().equals(player.getAlias())))
                scores.add(new Score(new Player(entry.getKey()), rank, entry.getValue()));
        }
        callback.onComplete(new GetScoresResponse(scores));
    }
}
