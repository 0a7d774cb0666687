package com.netease.xyh5;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Starts the app from its launcher before each test and reads what it sends to the page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GamePageConsole.PageShadow.class)
public abstract class ClientTestBase {
    protected Client client;

    @Before
    public void startClient() {
        GamePageConsole.PageShadow.events.clear();
        client = GamePageConsole.start();
    }

    /** The app leaves the front at the end, so the process-wide lifecycle starts afresh in the next test. */
    @After
    public void leaveClient() {
        GamePageConsole.background(true);
    }

    protected String call(String func, String args) {
        String result = GamePageConsole.call(client, func, args);
        idle();
        return result;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The data of the last event of that name, or null. */
    protected static String event(String name) {
        List<String[]> events = GamePageConsole.PageShadow.events;
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i)[0].equals(name)) {
                return events.get(i)[1];
            }
        }
        return null;
    }

    /** Waits up to 10 s for work on other threads to send the event. */
    protected static JSONObject awaitEvent(String name) throws Exception {
        for (int i = 0; i < 200 && event(name) == null; i++) {
            Thread.sleep(50);
            idle();
        }
        return new JSONObject(event(name));
    }
}
