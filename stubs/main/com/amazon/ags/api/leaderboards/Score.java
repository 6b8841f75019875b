// Stand-in for Amazon GameCircle (not served by any registry): called members only.
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.profiles.Player;

/** One leaderboard entry. */
public class Score {
    private final Player m_Player;
    private final int m_Rank;
    private final long m_ScoreValue;

    public Score(Player player, int rank, long scoreValue) {
        m_Player = player;
        m_Rank = rank;
        m_ScoreValue = scoreValue;
    }

    public Player getPlayer() {
        return m_Player;
    }

    public int getRank() {
        return m_Rank;
    }

    public long getScoreValue() {
        return m_ScoreValue;
    }
}
