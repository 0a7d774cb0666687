/*
 * WebView subclass that applies a fixed set of settings and, when a title listener is given,
 * installs the JS bridge chrome client and a pass-through view client. Each constructor removes a
 * built-in Java bridge on API 11 to 16. addJavascriptInterface is ignored below API 17, so Java
 * objects reach page scripts only on API 17 and up. Call registered before loading a page so its
 * settings and clients are in place for that page.
 */
package com.netease.mobile.link.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.mobile.link.log.Logger2;

import java.io.File;
import java.util.ArrayList;

/**
 * 对WebView进行初始化，添加设置和JsBridge支持
 */
public class WebViewEx extends WebView {

    /**
     * Set only by registered when a title listener is present; otherwise it stays null.
     */
    private JsBridgeChromeClient chromeClient;

    public WebViewEx(Context context) {
        super(context);
        this.removeLegacyBridge();
    }

    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.removeLegacyBridge();
    }

    public WebViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.removeLegacyBridge();
    }

    public WebViewEx(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        this.removeLegacyBridge();
    }

    /**
     * Only API levels 11 through 16 take the removal branch; older and newer versions do nothing
     * here.
     */
    private void removeLegacyBridge() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Make sure android 3.0~4.1 doesn't have this security vulnerability
                removeJavascriptInterface("searchBoxJavaBridge_");
            }
        }
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        // Below API 17 the call is silently dropped, so the caller gets no interface and no error.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            super.addJavascriptInterface(object, name);
        }
    }

    /**
     * 应用WebView设置，监听不为空时挂载JsBridge
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void registered(final Activity activity, final AssetManager assets, WebConfig config,
                           final ArrayList<String> regexList, final TitleListener titleListener) {
        // A directory named after this class's package is created under the app cache directory if
        // it does not exist yet.
        final File sdkCacheDir = new File(activity.getApplicationContext().getCacheDir(),
                this.getClass().getPackage().getName());
        if (!sdkCacheDir.exists()) {
            sdkCacheDir.mkdir();
        }
        Logger2.debugTagged("QA", "sdkCacheDir:" + sdkCacheDir.toString());
        // The app cache limit is 1024 * 1024 * 16 = 16777216 bytes, or 16 MB.
        this.getSettings().setAppCacheMaxSize(1024 * 1024 * 16);
        /**
         * UTF-8 编码
         */
        this.getSettings().setDefaultTextEncodingName("UTF-8");
        // JavaScript has to be on for the injected bridge script and the alert channel to work.
        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setDomStorageEnabled(true);
        /**
         * 启用应用缓存
         */
        this.getSettings().setAppCacheEnabled(true);
        this.getSettings().setUseWideViewPort(true);
        this.getSettings().setLoadWithOverviewMode(true);
        // These setters exist from API 16, which is the first level the condition admits; they
        // stop file URLs from reaching other origins and files.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            this.getSettings().setAllowUniversalAccessFromFileURLs(false);
            this.getSettings().setAllowFileAccessFromFileURLs(false);
        }
        this.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        /**
         * 监听为空则说明不需要添加JsBridge脚本
         */
        if (titleListener == null) {
            // Returning here keeps the default chrome and view clients, so alerts are not routed
            // to the bridge and titles are not reported.
            return;
        }

        WebConfig cfg = config;
        // The bridge gets an empty listener; titles reach titleListener only through the
        // onReceivedTitle override.
        this.chromeClient = new JsBridgeChromeClient(activity, assets, cfg, regexList, new WebEventListener() {
        }) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleListener.onTitleReceived(title);
            }
        };
        this.setWebChromeClient(this.chromeClient);
        // Most overrides only call super, so navigation and error handling stay at their defaults.
        this.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            // Receive error
            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
                try {
                    request.getUrl();
                    error.getErrorCode();
                    String.valueOf(error.getDescription());
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                // A form resubmission is always sent again through the resend message, without
                // asking the user.
                resend.sendToTarget();
            }
        });
    }

}
