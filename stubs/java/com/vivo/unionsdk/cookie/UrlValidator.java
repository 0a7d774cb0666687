// Stand-in for the vivo union SDK's web-url check (vivo's SDK, not served): an http(s) url with a host.
package com.vivo.unionsdk.cookie;

import android.net.Uri;
import android.text.TextUtils;

public class UrlValidator {
    public static boolean isValid(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
                && !TextUtils.isEmpty(uri.getHost());
    }
}
