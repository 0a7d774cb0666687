package com.netease.xyh5;

import static com.netease.xyh5.GamePageConsole.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GamePageConsole.PageShadow.class)
public class ClientStartTest {
    private Client client;

    @Before
    public void setUp() {
        GamePageConsole.PageShadow.events.clear();
        client = GamePageConsole.start();
    }

    @Test
    public void launcherStartsClientWithPluginsAndPage() {
        for (String name : new String[]{"AppDump", "LaunchView", "Egret", "UniSDK", "NgVoice", "Permission", "share"}) {
            assertNotNull(name, client.getPlugin(name));
        }
        WebView page = GamePageConsole.page(client);
        assertEquals(client.getString(R.string.game_url), shadowOf(page).getLastLoadedUrl());
        ViewGroup content = client.findViewById(android.R.id.content);
        assertEquals("launch view above the page", 2, content.getChildCount());

        call(client, "switchToEgret", "[]");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, content.getChildCount());
        assertTrue(content.getChildAt(0) instanceof WebView);
    }

    @Test
    public void bridgeAnswersAndSendsEvents() {
        assertEquals("testxxxx", call(client, "test", "[]"));
        call(client, "setKV", "[\"a\",\"b\"]");
        assertEquals("{\"key\":\"a\",\"value\":\"b\"}", call(client, "getKV", "[\"a\",\"\"]"));
        assertEquals("", call(client, "noSuchFunction", "[]"));

        GamePageConsole.PageShadow.events.clear();
        call(client, "getMemoryInfo", "[]");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("updateMemoryInfo", GamePageConsole.PageShadow.events.get(0)[0]);
        assertTrue(GamePageConsole.PageShadow.events.get(0)[1].contains("\"totalMem\""));
    }
}
