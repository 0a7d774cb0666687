// Stand-in for the web-view screen of the maker's "ngwebview" plugin (not available here): shows
// the URL it is started with. The page's script calls NGWebView.notifyNative(reqData JSON), which
// reaches the plugins as {"methodId":"ngwebview_notify_native","reqData":...}; a reqData of
// closeWebView also closes the screen. Closed any other way than by NGWebViewClose, it tells the
// plugins NGWebViewClose.
package com.netease.ntunisdk.ngwebview;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONObject;

public class NGWebViewActivity extends Activity {
    public static final String JS_INTERFACE = "NGWebView";
    private static NGWebViewActivity shown;
    private boolean closedByCall;

    /** The page's side: its script calls these from the web view's own thread. */
    public class Bridge {
        @JavascriptInterface
        public void notifyNative(final String reqData) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject data = new JSONObject(reqData);
                        tellPlugins(new JSONObject().put("methodId", "ngwebview_notify_native").put("reqData", data));
                        if ("closeWebView".equalsIgnoreCase(data.optString("methodId"))) {
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new Bridge(), JS_INTERFACE);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("URLString"));
        shown = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shown == this) {
            shown = null;
        }
        if (!closedByCall) {
            try {
                tellPlugins(new JSONObject().put("methodId", "NGWebViewClose"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static void close() {
        if (shown != null) {
            shown.closedByCall = true;
            shown.finish();
        }
    }

    private static void tellPlugins(JSONObject json) {
        SdkMgr.getInst().ntExtendFunc(json.toString());
    }
}
