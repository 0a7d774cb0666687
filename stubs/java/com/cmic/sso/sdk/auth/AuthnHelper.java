// Stand-in for China Mobile's SSO SDK (not available here): tells the SIM's operator from its
// MCC/MNC and the active network's kind, from the device's own telephony and connectivity state.
package com.cmic.sso.sdk.auth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthnHelper {
    private static AuthnHelper instance;
    private final Context context;

    private AuthnHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AuthnHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AuthnHelper(context);
        }
        return instance;
    }

    /**
     * operatortype: 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 other or none;
     * networktype: 1 mobile data, 2 Wi-Fi, 0 none.
     */
    public JSONObject getNetworkType(Context ctx) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("operatortype", operatorType());
            ret.put("networktype", networkType());
        } catch (JSONException ignored) {
        }
        return ret;
    }

    private int operatorType() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm == null ? null : tm.getSimOperator();
        if (op == null) {
            return 0;
        }
        switch (op) {
            case "46000": case "46002": case "46004": case "46007": case "46008":
                return 1;
            case "46001": case "46006": case "46009":
                return 2;
            case "46003": case "46005": case "46011":
                return 3;
            default:
                return 0;
        }
    }

    @SuppressWarnings("deprecation")
    private int networkType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
    }
}
