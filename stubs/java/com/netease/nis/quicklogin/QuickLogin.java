// Stand-in for the maker's carrier quick-login SDK (not available here): it reads the device's own
// line number instead of asking the carrier; with no number every call answers its error callback.
package com.netease.nis.quicklogin;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

import java.util.UUID;

public class QuickLogin {
    private final Context context;
    private final String businessId;
    private int prefetchTimeoutSeconds = 3;

    private QuickLogin(Context context, String businessId) {
        this.context = context;
        this.businessId = businessId;
    }

    public static QuickLogin getInstance(Context context, String businessId) {
        return new QuickLogin(context.getApplicationContext(), businessId);
    }

    public void setPrefetchNumberTimeout(int seconds) {
        prefetchTimeoutSeconds = seconds;
    }

    public void prefetchMobileNumber(QuickLoginPreMobileListener listener) {
        String token = newToken();
        String number = lineNumber();
        if (TextUtils.isEmpty(number)) {
            listener.onGetMobileNumberError(token, "no line number (timeout " + prefetchTimeoutSeconds + "s)");
        } else {
            listener.onGetMobileNumberSuccess(token, mask(number));
        }
    }

    public void onePass(QuickLoginTokenListener listener) {
        String token = newToken();
        if (TextUtils.isEmpty(lineNumber())) {
            listener.onGetTokenError(token, "no line number");
        } else {
            listener.onGetTokenSuccess(token, UUID.nameUUIDFromBytes((businessId + lineNumber()).getBytes()).toString());
        }
    }

    private String newToken() {
        return businessId + "-" + UUID.randomUUID();
    }

    private String lineNumber() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    private static String mask(String number) {
        String digits = number.replaceAll("\\D", "");
        if (digits.length() > 11) {
            digits = digits.substring(digits.length() - 11);
        }
        if (digits.length() < 7) {
            return digits;
        }
        return digits.substring(0, 3) + "****" + digits.substring(digits.length() - 4);
    }
}
