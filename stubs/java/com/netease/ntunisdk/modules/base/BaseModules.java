// Stand-in for the maker's UniSDK modules framework's module base (not available here).
package com.netease.ntunisdk.modules.base;

import android.content.Context;

import com.netease.ntunisdk.modules.base.call.IModulesCall;

public abstract class BaseModules {
    protected Context context;

    public BaseModules(Context context, IModulesCall call) {
        this.context = context;
    }

    public abstract String extendFunc(String source, String target, String json, Object... objects);

    public abstract String getModuleName();

    public abstract String getVersion();
}
