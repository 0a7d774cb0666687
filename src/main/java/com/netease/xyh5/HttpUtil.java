package com.netease.xyh5;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Asynchronous HTTP requests; the ones without a callback only log their outcome.
 */
public class HttpUtil {
    private static final String TAG = "HttpUtil";
    private static final OkHttpClient client = new OkHttpClient();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private static final Callback logOnly = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            Log.w(TAG, call.request().url() + " failed: " + e);
        }

        @Override
        public void onResponse(Call call, Response response) {
            Log.d(TAG, call.request().url() + " -> " + response.code());
            response.close();
        }
    };

    public static void doAsyncGet(String url) {
        doAsyncGet(url, logOnly);
    }

    public static void doAsyncGet(String url, Callback callback) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    public static void doAsyncPost(String url, String body) {
        client.newCall(new Request.Builder().url(url).post(RequestBody.create(body, JSON)).build()).enqueue(logOnly);
    }
}
