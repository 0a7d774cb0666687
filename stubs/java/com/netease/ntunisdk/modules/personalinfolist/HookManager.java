// Stand-in for the personal-info module's hook manager (the maker's, not available here): it
// keeps the app the module reports for.
package com.netease.ntunisdk.modules.personalinfolist;

import android.content.Context;

public class HookManager {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    static Context getContext() {
        return appContext;
    }
}
