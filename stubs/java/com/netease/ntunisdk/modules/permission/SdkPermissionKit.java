// Stand-in for the UniSDK permission kit plugin, channel "netease_permission_kit" (the maker's, not
// available here): it shows the caller's reason, asks Android for the permissions and answers
// "requestPermission" back to the asking channel with the request's own keys and a "result":
// "0" granted, "-1" refused, "-2" refused for good (Android will not ask again).
package com.netease.ntunisdk.modules.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.netease_bind_mobile.StubSdkBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkPermissionKit extends StubSdkBase {
    private static final String TAG = "PermissionKit";
    private static final String CHANNEL = "netease_permission_kit";
    private int launches;

    public SdkPermissionKit(Context context) {
        super(context);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
    }

    @Override
    public void extendFunc(String json) {
        extendFunc(json, new Object[0]);
    }

    @Override
    public void extendFunc(String json, Object... objs) {
        try {
            JSONObject request = new JSONObject(json);
            if (!"requestPermission".equals(request.optString("methodId")) || !CHANNEL.equals(request.optString("channel"))) {
                return;
            }
            Activity activity = objs != null && objs.length > 0 && objs[0] instanceof Activity ? (Activity) objs[0]
                    : myCtx instanceof Activity ? (Activity) myCtx : null;
            List<String> missing = new ArrayList<>();
            for (String permission : permissions(request)) {
                if (ContextCompat.checkSelfPermission(myCtx, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                answer(request, "0");
            } else if (!(activity instanceof ComponentActivity)) {
                UniSdkUtils.w(TAG, "no activity to ask from");
                answer(request, "-1");
            } else {
                new AlertDialog.Builder(activity)
                        .setMessage(request.optString("firstText"))
                        .setCancelable(false)
                        .setPositiveButton(request.optString("positiveText"), (d, w) -> ask((ComponentActivity) activity, request, missing))
                        .setNegativeButton(request.optString("negativeText"), (d, w) -> answer(request, "-1"))
                        .show();
            }
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "extendFunc: " + e);
        }
    }

    private static List<String> permissions(JSONObject request) {
        List<String> list = new ArrayList<>();
        JSONArray array = request.optJSONArray("permissionName");
        if (array == null) {
            list.add(request.optString("permissionName"));
        }
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private void ask(ComponentActivity activity, JSONObject request, List<String> missing) {
        final ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register(CHANNEL + (launches++),
                new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> granted) -> {
                    launcher[0].unregister();
                    boolean all = !granted.isEmpty() && !granted.containsValue(false);
                    boolean neverAgain = false;
                    for (String permission : missing) {
                        neverAgain |= !all && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                    }
                    String result = all ? "0" : neverAgain ? "-2" : "-1";
                    if (all || !request.optBoolean("gotoSetting")) {
                        answer(request, result);
                        return;
                    }
                    new AlertDialog.Builder(activity)
                            .setMessage(request.optString("gotoSettingReason"))
                            .setOnDismissListener(d -> answer(request, result))
                            .setPositiveButton(request.optString("positiveText"), null)
                            .show();
                });
        launcher[0].launch(missing.toArray(new String[0]));
    }

    /** The request's own keys come back, to the channel that asked. */
    private void answer(JSONObject request, String result) {
        try {
            JSONObject reply = new JSONObject(request.toString());
            reply.put("channel", request.optString("requestChannel"));
            reply.put("result", result);
            SdkMgr.getInst().ntExtendFunc(reply.toString());
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "answer: " + e);
        }
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    protected String getUniSDKVersion() {
        return "";
    }

    @Override
    public void init(OnFinishInitListener listener) {
        listener.finishInit(0);
    }
}
