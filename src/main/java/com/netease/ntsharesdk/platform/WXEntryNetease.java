/*
 * Receives WeChat callbacks in an Android activity. It reads the WeChat app id from a bundled JSON
 * asset and registers it with the WeChat API before the parent activity is created. Each request
 * and response is passed to the Weixin singleton when one exists. A request carrying a message
 * from WeChat is first turned into a deep link that reopens the game, and the activity then
 * finishes.
 */
package com.netease.ntsharesdk.platform;

import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.netease.mpay.auth.WeixinHandlerActivity;
import com.netease.ntsharesdk.Platform;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WXEntryNetease extends WeixinHandlerActivity {
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String weixinAppId = readConfig();
        api = WXAPIFactory.createWXAPI(this, weixinAppId, false);
        api.registerApp(weixinAppId);
        super.onCreate(savedInstanceState);
    }

    /**
     * Expects a top-level JSON object whose "Weixin" object holds "app_id". A missing "Weixin" key
     * or an unreadable asset is logged and yields an empty string. A missing "app_id" also yields
     * an empty string, through optString.
     */
    private String readConfig() {
        try (InputStream is = getAssets().open("ntshare_data", AssetManager.ACCESS_BUFFER)) {
            // The buffer is sized from available() and filled by a single read call.
            int lenght = is.available();
            byte[] buffer = new byte[lenght];
            is.read(buffer);

            String json = new String(buffer, "UTF-8");// 注意转码
            Platform.dLog("ntshare_data json:" + json);
            
            JSONObject root = (JSONObject) new JSONTokener(json).nextValue();
            JSONObject wx = (JSONObject) root.get("Weixin");
            
            String wxappid = wx.optString("app_id");
            Platform.dLog("read ntshare_data weixin appid :" + wxappid);
            
            return wxappid;
           
        } catch (IOException e) {
            Platform.dLog("read ntshare_data error :" + e.getMessage());
            return "";
        } catch (JSONException e) {
            Platform.dLog("read ntshare_data error :" + e.getMessage());
            return "";
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.v("ntsharesdk", "onNewIntent");
        
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls see this one. handleIntent then
        // dispatches back into onReq or onResp.
        setIntent(intent);
        this.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.v("ntsharesdk", "onReq");
        if (req instanceof ShowMessageFromWX.Req) {
            //点击微信消息来启动游戏
            WXMediaMessage message = ((ShowMessageFromWX.Req) req).message;//取得发来的Message
            Log.d("ntsharesdk", "WXMediaMessage: " + message);
            String data = message.messageExt;//取得数据
            Log.d("ntsharesdk", "messageExt: " + data);
            String deepUri = data;
            if (!TextUtils.isEmpty(data)) {
                if (data.contains("://")) {
                    deepUri = data;
                } else {
                    deepUri = "ntes://game.mobile/unisdk?" + data;
                }
            }
            Intent backToLauncher = new Intent();
            backToLauncher.setClassName(getPackageName(), "com.netease.ntunisdk.base.deeplink.UniDeepLinkActivity");
            // An empty messageExt opens the game with no link.
            if (!TextUtils.isEmpty(deepUri)) {
                backToLauncher.setData(Uri.parse(deepUri));
            }
            startActivity(backToLauncher);
            overridePendingTransition(0, 0);
        }
        // Every request type reaches the Weixin handler, including a ShowMessageFromWX request
        // that has just launched the deep link.
        if (null != Weixin.getInst()) {
            Weixin.getInst().handleRequest(req);
        }
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.v("ntsharesdk", "onResp");
        if (null != Weixin.getInst()) {
            Weixin.getInst().handleResponse(resp);
        }else{
            Log.v("ntsharesdk", "pf null");
        }
        // The Weixin handler sees the response before the parent activity does.
        super.onResp(resp);
        finish();
    }

}
