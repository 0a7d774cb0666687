// Stand-in for the maker's extend SDK (not available here): the extend channel's functions. It takes
// the game's voice data (pushGameVoiceData: the call's byte[], else the base64 field "data"; there is
// no voice service here, so it counts it), and answers a call naming the extend channel with a
// methodId it does not know with respCode 1.
package com.netease.ntunisdk.extend;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtendFuncManager {
    private static final String TAG = "ExtendFuncManager";
    private static final ExtendFuncManager INSTANCE = new ExtendFuncManager();
    private long voiceBytes;

    public static ExtendFuncManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(SdkBase sdk) {
        voiceBytes = 0;
        UniSdkUtils.i(TAG, "init for " + sdk.getChannel());
    }

    public synchronized void extendFunc(String methodId, JSONObject json, SdkBase sdk, Context context, Object... objs)
            throws JSONException {
        if ("pushGameVoiceData".equals(methodId)) {
            byte[] voice = objs.length > 0 && objs[0] instanceof byte[] ? (byte[]) objs[0]
                    : Base64.decode(json.getString("data"), Base64.DEFAULT);
            voiceBytes += voice.length;
            UniSdkUtils.i(TAG, "pushGameVoiceData: " + voice.length + " bytes, " + voiceBytes + " in all");
        } else if (sdk.getChannel().equalsIgnoreCase(json.optString("channel"))) {
            json.put("respCode", 1);
            json.put("respMsg", "methodId not exist");
            sdk.extendFuncCall(json.toString());
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, SdkBase sdk, Context context) {
        UniSdkUtils.i(TAG, "onActivityResult: " + requestCode + ", " + resultCode);
    }

    public void onResume(SdkBase sdk, Context context) {
        UniSdkUtils.i(TAG, "onResume");
    }
}
