package ren.yale.android.cachewebviewlib;

import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import ren.yale.android.cachewebviewlib.utils.FileUtil;

/**
 * Serves the page's GET requests for files (any URL path with an extension, pages aside) from a
 * disk cache. A cached file is answered at once; any other is handed to the WebView as a
 * MyWebResourceInputStream and fetched into the cache on a worker thread, the least recently used
 * files going once the cache is over its size.
 */
public class WebViewCacheInterceptor {
    private static final String TAG = "WebViewCache";
    private final File cacheDir;
    private volatile long maxSize;
    private final DiskReqStatiticsMsg statistics = new DiskReqStatiticsMsg();
    private final OkHttpClient client = new OkHttpClient();
    private final ExecutorService executor = Executors.newFixedThreadPool(4);

    public WebViewCacheInterceptor(File cacheDir, long maxSize) {
        this.cacheDir = cacheDir;
        this.maxSize = maxSize;
        cacheDir.mkdirs();
    }

    /** Null where the WebView should load the request itself. */
    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        final String url = request.getUrl().toString();
        String ext = MimeTypeMap.getFileExtensionFromUrl(url).toLowerCase();
        if (!"GET".equalsIgnoreCase(request.getMethod()) || !url.startsWith("http")
                || ext.isEmpty() || ext.startsWith("htm")) {
            return null;
        }
        statistics.countRequest();
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        final File file = new File(cacheDir, md5(url));
        if (file.exists()) {
            try {
                FileInputStream in = new FileInputStream(file);
                statistics.countCache();
                file.setLastModified(System.currentTimeMillis());
                return new WebResourceResponse(mime, null, in);
            } catch (IOException e) {
                Log.w(TAG, "cached file unreadable: " + file, e);
            }
        }
        final CacheState state = new CacheState();
        final Headers headers = Headers.of(request.getRequestHeaders());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(url, headers, file, state);
            }
        });
        return new WebResourceResponse(mime, null, new MyWebResourceInputStream(state));
    }

    private void download(String url, Headers headers, File file, CacheState state) {
        try (Response response = client.newCall(new Request.Builder().url(url).headers(headers).build()).execute()) {
            if (response.isSuccessful()) {
                File tmp = new File(cacheDir, file.getName() + ".tmp");
                FileUtil.copy(response.body().byteStream(), new FileOutputStream(tmp));
                if (tmp.renameTo(file)) {
                    state.inputStreamRef.set(new FileInputStream(file));
                    trim();
                }
            } else {
                Log.w(TAG, url + ": HTTP " + response.code());
            }
        } catch (IOException e) {
            Log.w(TAG, url + ": " + e);
        } finally {
            state.haveData.countDown();
        }
    }

    /** Drops the least recently used files until the cache fits its size. */
    private synchronized void trim() {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long used = getUsedSize();
        for (int i = 0; used > maxSize && i < files.length; i++) {
            long len = files[i].length();
            if (files[i].delete()) {
                used -= len;
            }
        }
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public DiskReqStatiticsMsg getStatistics() {
        return statistics;
    }

    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
        trim();
    }

    public long getMaxSize() {
        return maxSize;
    }

    public long getUsedSize() {
        long used = 0;
        File[] files = cacheDir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            used += files[i].length();
        }
        return used;
    }

    public String getCacheDir() {
        return cacheDir.getAbsolutePath();
    }

    public void clearCache() {
        FileUtil.deleteDirs(cacheDir);
    }
}
