/*
 * Turns JavaScript alerts into bridge calls and injects a bridge script into a page once loading
 * reaches a threshold. The constructor joins the given host patterns into one regex. On injection
 * the script is read line by line from assets, its config template is replaced with the bridge's
 * JSON, and a token accessor block is added only when the page URL matches the regex. Alert text
 * goes to JsBridge, whose result decides whether the alert is confirmed or cancelled.
 */
package com.netease.mobile.link.web;

import android.app.Activity;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.netease.mobile.link.log.Logger2;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class JsBridgeChromeClient extends WebChromeClient {
    private final JsBridge bridge;
    private final String urlPattern;
    /**
     * Tracks whether the script was already injected for the current load; one instance serves
     * every page shown by this client.
     */
    private final ProgressState progressState = new ProgressState();
    private final WebEventListener listener;
    private final AssetManager assets;

    protected JsBridgeChromeClient(Activity activity, AssetManager assets, WebConfig config,
                                   ArrayList<String> regexList, WebEventListener listener) {
        this.assets = assets;
        this.bridge = new JsBridge(activity, config, listener);
        this.listener = listener;
        // Patterns a and b.com build (http|https):\/\/(a|b.com){1}, which has to match the whole
        // scheme-plus-host string; entries go in unescaped, so each is a regex fragment.
        if (regexList != null && !regexList.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            builder.append("(http|https)").append(":\\/\\/").append("(");
            for (int i = 0; i < regexList.size(); i++) {
                builder.append(regexList.get(i));
                if (i < regexList.size() - 1) {
                    builder.append("|");
                }
            }
            builder.append("){").append(1).append("}");
            this.urlPattern = builder.toString();
            Logger2.debugTagged("ChromeClient", "regex:" + this.urlPattern);
        } else {
            // A null or empty list leaves no pattern, so no page gets the token accessor.
            this.urlPattern = null;
        }
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        Logger2.logTagged("ChromeClient", "onCreateWindow:" + view.getUrl());
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public void onCloseWindow(WebView view) {
        // No window is closed here; the event is only logged.
        Logger2.logTagged("ChromeClient", "onCloseWindow:");
    }

    /**
     * JS调用Android，alert通道替代
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        /**
         * `message` is Json String send by js
         */
        Logger2.debugTagged("ChromeClient", "onJsAlert : \nurl:" + url + "\nmessage :" + message);
        // Returning true after confirm means the app has handled the alert; on false the alert is
        // cancelled and the WebView's default handling applies.
        if (this.bridge.handleMessage(message)) {
            result.confirm();
            return true;
        }
        result.cancel();
        return false;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (view == null) {
            return;
        }
        boolean reload = false;
        /**
         * 进度达到阈值时只注入一次脚本
         */
        if (newProgress >= this.progressState.threshold) {
            if (!this.progressState.loaded) {
                this.progressState.loaded = true;
                reload = true;
            }
        } else {
            // Progress below the threshold re-arms injection for the next load; on API 19 and up,
            // progress 10, 60, 100, 100 injects once, at the first 100.
            this.progressState.loaded = false;
        }
        if (reload) {
            String urlPath = view.getUrl();
            boolean match = false;
            // With no pattern, or a URL whose scheme and host do not match it whole, the token
            // accessor is never added.
            if (!TextUtils.isEmpty(this.urlPattern)) {
                if (!TextUtils.isEmpty(urlPath) && Pattern.compile(this.urlPattern).matcher(Uri.parse(urlPath).getScheme() + "://" + Uri.parse(urlPath).getHost()).matches()) {
                    match = true;
                }
            }
            StringBuilder jsContent = new StringBuilder();
            InputStream inputStream;
            BufferedReader reader;
            String lineText;
            try {
                inputStream = this.assets.open("netease_mpay_webview_js/netease_mpay_oversea__bridge.data");
                reader = new BufferedReader(new InputStreamReader(inputStream));
                while ((lineText = reader.readLine()) != null) {
                    // The config placeholder becomes the bridge's JSON, or an empty string when
                    // there is no config.
                    if (lineText.contains("sdk_config_template")) {
                        lineText = lineText.replace("sdk_config_template", this.bridge.toJson());
                    } else {
                        // The marker line itself is never copied; it is either replaced by the
                        // token accessor block or dropped.
                        if (lineText.contains("//getSDKToken")) {
                            if (match) {
                                // The added getSDKToken stores the page callback and posts an
                                // alert with method getSDKToken; setSdkToken later passes a token
                                // to that stored callback's success.
                                jsContent.append("NMOJSBridgeCommon.prototype.getSDKTokenCallback = null;\n" +
                                        "        \n" +
                                        "        NMOJSBridgeCommon.prototype.setSdkToken = function (token) {\n" +
                                        "            NMOJSBridgeCommon.prototype.getSDKTokenCallback.success(token);\n" +
                                        "        };\n" +
                                        "        \n" + "        NMOJSBridgeCommon.prototype.getSDKToken = function (callback) {\n" + "            NMOJSBridgeCommon.prototype.getSDKTokenCallback = callback;\n" + "            alert(JSON.stringify({\n" + "                        \"method\": \"getSDKToken\"\n" + "                    }));\n" + "        };\n");
                            }
                            continue;
                        }
                    }
                    jsContent.append(lineText).append("\n");
                }
                inputStream.close();
            } catch (Exception e) {
                // A read error is logged, and whatever script text was built so far is still
                // injected below.
                Logger2.logThrowable(e);
            }
            /**
             * 兼容android4.4之后的版本
             */
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                // evaluateJavascript exists from API 19; older versions run the script through a
                // javascript: URL.
                view.evaluateJavascript(jsContent.toString(), null);
            } else {
                view.loadUrl("javascript:" + jsContent.toString());
            }
            Logger2.debugTagged("ChromeClient", view.getUrl() + ":load javascript:" + jsContent.toString());
        }
        super.onProgressChanged(view, newProgress);
    }

    final class ProgressState {
        /**
         * Injection waits for 100 percent progress on API 19 and up, and for 25 percent before
         * that.
         */
        final int threshold = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? 100 : 25;
        boolean loaded = false;
    }
}
