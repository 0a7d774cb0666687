// Stand-in for the UniSDK host's Application hook (the maker's SDK, not available here): a
// channel's code that runs in the app's Application, called by NtSdkApplication.
package com.netease.ntunisdk.base;

import android.app.Application;
import android.content.Context;

public abstract class SdkApplication {
    public SdkApplication(Context context) {
    }

    public void handleOnApplicationAttachBaseContext(Context context, Application application) {
    }

    public void handleOnApplicationAttachBaseContext(Context context) {
    }

    public void handleOnApplicationOnCreate(Context context, Application application) {
    }

    public abstract String getChannel();
}
