/*
 * uploadImg works on a new thread: createSuitableImgFile reads the Uri or path, shrinks the image
 * past MAX_IMG_BYTES and writes a JPEG file, then post sends it as a one-part multipart body. The
 * result goes back to the main thread through the listener, so it gets null, the server's answer
 * or a JSON error rather than an exception.
 */
package com.netease.unisdk.gmbridge5.imgupload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.netease.unisdk.gmbridge5.log.NgLog;
import com.netease.unisdk.gmbridge5.utils.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/** Shrinks the page's images and uploads them. */
public class ImgManager {
    private static final String TAG = "gm_bridge";
    /** The largest image the page gets or uploads. */
    public static final int MAX_IMG_BYTES = 2097152;

    /**
     * Posts the image (a content Uri or a file path) as multipart "file" to info.url on another
     * thread; the listener gets, on the main thread, the server's answer, {"code":-1,"msg":...}
     * when the post fails, or null when there is no image (a cancelled pick or shot).
     */
    public static void uploadImg(final Context context, final UploadInfo info, final Object imgSource,
                                 final IUploadFinishListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                String path = createSuitableImgFile(context, imgSource, MAX_IMG_BYTES);
                if (path != null) {
                    try {
                        result = post(info.url, new File(path));
                    } catch (Exception e) {
                        NgLog.e(TAG, "uploadImg Exception : " + e.getMessage());
                        try {
                            // String.valueOf turns a null exception message into the text null, so
                            // the key is still put.
                            result = new JSONObject().put("code", -1).put("msg", String.valueOf(e.getMessage())).toString();
                        } catch (Exception ignored) {
                        }
                    }
                }
                final String answer = result;
                // The listener runs on the main thread, as its callers touch the page.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinish(answer, info.callback);
                    }
                });
            }
        }).start();
    }

    private static String post(String url, File file) throws Exception {
        // The boundary ends the single part; the current time makes it differ between uploads.
        String boundary = "----gmbridge" + System.currentTimeMillis();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try {
            try (OutputStream out = conn.getOutputStream()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file.getName()
                        + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                // readAll closes the file stream once it is read.
                out.write(readAll(new FileInputStream(file)));
                out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            // Below 400 the body is returned as is; from 400 up it is wrapped, e.g. a 500 with
            // body oops gives {"code":500,"msg":"oops"}. getErrorStream can give null, hence the
            // empty body.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            String body = in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8);
            if (code >= 400) {
                return new JSONObject().put("code", code).put("msg", body).toString();
            }
            return body;
        } finally {
            // Runs even when writing or reading throws, and the exception still reaches
            // uploadImg's catch.
            conn.disconnect();
        }
    }

    /**
     * Copies the image (a content Uri or a file path) into the GM folder, as a JPEG made smaller
     * until it fits maxBytes if it is larger. Null when there is no image.
     */
    public static String createSuitableImgFile(Context context, Object imgSource, int maxBytes) {
        try {
            // Any source other than a Uri or a String gives null, as does a resolver that returns
            // no stream.
            InputStream in = imgSource instanceof Uri ? context.getContentResolver().openInputStream((Uri) imgSource)
                    : imgSource instanceof String ? new FileInputStream((String) imgSource) : null;
            if (in == null) {
                return null;
            }
            byte[] bytes = readAll(in);
            // An empty file counts as no image.
            if (bytes.length == 0) {
                return null;
            }
            // Images within maxBytes are copied unchanged.
            if (bytes.length > maxBytes) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap == null) {
                    return null;
                }
                // Quality 90, 80, 70 and 60 keep full size; from 50 each round also halves the
                // previous bitmap, so at 10 each side is 1/32. Stops once the JPEG fits or after
                // quality 10, and the last attempt is written even if still too large.
                for (int quality = 90; bytes.length > maxBytes && quality > 0; quality -= 10) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    Bitmap scaled = quality > 50 ? bitmap : Bitmap.createScaledBitmap(bitmap,
                            Math.max(1, bitmap.getWidth() / 2), Math.max(1, bitmap.getHeight() / 2), true);
                    scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
                    // Keeping the scaled bitmap makes the next halving build on it.
                    bitmap = scaled;
                    bytes = out.toByteArray();
                }
            }
            File file = new File(FileUtil.getImgDir(context), "img_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            return file.getPath();
        } catch (Exception e) {
            NgLog.e(TAG, "createSuitableImgFile Exception : " + e.getMessage());
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        // Closes the caller's stream even when reading fails.
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // read gives -1 at the end of the stream, which stops the loop.
            for (int n; (n = is.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
