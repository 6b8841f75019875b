// Stand-in for Amazon GameCircle (not served by any registry): called members only.
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.RequestResponse;

public class GetAchievementResponse extends RequestResponse {
    private final Achievement m_Achievement;

    public GetAchievementResponse(Achievement achievement) {
        super(achievement == null);
        m_Achievement = achievement;
    }

    public Achievement getAchievement() {
        return m_Achievement;
    }
}
