// Stand-in for Amazon GameCircle (not served by any registry): called members only.
package com.amazon.ags.api.profiles;

import com.amazon.ags.api.RequestResponse;

public class RequestPlayerProfileResponse extends RequestResponse {
    private final Player m_Player;

    public RequestPlayerProfileResponse(Player player) {
        super(player == null);
        m_Player = player;
    }

    public Player getPlayer() {
        return m_Player;
    }
}
