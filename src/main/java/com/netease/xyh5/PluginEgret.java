package com.netease.xyh5;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ren.yale.android.cachewebviewlib.DiskReqStatiticsMsg;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor;

/**
 * 插件-游戏页面. Hosts the game page, whose address is the string resource game_url, in a WebView.
 * The page calls native through the object "xyh5Native" (JSCall(func, argsJsonArray)); native
 * answers through window.onNativeEvent(event, data). The page's file requests are served through
 * the disk cache.
 */
public class PluginEgret implements IPlugin {
    public static final String TAG = "Egret";
    public static final String JS_INTERFACE = "xyh5Native";
    private static final long DEFAULT_CACHE_SIZE = 200L * 1024 * 1024;

    /** True while the Activity is not in front. */
    public boolean hidden = false;
    private Activity activity;
    private WebView webView;
    private WebViewCacheInterceptor cache;
    private String gameUrl;

    /** What the page calls; runs Efunction's function of that name. */
    public class JSBridge {
        @JavascriptInterface
        public String JSCall(String func, String args) {
            try {
                return Efunction.getInstance().JSCall(func, new JSONArray(args == null || args.isEmpty() ? "[]" : args));
            } catch (JSONException e) {
                Log.e(TAG, "JSCall " + func + ": bad args " + args);
                return "";
            }
        }
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        cache = new WebViewCacheInterceptor(new File(activity.getCacheDir(), "egret"), DEFAULT_CACHE_SIZE);
        webView = new WebView(activity);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        webView.addJavascriptInterface(new JSBridge(), JS_INTERFACE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return cache.interceptRequest(request);
            }
        });
        // Below the launch view, which stays in front until the page switches to the game.
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(webView, 0,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gameUrl = activity.getString(R.string.game_url);
        webView.loadUrl(gameUrl);
    }

    /** Safe from any thread: the page gets the event on the UI thread. */
    public void sendToJS(final String event, final String json) {
        Log.d(TAG, "sendToJS:" + event + ":" + json);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript("window.onNativeEvent && window.onNativeEvent("
                        + JSONObject.quote(event) + "," + JSONObject.quote(json) + ")", null);
            }
        });
    }

    public void refreshGame() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.reload();
            }
        });
    }

    /** The page's server sees the SDK's device id as the cookie sdkUdid. */
    public void sendSdkUdid(String udid) {
        CookieManager.getInstance().setCookie(gameUrl, "sdkUdid=" + udid);
    }

    public void setCacheMaxSize(long size) {
        cache.setMaxSize(size);
    }

    public long getUsedCacheSize() {
        return cache.getUsedSize();
    }

    public long getMaxCacheSize() {
        return cache.getMaxSize();
    }

    public String getCacheDir() {
        return cache.getCacheDir();
    }

    public void clearCache() {
        cache.clearCache();
    }

    public DiskReqStatiticsMsg getDiskStatisticsMsg() {
        return cache.getStatistics();
    }

    private void setHidden(boolean hidden) {
        this.hidden = hidden;
        sendToJS("nativeVisibleChange", "{\"hidden\":" + hidden + "}");
    }

    @Override
    public void onPause(Activity activity) {
        webView.onPause();
        setHidden(true);
    }

    @Override
    public void onResume(Activity activity) {
        webView.onResume();
        setHidden(false);
    }

    @Override
    public String getName() {
        return TAG;
    }
}
