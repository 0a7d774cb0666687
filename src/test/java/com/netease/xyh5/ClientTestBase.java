package com.netease.xyh5;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Starts the app from its launcher before each test and reads what it sends to the page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GamePageConsole.PageShadow.class)
public abstract class ClientTestBase {
    protected Client client;

    @Before
    public void startClient() {
        // The event list is static and outlives a test; clearing it before launch keeps an earlier
        // test's events out of event().
        GamePageConsole.PageShadow.events.clear();
        client = GamePageConsole.start();
    }

    /** Robolectric keeps the process-wide lifecycle owner from test to test: it goes back to a new process's state. */
    @After
    public void resetProcessLifecycle() {
        LifecycleOwner owner = ProcessLifecycleOwner.get();
        // Zero counters with both flags set is what a new process's owner holds, so the next
        // test's first activity start dispatches start and resume again.
        ReflectionHelpers.setField(owner, "mStartedCounter", 0);
        ReflectionHelpers.setField(owner, "mResumedCounter", 0);
        ReflectionHelpers.setField(owner, "mPauseSent", true);
        ReflectionHelpers.setField(owner, "mStopSent", true);
        ((LifecycleRegistry) owner.getLifecycle()).setCurrentState(Lifecycle.State.CREATED);
        // FileProvider keeps each authority's roots for the process; every test has its own storage folders.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    protected String call(String func, String args) {
        // The page call may post work to the main thread; idling first lets that work run before
        // the caller checks anything.
        String result = GamePageConsole.call(client, func, args);
        idle();
        return result;
    }

    protected static void idle() {
        // Runs only tasks already due; delayed tasks need the clock moved, as with idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The data of the last event of that name, or null. */
    protected static String event(String name) {
        List<String[]> events = GamePageConsole.PageShadow.events;
        // Searches from the end, so an event sent twice yields its newest data.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i)[0].equals(name)) {
                return events.get(i)[1];
            }
        }
        return null;
    }

    /** The page calls ntExtendFunc with the request; the answer the app sends back, or null. */
    protected JSONObject ntExtendFunc(String json) throws Exception {
        // Cleared first so an answer left by an earlier call is never taken for this one's; null
        // means this call sent none.
        GamePageConsole.PageShadow.events.clear();
        call("ntExtendFunc", new JSONArray().put(json).toString());
        String answer = event("onSdkExtendFuncCall");
        return answer == null ? null : new JSONObject(answer);
    }

    /** The last call of that methodId that the extend channel took (it logs each), waiting up to 10 s for other threads. */
    protected static JSONObject awaitExtendCall(String methodId) throws Exception {
        // The closing quote is part of the match, so a methodId that merely starts with the given
        // one does not match.
        String msg = awaitLog("SdkExtend", "\"methodId\":\"" + methodId + "\"");
        // Assumes the matched line starts with exactly this prefix; the JSON follows it.
        return msg == null ? null : new JSONObject(msg.substring("extendFunc: ".length()));
    }

    /** Waits up to 10 s for work on other threads to send the event. */
    protected static JSONObject awaitEvent(String name) throws Exception {
        // 200 rounds of 50 ms is the 10 s limit; each round idles so results posted back to the
        // main thread get delivered.
        for (int i = 0; i < 200 && event(name) == null; i++) {
            Thread.sleep(50);
            idle();
        }
        // Unlike awaitLog there is no null return: a missing event reaches the JSONObject
        // constructor.
        return new JSONObject(event(name));
    }

    /** The last log line of that tag that holds the text, waiting up to 10 s for other threads; null if none. */
    protected static String awaitLog(String tag, String text) throws Exception {
        for (int i = 0; i < 200; i++) {
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
            // Newest line first, so a repeated call yields its last log.
            for (int j = logs.size() - 1; j >= 0; j--) {
                if (logs.get(j).msg.contains(text)) {
                    return logs.get(j).msg;
                }
            }
            Thread.sleep(50);
            idle();
        }
        return null;
    }
}
