// Stand-in for the maker's network diagnosis tool (not available here): keeps the settings the
// game gives in a unisdkdctoolparams and, on ntStart, probes the game server and each URL from a
// copy of them on a worker thread, logging one line per target. Uploading the report to the
// maker's diagnosis servers is not rebuilt.
package com.netease.unisdk.dctool;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

public class unisdkdctool {
    private static final String TAG = "unisdkdctool";
    private static final int TIMEOUT_MS = 3000;
    private static final unisdkdctoolparams params = new unisdkdctoolparams();
    private static Context context;

    public static void ntInitConfigOfdctool(Context ctx, Context owner) {
        context = ctx.getApplicationContext();
    }

    public static void ntResetDocument() {
        params.reset();
    }

    public static void ntSetLogOpen(boolean open) { params.setLogopen(open); }
    public static void ntSetChannelName(String name) { params.setChannelname(name); }
    public static void ntSetProduct(String product) { params.setProduct(product); }
    public static void ntSetRegion(int region) { params.setRegion(region); }
    public static void ntSetGroupId(String groupId) { params.setGroupid(groupId); }
    public static void ntSetUserName(String userName) { params.setUsername(userName); }
    public static void ntSetUserId(String userId) { params.setUserid(userId); }
    public static void ntSetServerName(String serverName) { params.setServername(serverName); }
    public static void ntSetServerIP(String serverIp) { params.setServerip(serverIp); }
    public static void ntSetServerPort(int port) { params.setServerport(port); }
    public static void ntSetServerListURL(String url) { params.setServerlisturl(url); }
    public static void ntSetPatchListURL(String url) { params.setPatchlisturl(url); }
    public static void ntSetPatchURL(String url) { params.setPatchurl(url); }
    public static void ntSetStartType(String startType) { params.setStarttype(startType); }
    public static void ntSetChannelSDKInitial(boolean ok) { params.setInitresult(ok); }
    public static void ntSetChannelSDKSignIn(boolean ok) { params.setSigninresult(ok); }
    public static void ntSetChannelSDKPayment(boolean ok) { params.setPayment(ok); }
    public static void ntSetScene(int scene) { params.setScene(scene); }
    public static void ntSetManualURL1(String url) { params.setCustomize_host1(url); }
    public static void ntSetManualURL2(String url) { params.setCustomize_host2(url); }
    public static void ntSetManualURL3(String url) { params.setCustomize_host3(url); }
    public static void ntSetProp(String key, String value) { params.getProp().put(key, value); }

    public static void ntStart() {
        final unisdkdctoolparams session = params.clone();
        session.setOsversion(Build.VERSION.RELEASE);
        session.setMobiletype(Build.MODEL);
        session.setNetworktype(UniSdkUtils.ntGetNetworktype(context));
        new Thread(new Runnable() {
            @Override
            public void run() {
                log(session, "start " + session.getProduct() + "/" + session.getChannelname() + " user " + session.getUserid()
                        + " scene " + session.getScene()
                        + " on " + session.getMobiletype() + " " + session.getOsversion() + " " + session.getNetworktype() + " prop " + session.getProp());
                if (notEmpty(session.getServerip())) {
                    log(session, "server " + session.getServerip() + ":" + session.getServerport() + " -> "
                            + probeTcp(session.getServerip(), session.getServerport()));
                }
                for (String url : new String[]{session.getServerlisturl(), session.getPatchlisturl(), session.getPatchurl(),
                        session.getCustomize_host1(), session.getCustomize_host2(), session.getCustomize_host3()}) {
                    if (notEmpty(url)) {
                        log(session, "url " + url + " -> " + probeUrl(url));
                    }
                }
            }
        }, TAG).start();
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    private static void log(unisdkdctoolparams session, String line) {
        if (session.isLogopen()) {
            Log.i(TAG, line);
        }
    }

    private static String probeTcp(String host, int port) {
        long start = System.currentTimeMillis();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
            return "connected in " + (System.currentTimeMillis() - start) + " ms";
        } catch (Exception e) {
            return "failed: " + e;
        }
    }

    private static String probeUrl(String url) {
        long start = System.currentTimeMillis();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            int code = conn.getResponseCode();
            conn.disconnect();
            return "HTTP " + code + " in " + (System.currentTimeMillis() - start) + " ms";
        } catch (Exception e) {
            return "failed: " + e;
        }
    }
}
