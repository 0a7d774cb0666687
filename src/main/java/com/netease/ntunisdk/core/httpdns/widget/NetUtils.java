package com.netease.ntunisdk.core.httpdns.widget;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import java.util.Locale;

public class NetUtils {

    /**
     * The host part of a URL, or null when there is none.
     */
    public static String getHost(String url) {
        // The text is trimmed first. A string without a scheme parses as a relative path, so its
        // host is null.
        return TextUtils.isEmpty(url) ? null : Uri.parse(url.trim()).getHost();
    }

    public static String toLowerCase(String s) {
        // Locale.US keeps case mapping independent of the device locale, e.g. Turkish dotted i.
        return s.toLowerCase(Locale.US);
    }

    /**
     * Base64 of the string's bytes on one line, so the result can serve as a file or key name.
     */
    public static String base64Encode(String s) {
        return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
    }
}
