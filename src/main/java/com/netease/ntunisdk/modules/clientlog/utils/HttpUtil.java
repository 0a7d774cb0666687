/*
 * Sends a JSON text by POST and reports only whether the server answered exactly 200, so any other
 * 2xx code counts as failure. Network errors reach the caller as IOException.
 */
package com.netease.ntunisdk.modules.clientlog.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

    /**
     * POSTs body as JSON in the given charset; true when the server answers 200.
     */
    public static boolean submitPostData(String url, String body, String charset, boolean useCaches) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            // Both timeouts are fixed at five seconds, whatever the caller.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setUseCaches(useCaches);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=" + charset);
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes(charset));
            // The body is fully written and the stream closed before getResponseCode sends the
            // request and waits for the answer.
            out.close();
            return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
        } finally {
            conn.disconnect();
        }
    }
}
