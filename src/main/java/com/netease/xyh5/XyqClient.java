/*
 * Abstract activity that owns a PluginManager and forwards each lifecycle and system callback to
 * it after the Activity's own handling. Plugins are registered in onCreate before the manager's
 * onCreate runs, so each registered plugin receives onCreate. getPlugin and registerPlugin give
 * other code access to the same manager.
 */
package com.netease.xyh5;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public abstract class XyqClient extends Activity {
    protected PluginManager pluginMgr = new PluginManager();

    /**
     * Subclasses can override this to add plugins; calling super keeps the three default plugins
     * registered.
     */
    protected void initPlugins() {
        pluginMgr.register(new PluginAppDump());
        pluginMgr.register(new PluginLaunchView());
        pluginMgr.register(new PluginEgret());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before pluginMgr.onCreate, or the default plugins would miss their creation
        // callback.
        initPlugins();
        pluginMgr.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pluginMgr.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        pluginMgr.onStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        pluginMgr.onResume(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        pluginMgr.onRestart(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        pluginMgr.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        pluginMgr.onWindowFocusChanged(this, hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        pluginMgr.onConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        pluginMgr.onNewIntent(this, intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        pluginMgr.onSaveInstanceState(this, outState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        pluginMgr.onBackPressed(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards permission results to the plugin manager without calling the Activity's own
        // implementation.
        pluginMgr.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public IPlugin getPlugin(String key) {
        return pluginMgr.getPlugin(key);
    }

    public void registerPlugin(IPlugin plugin) {
        pluginMgr.register(plugin);
    }

}
