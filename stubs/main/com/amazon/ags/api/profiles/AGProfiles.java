// Stand-in for Amazon GameCircle (not served by any registry): called members only.
package com.amazon.ags.api.profiles;

import com.amazon.ags.api.AGResponseCallback;

/** The signed-in player. Nobody is signed in until the stand-in's own setLocalPlayer says who is. */
public class AGProfiles {
    private static Player s_LocalPlayer = null;

    /** The stand-in's own call: signs a player in, or out with null. */
    public static void setLocalPlayer(Player player) {
        s_LocalPlayer = player;
    }

    public static Player getLocalPlayer() {
        return s_LocalPlayer;
    }

    public static void getLocalPlayerProfile(AGResponseCallback<RequestPlayerProfileResponse> callback, Object... userData) {
        callback.onComplete(new RequestPlayerProfileResponse(s_LocalPlayer));
    }
}
