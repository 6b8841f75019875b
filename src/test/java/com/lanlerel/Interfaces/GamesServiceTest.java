/*
 * Tests the game-services layer that carries the engine's JniLib requests to the profile,
 * leaderboard and achievement APIs inside the activity that GameTest sets up. Each request is
 * tagged with a uid. completed(uid) then returns the status and payload reported for that uid, and
 * last(name) returns the arguments of the most recent engine call with that name. Score and
 * achievement requests succeed only once a player is signed in. The service reads the local player
 * when the activity resumes, so signIn has to pause, resume and idle before any assertion that
 * depends on the login.
 */
package com.lanlerel.Interfaces;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.amazon.ags.api.leaderboards.Score;
import com.amazon.ags.api.profiles.AGProfiles;
import com.amazon.ags.api.profiles.Player;
import com.lanlerel.GameTest;
import com.lanlerel.ZenPinball.IDconverter;
import com.lanlerel.px.JniLib;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.ShadowJniLib;

public class GamesServiceTest extends GameTest {

    /** Signs the player in; the service gets ready again on resume and asks who it is. */
    private void signIn(String alias) {
        AGProfiles.setLocalPlayer(new Player(alias));
        controller.pause().resume();
        // Idling lets the callbacks queued during resume run, so the login report is recorded
        // before the caller checks it.
        idle();
    }

    @Test
    public void signedInPlayerLogsInAndNobodyLogsOut() {
        // At start, with no local player, the last logout report carries a null user and no login
        // has been reported.
        assertArrayEquals(new Object[] {null}, last("onUserLoggedOut"));
        assertNull(last("onUserLoggedIn"));
        signIn("ann");
        assertEquals("ann", ((AGSOnlineInterface.AGSUserData) last("onUserLoggedIn")[0]).GetUserName());

        OnlineInterface online = (OnlineInterface) activity.getInterface("Online");
        // Clearing the recorded calls means the next login report can only come from
        // checkUserLoginState, not from the resume inside signIn.
        ShadowJniLib.reset();
        online.checkUserLoginState();
        // The string ID equals the alias, so the profile alias serves as the user's string
        // identity.
        assertEquals("ann", ((AGSOnlineInterface.AGSUserData) last("onUserLoggedIn")[0]).GetUserStringID());
        // With the default active network still in place, the online check reports true.
        online.checkOnlineState();
        assertArrayEquals(new Object[] {true}, last("onOnlineStateChanged"));
    }

    @Test
    public void connectivityChangeReachesTheEngine() throws InterruptedException {
        // paused and resumed within the poller's second: the old poller ends, the new one polls alone
        controller.pause().resume();
        // Exactly one OnlineInterface thread may remain after the quick pause and resume.
        assertEquals(1, threadsIn(OnlineInterface.class, 1));
        // Only the background poller can notice the lost network, so await blocks until the
        // offline report arrives instead of asserting at once.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertArrayEquals(new Object[] {false}, ShadowJniLib.await("onOnlineStateChanged"));
    }

    @Test
    public void submittedScoreComesBackFromTheLeaderboard() {
        signIn("ann");
        // an old ID: the service knows it as 5347
        JniLib.submitScore(1720672, 500, 1);
        // Status 0 with a null payload means the submit succeeded.
        assertArrayEquals(new Object[] {0, null}, completed(1));
        // The engine is asked for the string ID of the converted number, not of the number passed
        // in.
        assertArrayEquals(new Object[] {5347}, last("getLeaderboardStringIDByID"));
        JniLib.getScore(1720672, 2);
        JniLib.getUserScore(1720672, 3);
        JniLib.getFriendsScore(1720672, 4);
        // Uids 2 to 4 are the global, own and friends' queries. With one signed-in player, each
        // list holds only that player's score of 500, at rank 1.
        for (int uid = 2; uid <= 4; uid++) {
            Object[] entries = (Object[]) completed(uid)[1];
            assertEquals(1, entries.length);
            Score score = (Score) entries[0];
            assertEquals("ann", score.getPlayer().getAlias());
            assertEquals(500, score.getScoreValue());
            assertEquals(1, score.getRank());
        }
    }

