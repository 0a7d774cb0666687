// Stand-in for the UniSDK host's Application (the maker's SDK, not available here): creates the
// SdkApplication hooks that the ntunisdk_config asset names under "applications" (a missing class
// is skipped) and calls them as the Application attaches and is created.
package com.netease.ntunisdk.base;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class NtSdkApplication extends Application {
    private final List<SdkApplication> hooks = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        JSONArray names = SdkMgr.readJsonAsset(base, "ntunisdk_config").optJSONArray("applications");
        for (int i = 0; names != null && i < names.length(); i++) {
            try {
                SdkApplication hook = (SdkApplication) Class.forName(names.optString(i)).getConstructor(Context.class).newInstance(base);
                hook.handleOnApplicationAttachBaseContext(base, this);
                hook.handleOnApplicationAttachBaseContext(base);
                hooks.add(hook);
            } catch (ReflectiveOperationException | LinkageError e) {
                UniSdkUtils.w("UniSDK NtSdkApplication", "hook not loaded: " + names.optString(i) + ", " + e);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        for (SdkApplication hook : hooks) {
            hook.handleOnApplicationOnCreate(this, this);
        }
    }
}
