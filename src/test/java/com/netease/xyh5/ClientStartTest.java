/*
 * Builds on ClientTestBase, which launches the client before each test. Checks that the named
 * plugins exist, that the page loads the configured game URL under a launch view, and that the
 * bridge answers calls and sends events.
 */
package com.netease.xyh5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;

public class ClientStartTest extends ClientTestBase {

    @Test
    public void launcherStartsClientWithPluginsAndPage() {
        for (String name : new String[]{"AppDump", "LaunchView", "Egret", "UniSDK", "NgVoice", "Permission", "share"}) {
            assertNotNull(name, client.getPlugin(name));
        }
        WebView page = GamePageConsole.page(client);
        assertEquals(client.getString(R.string.game_url), shadowOf(page).getLastLoadedUrl());
        ViewGroup content = client.findViewById(android.R.id.content);
        // The content holds the page and the launch view above it. switchToEgret then removes the
        // launch view, leaving only the WebView.
        assertEquals("launch view above the page", 2, content.getChildCount());

        call("switchToEgret", "[]");
        assertEquals(1, content.getChildCount());
        assertTrue(content.getChildAt(0) instanceof WebView);
    }

    @Test
    public void bridgeAnswersAndSendsEvents() {
        assertEquals("testxxxx", call("test", "[]"));
        call("setKV", "[\"a\",\"b\"]");
        assertEquals("{\"key\":\"a\",\"value\":\"b\"}", call("getKV", "[\"a\",\"\"]"));
        call("setKV", "[\"n\",3]");
        // A number set through setKV comes back as a JSON number, not a string.
        assertEquals("{\"key\":\"n\",\"value\":3}", call("getKV", "[\"n\",0]"));
        // An unknown function answers with an empty string.
        assertEquals("", call("noSuchFunction", "[]"));

        call("getMemoryInfo", "[]");
        assertTrue(event("updateMemoryInfo").contains("\"totalMem\""));
        client.onPause();
        // The visibility event is sent as main-thread work after onPause, so the looper is idled
        // before reading it.
        idle();
        assertEquals("{\"hidden\":true}", event("nativeVisibleChange"));
    }
}
