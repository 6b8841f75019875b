// Stand-in for Amazon GameCircle (not served by any registry): called members only.
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.RequestResponse;

import java.util.List;

public class GetScoresResponse extends RequestResponse {
    private final List<Score> m_Scores;

    public GetScoresResponse(List<Score> scores) {
        super(scores == null);
        m_Scores = scores;
    }

    public List<Score> getScores() {
        return m_Scores;
    }
}
