package com.netease.xyh5;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the plugins by name, in the order they were registered, and hands each Activity callback
 * to all of them in that order.
 */
public class PluginManager {
    private final Map<String, IPlugin> plugins = new LinkedHashMap<>();

    public void register(IPlugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    public IPlugin getPlugin(String name) {
        return plugins.get(name);
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        for (IPlugin plugin : plugins.values()) {
            plugin.onCreate(activity, savedInstanceState);
        }
    }

    public void onPause(Activity activity) {
        for (IPlugin plugin : plugins.values()) {
            plugin.onPause(activity);
        }
    }

    public void onStop(Activity activity) {
        for (IPlugin plugin : plugins.values()) {
            plugin.onStop(activity);
        }
    }

    public void onResume(Activity activity) {
        for (IPlugin plugin : plugins.values()) {
            plugin.onResume(activity);
        }
    }

    public void onRestart(Activity activity) {
        for (IPlugin plugin : plugins.values()) {
            plugin.onRestart(activity);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (IPlugin plugin : plugins.values()) {
            plugin.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        for (IPlugin plugin : plugins.values()) {
            plugin.onWindowFocusChanged(activity, hasFocus);
        }
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        for (IPlugin plugin : plugins.values()) {
            plugin.onConfigurationChanged(activity, newConfig);
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        for (IPlugin plugin : plugins.values()) {
            plugin.onNewIntent(activity, intent);
        }
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
        for (IPlugin plugin : plugins.values()) {
            plugin.onSaveInstanceState(activity, outState);
        }
    }

    public void onBackPressed(Activity activity) {
        for (IPlugin plugin : plugins.values()) {
            plugin.onBackPressed(activity);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (IPlugin plugin : plugins.values()) {
            plugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
