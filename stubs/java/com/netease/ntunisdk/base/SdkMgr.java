// Stand-in for the UniSDK host (the maker's SDK, not available here): loads the channel plugins
// named in the app's ntunisdk_config asset, keeps the host props, routes the game's calls to the
// plugins and hands their answers to the game, running the login-plugin chain on the way.
package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkMgr {
    private static final String TAG = "UniSDK SdkMgr";
    /** The code the host answers with where no main channel plugin is loaded. */
    public static final int CODE_NO_CHANNEL = 1;

    /** The game's side of the host: every answer of the plugins ends here. */
    public interface Listener {
        void loginDone(int code);

        void logoutDone(int code);

        void orderCheckDone(OrderInfo orderInfo);

        void exitDone();

        void onExtendFuncCall(String json);
    }

    private static SdkBase inst;
    private static final List<SdkBase> plugins = new CopyOnWriteArrayList<>();
    private static final Deque<SdkBase> loginChain = new ArrayDeque<>();
    private static Listener listener;
    private static Context context;
    private static JSONObject sharePlatforms = new JSONObject();

    /** The main channel plugin, or the host itself while none is loaded; null before init. */
    public static synchronized SdkBase getInst() {
        return inst;
    }

    /**
     * Loads the plugins that the config asset names (a missing class is skipped), takes the first
     * that is not a second channel as the main channel, gives it the config's props and features,
     * and inits every plugin.
     */
    public static synchronized void init(Context ctx, Listener gameListener) {
        context = ctx;
        listener = gameListener;
        inst = new Host(ctx);
        plugins.clear();
        JSONObject config = readJsonAsset(ctx, "ntunisdk_config");
        sharePlatforms = readJsonAsset(ctx, "ntshare_data");
        JSONArray names = config.optJSONArray("plugins");
        for (int i = 0; names != null && i < names.length(); i++) {
            try {
                plugins.add((SdkBase) Class.forName(names.optString(i)).getConstructor(Context.class).newInstance(ctx));
            } catch (ReflectiveOperationException | LinkageError e) {
                UniSdkUtils.w(TAG, "plugin not loaded: " + names.optString(i) + ", " + e);
            }
        }
        for (SdkBase sdk : plugins) {
            if (!sdk.hasOwnFeature("INNER_MODE_SECOND_CHANNEL") && sdk.getPropInt("INNER_MODE_SECOND_CHANNEL", 0) != 1) {
                inst = sdk;
                break;
            }
        }
        for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = config.opt(key);
            if ("features".equals(key)) {
                JSONObject features = (JSONObject) value;
                for (Iterator<String> f = features.keys(); f.hasNext(); ) {
                    String name = f.next();
                    inst.setFeature(name, features.optBoolean(name));
                }
            } else if (!(value instanceof JSONArray)) {
                inst.setPropStr(key, String.valueOf(value));
            }
        }
        inst.setPropStr("LOGIN_CHANNEL", inst.getChannel());
        for (SdkBase sdk : plugins) {
            sdk.doSepcialConfigVal(config);
        }
        for (final SdkBase sdk : all()) {
            sdk.init(new OnFinishInitListener() {
                @Override
                public void finishInit(int code) {
                    UniSdkUtils.i(TAG, sdk.getChannel() + " finishInit: " + code);
                }
            });
        }
    }

    /** The config asset: props, "features", and the class names of the "plugins" and "applications". */
    static JSONObject readJsonAsset(Context ctx, String name) {
        try (InputStream in = ctx.getAssets().open(name); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.hasNext() ? s.next() : "{}");
        } catch (Exception e) {
            UniSdkUtils.w(TAG, "no asset " + name + ": " + e);
            return new JSONObject();
        }
    }

    /** The main channel first, then the other plugins. */
    static List<SdkBase> all() {
        List<SdkBase> list = new ArrayList<>();
        list.add(getInst());
        for (SdkBase sdk : plugins) {
            if (sdk != inst) {
                list.add(sdk);
            }
        }
        return list;
    }

    static Listener listener() {
        return listener;
    }

    static synchronized String getUdid() {
        SharedPreferences prefs = context.getSharedPreferences("unisdk_host", Context.MODE_PRIVATE);
        String udid = prefs.getString("udid", null);
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            prefs.edit().putString("udid", udid).apply();
        }
        return udid;
    }

    // ---- Activity callbacks, to every plugin ----

    public static void onCreate(Bundle savedInstanceState) {
        for (SdkBase sdk : all()) {
            sdk.sdkOnCreate(savedInstanceState);
        }
    }

    public static void onResume() {
        for (SdkBase sdk : all()) {
            sdk.sdkOnResume();
        }
    }

    public static void onPause() {
        for (SdkBase sdk : all()) {
            sdk.sdkOnPause();
        }
    }

    public static void onRestart() {
        for (SdkBase sdk : all()) {
            sdk.sdkOnRestart();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (SdkBase sdk : all()) {
            sdk.sdkOnActivityResult(requestCode, resultCode, data);
        }
    }

    // ---- routing ----

    /**
     * Hands the call to the plugins of its channel, or to all of them when it names none. A
     * loginPluginCallback goes on along the login-plugin chain instead. With no plugin to take it,
     * the host answers with respCode 1: a call naming no channel is taken only by the main channel.
     */
    static void route(String json, Object[] objs) {
        JSONObject request;
        try {
            request = new JSONObject(json);
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "ntExtendFunc: bad json " + json);
            return;
        }
        if ("loginPluginCallback".equals(request.optString("methodId"))) {
            nextLoginPlugin(request.optInt("loginDoneCode"));
            return;
        }
        String channel = request.optString("channel");
        boolean handled = false;
        for (SdkBase sdk : all()) {
            if (sdk instanceof Host || !(channel.isEmpty() || channel.equalsIgnoreCase(sdk.getChannel()))) {
                continue;
            }
            handled |= !channel.isEmpty() || sdk == inst;
            if (objs == null) {
                sdk.extendFunc(json);
            } else {
                sdk.extendFunc(json, objs);
            }
        }
        if (!handled) {
            try {
                request.put("respCode", 1);
                request.put("respMsg", "no plugin for channel '" + channel + "'");
            } catch (JSONException ignored) {
            }
            listener.onExtendFuncCall(request.toString());
        }
    }

    /** Starts the login-plugin chain: plugins with LOGIN_PLUGIN_PRIORITY, highest first. */
    static synchronized void loginDone(int code) {
        List<SdkBase> chain = new ArrayList<>();
        for (SdkBase sdk : plugins) {
            if (sdk.hasOwnProp("LOGIN_PLUGIN_PRIORITY")) {
                chain.add(sdk);
            }
        }
        chain.sort((a, b) -> b.getPropInt("LOGIN_PLUGIN_PRIORITY", 0) - a.getPropInt("LOGIN_PLUGIN_PRIORITY", 0));
        loginChain.clear();
        loginChain.addAll(chain);
        nextLoginPlugin(code);
    }

    private static synchronized void nextLoginPlugin(int code) {
        SdkBase next = loginChain.poll();
        if (next == null) {
            listener.loginDone(code);
            return;
        }
        try {
            next.extendFunc(new JSONObject().put("methodId", "loginPlugin").put("loginDoneCode", code).toString());
        } catch (JSONException ignored) {
        }
    }

    static boolean hasSharePlatform(String platform) {
        return sharePlatforms.has(platform);
    }

    /** A plugin that claims the share takes it; otherwise it goes to the share SDK's platform. */
    static void share(ShareInfo shareInfo) {
        for (SdkBase sdk : all()) {
            String channel = sdk.specialShareChannel(shareInfo);
            if (channel != null && !channel.isEmpty()) {
                sdk.share(shareInfo);
                return;
            }
        }
        UniSdkUtils.i(TAG, "share to the platform SDK: " + shareInfo);
    }

    /** The host's own answers while no main channel plugin is loaded. */
    static class Host extends SdkBase {
        Host(Context context) {
            super(context);
        }

        @Override
        public void init(OnFinishInitListener listener) {
            listener.finishInit(0);
        }

        @Override
        public void login() {
            loginDone(CODE_NO_CHANNEL);
        }

        @Override
        public void logout() {
            resetCommonProp();
            logoutDone(0);
        }

        @Override
        public String getLoginUid() {
            return "";
        }

        @Override
        public String getLoginSession() {
            return "not_login";
        }

        @Override
        public void upLoadUserInfo() {
            UniSdkUtils.i(TAG, "upLoadUserInfo: " + getPropStr("USERINFO_UID") + ", " + getPropStr("USERINFO_NAME"));
        }

        @Override
        public void openManager() {
            UniSdkUtils.i(TAG, "openManager: no channel");
        }

        @Override
        public void checkOrder(OrderInfo orderInfo) {
            orderInfo.setOrderStatus(3);
            orderInfo.setOrderErrReason("no channel");
            checkOrderDone(orderInfo);
        }

        @Override
        public String getChannel() {
            return "";
        }

        @Override
        protected String getUniSDKVersion() {
            return "";
        }
    }
}
