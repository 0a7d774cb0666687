// Stand-in for the vivo union SDK's URL helper (vivo's SDK, not served).
package com.vivo.unionsdk.utils;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class UrlHelpers {
    /** The url's query parameters, the first value of each name. */
    public static Map<String, String> getUriQueryMap(String url) {
        Map<String, String> map = new HashMap<>();
        Uri uri = Uri.parse(url);
        for (String name : uri.getQueryParameterNames()) {
            map.put(name, uri.getQueryParameter(name));
        }
        return map;
    }
}
