// Stand-in for the maker's web-view plugin "ngwebview" (not available here): NGWebViewOpenURL opens
// URLString in NGWebViewActivity and answers the caller with respCode 0; NGWebViewClose closes it.
// The page's notes come back to the plugins as ngwebview_notify_native {reqData}, and the closing
// of the web view as NGWebViewClose.
package com.netease.ntunisdk.ngwebview;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.netease_bind_mobile.StubSdkBase;

import org.json.JSONObject;

public class SdkNGWebView extends StubSdkBase {
    private static final String TAG = "UniSDK ngwebview";

    public SdkNGWebView(Context context) {
        super(context);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
    }

    @Override
    public void init(OnFinishInitListener listener) {
        listener.finishInit(0);
    }

    /** Calls may come from any thread; the web view is opened and closed on the main thread. */
    @Override
    public void extendFunc(final String json) {
        final JSONObject request;
        try {
            request = new JSONObject(json);
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "extendFunc: bad json " + json);
            return;
        }
        final String methodId = request.optString("methodId");
        if (!"NGWebViewOpenURL".equals(methodId) && !"NGWebViewClose".equals(methodId)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if ("NGWebViewClose".equals(methodId)) {
                    NGWebViewActivity.close();
                    return;
                }
                myCtx.startActivity(new Intent(myCtx, NGWebViewActivity.class)
                        .putExtra("URLString", request.optString("URLString")));
                try {
                    request.put("respCode", 0);
                } catch (Exception ignored) {
                }
                extendFuncCall(request.toString());
            }
        });
    }

    @Override
    public String getChannel() {
        return "ngwebview";
    }

    @Override
    protected String getUniSDKVersion() {
        return "";
    }
}
