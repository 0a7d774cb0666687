// Stand-in for mpay's WeChat callback activity (the maker's payment SDK, not available here): when
// created it hands the intent WeChat started it with to the event handler (this). mpay's own use
// of the responses, its WeChat sign-in, is not rebuilt: they are only logged.
package com.netease.mpay.auth;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public abstract class WeixinHandlerActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, null, false).handleIntent(getIntent(), this);
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("mpay", "weixin resp type " + resp.getType() + " errCode " + resp.errCode);
    }
}