    @Test
    public void unlockedAchievementComesBackUnlocked() {
        signIn("ann");
        JniLib.unlockAchivement(3, 1);
        assertArrayEquals(new Object[] {0, null}, completed(1));
        JniLib.loadAchiInfo(3, 2);
        TrophyInterface.TrophyInfo info = (TrophyInterface.TrophyInfo) completed(2)[1];
        // The numeric achievement ID comes back as a string.
        assertEquals("3", info.GetID());
        assertTrue(info.IsUnlocked());

        // The Trophy interface also takes string IDs. An unknown ID reads as locked and reads as
        // unlocked after unlockTrophy, so unlock state is kept per ID string.
        TrophyInterface trophy = (TrophyInterface) activity.getInterface("Trophy");
        trophy.getTrophyInfo("four", 3);
        assertFalse(((TrophyInterface.TrophyInfo) completed(3)[1]).IsUnlocked());
        trophy.unlockTrophy("four", 4);
        trophy.getTrophyInfo("four", 5);
        assertTrue(((TrophyInterface.TrophyInfo) completed(5)[1]).IsUnlocked());
    }

    @Test
    public void requestsFailWhileNobodyIsSignedInAndNoScoreIsFoundByOnlineID() {
        // All six requests go out before anyone signs in, so each must fail.
        JniLib.submitScore(7, 500, 1);
        JniLib.getScore(7, 2);
        JniLib.getUserScore(7, 3);
        JniLib.getFriendsScore(7, 4);
        JniLib.unlockAchivement(3, 5);
        JniLib.loadAchiInfo(3, 6);
        signIn("ann");
        // the Online interface knows no user by an online ID
        JniLib.getScoreByOnlineID(7, 0, 7);
        // Checks the six unsigned requests together with the online-ID lookup: each reports -1
        // with no payload.
        for (int uid = 1; uid <= 7; uid++)
            assertArrayEquals(new Object[] {-1, null}, completed(uid));
    }

    @Test
    public void withoutGamesInterfacesRequestsFailAtOnce() {
        // This freshly built activity registers no games interfaces, so every request below is
        // answered at once with a failure.
        Robolectric.buildActivity(com.lanlerel.ZenPinball.MainActivity.class).setup();
        JniLib.submitScore(7, 500, 1);
        JniLib.getScore(7, 2);
        JniLib.getScoreByOnlineID(3, 0, 7);
        JniLib.getFriendsScore(7, 4);
        JniLib.getUserScore(7, 5);
        JniLib.unlockAchivement(3, 6);
        JniLib.loadAchiInfo(3, 7);
        for (int uid = 1; uid <= 7; uid++)
            assertArrayEquals(new Object[] {-1, null}, completed(uid));
    }

    @Test
    public void swarmMigrationCompletesWithoutSwarmInterfaces() {
        // Login migration reports success even without target interfaces, while score and trophy
        // migration report -1.
        JniLib.migrateLoginToSwarm(1);
        JniLib.migrateScoreForLeaderboard(7, 2);
        JniLib.migrateTrophy(3, 3);
        assertEquals(0, completed(1)[0]);
        assertEquals(-1, completed(2)[0]);
        assertEquals(-1, completed(3)[0]);
    }

    @Test
    public void idConverterMapsOldIDsAndPassesOthersOn() {
        // Old IDs map to their new numbers, this negative ID comes back positive, and an ID
        // already in the new range passes through unchanged.
        assertEquals(5347, IDconverter.get(1720672));
        assertEquals(3669, IDconverter.get(906557));
        assertEquals(13432, IDconverter.get(-13432));
        assertEquals(5347, IDconverter.get(5347));
    }
}
