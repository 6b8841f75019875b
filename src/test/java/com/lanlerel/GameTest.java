package com.lanlerel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazon.ags.api.profiles.AGProfiles;
import com.lanlerel.FamilyGuyPinball.MainActivity;
import com.lanlerel.px.JniLib;
import com.lanlerel.px.PXActivity;
import com.lanlerel.px.PXInterface;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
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
    protected HttpServer server;
    protected final List<String> requests = new CopyOnWriteArrayList<>();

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

    /** Waits up to five seconds for the live threads running code of that class to number count; their number. */
    protected static int threadsIn(Class<?> type, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        int found;
        do {
            Thread.sleep(20);
            found = 0;
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
                for (StackTraceElement frame : stack)
                    if (frame.getClassName().equals(type.getName())) {
                        found++;
                        break;
                    }
        } while (found != count && System.currentTimeMillis() < end);
        return found;
    }

    /** Runs the engine's frames until job jobID finishes; the job's result code and result. */
    protected static Object[] runJob(int jobID) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (Object[] call : ShadowJniLib.calls("onJobFinished"))
                if ((Integer) call[0] == jobID)
                    return new Object[] {call[1], call[2]};
            JniLib.preStep();
            Thread.sleep(5);
        }
        return null;
    }

    /**
     * Serves body on 127.0.0.1 to every request, in 1 KB pieces delay ms apart, and keeps each
     * request as "METHOD path Range body"; its URL.
     */
    protected String serve(final byte[] body, final int delay) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("Range")
                    + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, delay > 0 ? 0 : body.length);
            try {
                for (int i = 0; i < body.length; i += 1024) {
                    exchange.getResponseBody().write(body, i, Math.min(1024, body.length - i));
                    exchange.getResponseBody().flush();
                    Thread.sleep(delay);
                }
            } catch (IOException | InterruptedException gone) {
            }
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        if (server != null)
            server.stop(0);
        // an Online interface polls connectivity until it is paused: no report may reach a later test
        for (Object launched : new Object[] {activity, JniLib.getActivity()}) {
            PXInterface online = ((PXActivity) launched).getInterface("Online");
            if (online != null)
                online.onPause();
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
