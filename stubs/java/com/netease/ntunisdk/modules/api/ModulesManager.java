// Stand-in for the maker's UniSDK modules framework (not available here): it holds the device-info
// module and those of MODULES that are built in, and hands each call to the module it names
// (null when there is no such module).
package com.netease.ntunisdk.modules.api;

import android.content.Context;
import android.os.Bundle;

import com.netease.ntunisdk.modules.base.BaseModules;
import com.netease.ntunisdk.modules.base.call.IModulesCall;
import com.netease.ntunisdk.modules.base.utils.LogModule;
import com.netease.ntunisdk.modules.deviceinfo.DeviceInfoModule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ModulesManager implements IModulesCall {
    private static final String TAG = "UNISDK ModulesManager";
    private static final String[] MODULES = {"com.netease.ntunisdk.modules.personalinfolist.PersonalInfoListModule"};
    private static final ModulesManager INST = new ModulesManager();
    private final Map<String, BaseModules> modules = new ConcurrentHashMap<>();

    public static ModulesManager getInst() {
        return INST;
    }

    public synchronized void init(Context context) {
        modules.clear();
        add(new DeviceInfoModule(context, this));
        for (String name : MODULES) {
            try {
                add((BaseModules) Class.forName(name).getConstructor(Context.class, IModulesCall.class).newInstance(context, this));
            } catch (ReflectiveOperationException | LinkageError e) {
                LogModule.e(TAG, "module not loaded: " + name + ", " + e);
            }
        }
    }

    private void add(BaseModules module) {
        modules.put(module.getModuleName(), module);
        LogModule.i(TAG, "module " + module.getModuleName() + " " + module.getVersion());
    }

    public void onCreate(Bundle savedInstanceState) {
        LogModule.d(TAG, "onCreate: " + modules.keySet());
    }

    public String extendFunc(String source, String target, String json) {
        BaseModules module = modules.get(target);
        if (module == null) {
            LogModule.d(TAG, "no module " + target + " for " + source);
            return null;
        }
        return module.extendFunc(source, target, json);
    }
}
