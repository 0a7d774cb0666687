package com.netease.unisdk.gmbridge5.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.netease.unisdk.gmbridge5.log.NgLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtil {
    private static final String TAG = "gm_bridge";

    /** Downloads the image at url (or decodes a data: url); null if it fails. Not on the UI thread. */
    public static Bitmap returnNetworkImageBitMap(String url) {
        if (url == null) {
            return null;
        }
        try {
            if (url.startsWith("data:")) {
                byte[] bytes = Base64.decode(url.substring(url.indexOf(',') + 1), Base64.DEFAULT);
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            NgLog.e(TAG, "returnNetworkImageBitMap Exception : " + e.getMessage());
            return null;
        }
    }
}
