package ren.yale.android.cachewebviewlib;

import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * State shared between a MyWebResourceInputStream handed to the WebView and the download that
 * fills it: the stream once it exists, and a latch opened when it is set or the download fails.
 */
class CacheState {
    final CountDownLatch haveData = new CountDownLatch(1);
    final AtomicReference<InputStream> inputStreamRef = new AtomicReference<>();
}
