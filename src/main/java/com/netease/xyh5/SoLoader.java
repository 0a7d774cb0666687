/*
 * Fetches a native library by URL into the app-private "libs" directory, checks it against an MD5
 * digest embedded in the URL's file name, and loads it with System.load. load reuses a cached file
 * whose digest matches; otherwise it starts an asynchronous download. The download callback checks
 * the digest, retries on a mismatch, and calls loadSo on success. Download and load outcomes are
 * reported as JSON through the plugin named "Egret", and some errors go to the plugin named
 * "AppDump". The passed Context must therefore be a Client instance, or the casts throw
 * ClassCastException.
 */
package com.netease.xyh5;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SoLoader {
    private static final String Tag = "SoLoader";

    /**
     * Casts the context to Client and hands the message to the "AppDump" plugin's
     * postJavaScriptError.
     */
    public static void postError(Context context,String errorMsg)
    {
        PluginAppDump pAppDump = (PluginAppDump)((Client) context).getPlugin("AppDump");
        pAppDump.postJavaScriptError(errorMsg);
    }
    /**
     * The cached file is named after the last URL segment, so a new digest in the name gives a new
     * cache file rather than replacing the old one.
     */
    public static void load(final Context context, String url) {
        File cacheLibDir = context.getDir("libs", Context.MODE_PRIVATE);
        String soName = getUrlFileName(url);
        File soFile = new File(cacheLibDir, soName);
        // A cache hit loads synchronously on the caller's thread; a miss returns at once and loads
        // later from the HTTP callback.
        if (soFile.exists() && cmpMd5BetweenFileAndUrl(soFile, url)) {
            loadSo(context, soFile.getAbsolutePath(), url);
        } else {
            downloadHttpFileToLib(context, url, soName, MaxHttpCnt);
        }
    }

    /**
     * Retry budget for a downloaded file whose digest does not match: the first attempt plus this
     * many retries gives at most four downloads.
     */
    private static final int MaxHttpCnt = 3;
    /**
     * httpCnt counts the remaining retries; e.g. starting at 3, failed checks go 3, 2, 1, 0, and a
     * check that fails at 0 posts an error instead of downloading again.
     */
    protected static void downloadHttpFileToLib(final Context context, final String url, final String fileName, final int httpCnt) {
        Log.d(Tag, "downloadHttpFileToLib start");
        final long startTime = System.currentTimeMillis();
        // Single-element arrays let the anonymous callback assign these holders while the captured
        // variables stay effectively final, and let the finally block close whatever was opened.
        final FileOutputStream[] fout = {null};
        final InputStream[] is = {null};
        final File[] soFile = {null};
        HttpUtil.doAsyncGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(Tag, "fail");
                e.printStackTrace();
                // Network failures report state 0 with the elapsed seconds and are not retried;
                // only digest mismatches use the retry budget.
                onDownloadSo(context, url, 0, (System.currentTimeMillis() - startTime) / 1000.0f);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    Log.d(Tag, "response.code()==" + response.code());
                    if (response.body() == null) {
                        Log.d(Tag, "response.body().string() is Empty");
                    } else {
                        try {
                            File cacheLibDir = context.getDir("libs", Context.MODE_PRIVATE);
                            soFile[0] = new File(cacheLibDir, fileName);
                            fout[0] = new FileOutputStream(soFile[0]);
                            is[0] = response.body().byteStream();
                            if (is[0] != null) {
                                byte[] buffer = new byte[1024];
                                int length;
                                // Copies in 1 KB chunks until read signals end of stream; any
                                // earlier file of the same name is overwritten because the stream
                                // is opened without append.
                                while ((length = is[0].read(buffer)) > 0) {
                                    fout[0].write(buffer, 0, length);
                                }
                            }
                            fout[0].flush();

                            final long endTime = System.currentTimeMillis();
                            float costTime = (endTime - startTime) / 1000.0f;
                            Log.d(Tag, "cost time:" + costTime + "s");
                            Log.d(Tag, "download success");
                            Log.d(Tag, soFile[0].getAbsolutePath());
                            // The digest is checked only after the whole body is written, so a
                            // truncated download shows up as a mismatch.
                            boolean isSuc = cmpMd5BetweenFileAndUrl(soFile[0], url);
                            if (isSuc) {
                                loadSo(context, soFile[0].getAbsolutePath(), url);
                            } else {
                                Log.d(Tag, "invalid so file");
                                // The bad file is deleted before retrying so the next download
                                // starts fresh; if the delete fails, retries stop and an error is
                                // posted.
                                if(soFile[0].delete())
                                {
                                    if(httpCnt>0)
                                    {
                                        downloadHttpFileToLib(context,url,fileName,httpCnt-1);
                                    }
                                    else
                                    {
                                        postError(context,"so file download file fail");
                                    }
                                }
                                else
                                {
                                    Log.d(Tag, "invalid so file");
                                    postError(context,"so file delete error file fail");
                                }
                            }
                            // Reported for every attempt, so a mismatch followed by a retry sends
                            // a state 0 event here and a later event from the retry.
                            onDownloadSo(context, url, isSuc ? 1 : 0, costTime);
                        } catch (IOException e) {
                            Log.d(Tag, "download failed" + e.toString());
                            postError(context,"url "+url+"download error.");
                            onDownloadSo(context, url, 0, (System.currentTimeMillis() - startTime) / 1000.0f);
                        } finally {
                            if (fout[0] != null) {
                                try {
                                    fout[0].close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (is[0] != null) {
                                try {
                                    is[0].close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } else {
                    // A non-2xx response is closed and reported as a failure without retrying.
                    response.close();
                    onDownloadSo(context, url, 0, (System.currentTimeMillis() - startTime) / 1000.0f);
                }
            }
        });
    }
    /**
     * Returns true when the URL carries no digest, so such files are loaded unchecked; otherwise
     * it compares lowercase hex strings, and a null from getFileMD5 compares unequal.
     */
    protected static boolean cmpMd5BetweenFileAndUrl(File file, String url)
    {
        String md5url = getUrlMd5(url);
        Log.d(Tag, "md5 url " + md5url);
        if (md5url.equals("")) {
            return true;
        }
        long startTime = System.currentTimeMillis();
        String md5File = getFileMD5(file);
        long endTime = System.currentTimeMillis();
        Log.d(Tag, "md5 cost time:" + (endTime - startTime) / 1000.0f + "s");
        Log.d(Tag, "md5 file " + md5File);
        return md5url.equals(md5File);
    }
    /**
     * Returns null if the path is not a regular file or reading fails; otherwise streams the file
     * through MD5 in 1 KB blocks.
     */
    protected static String getFileMD5(File file) {
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest;
        FileInputStream in;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Signum 1 keeps the value non-negative, and %032x left-pads with zeros so a digest with
        // leading zero bytes still gives 32 hex digits.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return String.format("%032x", bigInt);
    }
    /**
     * Takes the second-to-last dot-separated part of the file name, e.g. "libgame.0a1b2c.so" gives
     * "0a1b2c"; names with fewer than three parts, such as "libgame.so", give "".
     */
    protected static String getUrlMd5(String url) {
        String urlName = getUrlFileName(url);
        String[] paraArray = urlName.split("\\.");
        if (paraArray.length < 3) {
            return "";
        }
        return paraArray[paraArray.length - 2];
    }

    /**
     * Returns everything after the last slash, or "" if there is no slash; a URL ending in "/"
     * also gives "".
     */
    protected static String getUrlFileName(String url) {
        int split = url.lastIndexOf("/");
        if (split == -1) {
            return "";
        }
        return url.substring(split + 1);
    }

    protected static void loadSo(final Context context, String libPath, String url) {
        // state stays 0 and loadCost stays 0 unless System.load returns normally.
        int state = 0;
        float loadCost = 0;
        try {
            final long startTime = System.currentTimeMillis();
            System.load(libPath);
            final long endTime = System.currentTimeMillis();
            loadCost = (endTime - startTime) / 1000.0f;
            state = 1;
            Log.d(Tag, "load library xyh5 success!!!");
        } catch (Exception | UnsatisfiedLinkError e) {
            Log.d(Tag, "load library Error");
            e.printStackTrace();
        }
        try {
            // Sent as onLoadSoResult with success 1 or 0, the URL and the load time in seconds.
            JSONObject resultObj = new JSONObject();
            resultObj.put("success", state);
            resultObj.put("url", url);
            resultObj.put("loadTime", loadCost);
            PluginEgret pEgret = (PluginEgret) ((Client) context).getPlugin("Egret");
            pEgret.sendToJS("onLoadSoResult", resultObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends onDownloadSo with the URL, state 1 for a verified download or 0 otherwise, and the
     * elapsed seconds.
     */
    protected static void onDownloadSo(final Context context, String url, int success, float costTime) {
        try {
            JSONObject resultObj = new JSONObject();
            resultObj.put("url", url);
            resultObj.put("state", success);
            resultObj.put("downLoadTime", costTime);
            PluginEgret pEgret = (PluginEgret) ((Client) context).getPlugin("Egret");
            pEgret.sendToJS("onDownloadSo", resultObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
