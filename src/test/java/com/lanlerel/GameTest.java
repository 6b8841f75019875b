package com.lanlerel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazon.ags.api.profiles.AGProfiles;
import com.lanlerel.FamilyGuyPinball.MainActivity;

import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.ShadowJniLib;

/** Launches the game's activity before each test, with a fresh engine record and nobody signed in. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void launch() {
        ShadowJniLib.reset();
        AGProfiles.setLocalPlayer(null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** The arguments of the engine's last call of that name, or null. */
    protected static Object[] last(String name) {
        List<Object[]> calls = ShadowJniLib.calls(name);
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    /** The status and the result that request uid was completed with, or null. */
    protected static Object[] completed(int uid) {
        Object[] found = null;
        for (Object[] call : ShadowJniLib.calls("onRequestCompleted"))
            if ((Integer) call[0] == uid)
                found = new Object[] {call[1], call[2]};
        return found;
    }

    /** As completed, waiting up to ten seconds for another thread to complete it. */
    protected static Object[] awaitCompleted(int uid) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (completed(uid) == null && System.currentTimeMillis() < end)
            Thread.sleep(20);
        return completed(uid);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
