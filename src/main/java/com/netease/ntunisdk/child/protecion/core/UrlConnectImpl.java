/*
 * Sends HTTP GET and POST requests through HttpURLConnection and returns the response body as a
 * string. It returns null on any failure or an empty body. connect does the work: it asks for
 * gzip, applies a 5 s connect timeout and a 10 s read timeout, adds caller headers, writes an
 * optional body, unpacks gzip replies and reads the body as UTF-8 lines. post and get join those
 * lines, and encodeQs builds a query string to append to a URL.
 */
package com.netease.ntunisdk.child.protecion.core;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class UrlConnectImpl {

    private static final String TAG = "CP#Http";

    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 10000;

    public static String post(String url, HashMap<String, String> headers, byte[] body) {
        ArrayList<String> connectReturn = connect(url,METHOD_POST, headers, body);
        // An empty list, meaning a reply with no body, is treated like a failure and also yields
        // null.
        if (connectReturn == null || connectReturn.isEmpty()) {
            return null;
        }
        // Lines are joined with no separator because readLine strips line endings, so a body
        // "a\nb" comes back as "ab".
        StringBuilder ret = new StringBuilder();
        for (String tmp : connectReturn) {
            ret.append(tmp);
        }
        return ret.toString();
    }

    /**
     * Same as get with no extra headers.
     */
    public static String get(String url) {
        return get(url, null);
    }

    public static String get(String url, HashMap<String, String> headers) {
        ArrayList<String> connectReturn = connect(url,METHOD_GET, headers, null);
        if (connectReturn == null || connectReturn.isEmpty()) {
            return null;
        }
        StringBuilder ret = new StringBuilder();
        for (String tmp : connectReturn) {
            ret.append(tmp);
        }
        String result = ret.toString();
        Logger.d(TAG, "result:" + result);
        return result;
    }

    /**
     * Returns the body lines without terminators. It returns null if anything throws, including an
     * HTTP error status, since getInputStream throws for 4xx and 5xx replies.
     */
    public static ArrayList<String> connect(String url, String method, HashMap<String, String> headers, byte[] body) {
        HttpURLConnection con = null;
        InputStreamReader in = null;
        try {
            con = (HttpURLConnection) (new URL(url)).openConnection();
            // Set before the caller headers, which use addRequestProperty and so add further
            // Accept-Encoding values instead of replacing this one.
            con.setRequestProperty(Const.HEADER_ACCEPT_ENCODING, Const.ACCEPT_ENCODING_GZIP);
            con.setConnectTimeout(CONNECT_TIMEOUT);
            con.setReadTimeout(READ_TIMEOUT);
            con.setRequestMethod(method);

            if (headers != null && headers.size() > 0) {
                for (String key: headers.keySet()) {
                    con.addRequestProperty(key, headers.get(key));
                }
            }

            // setDoOutput(true) must come before getOutputStream, which opens the connection, so
            // every header has to be set by this point.
            if (body != null) {
                con.setDoOutput(true);
                DataOutputStream op = new DataOutputStream(con.getOutputStream());
                op.write(body);
                op.close();
            }

            // Reading the encoding sends the request if it has not gone yet. The Accept-Encoding
            // header was set by hand, so a gzip reply is unpacked here with GZIPInputStream.
            String contentEncoding = con.getContentEncoding();
            if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")){
                in = new InputStreamReader(new GZIPInputStream(con.getInputStream()), "UTF-8");
            }else {
                in = new InputStreamReader(con.getInputStream(),"UTF-8");
            }

            BufferedReader br = new BufferedReader(in);
            String line;
            ArrayList<String> resp = new ArrayList<>();

            while ((line = br.readLine()) != null) {
                resp.add(line);
            }
            return resp;
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            return null;
        } finally {
            // Runs on both success and failure, disconnecting before the reader is closed.
            if (con != null) {
                con.disconnect();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, String.valueOf(e.getMessage()));
                }
            }
        }
    }

    public static String encodeQs(String url, Map<String,String> params) {
        if (params != null && !params.isEmpty()) {
            StringBuilder builder = new StringBuilder(url);
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                Logger.d(TAG,"key:" + key + ",value:" + value);
                // A pair whose key or value is null or empty is skipped entirely.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    try {
                        // Looks at the text built so far, so the first pair gets "?" unless the
                        // url already holds one, and every later pair gets "&".
                        if (builder.toString().contains("?")){
                            builder.append("&");
                        }else {
                            builder.append("?");
                        }
                        builder.append(URLEncoder.encode(key, "UTF-8"));
                        builder.append("=");
                        builder.append(URLEncoder.encode(value, "UTF-8"));
                    } catch (Exception e) {

                    }
                }
            }
            // When params is null or empty, the url is returned unchanged.
            url = builder.toString();
            Logger.d(TAG,"result:" + url);
        }
        return url;
    }
}
