/*
 * Process-wide LRU cache of bitmaps keyed by string, sized to an eighth of the heap limit and
 * measured in kilobytes.
 */
package com.netease.ntunisdk.piclib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 视频缩略图的内存缓存
 */
public class BitmapCache {
    private static BitmapCache instance;
    private final LruCache<String, Bitmap> cache;

    private BitmapCache() {
        // For example, a 256 MB heap limit gives 268435456 / 1024 / 8 = 32768 KB of cache.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Uses the same KB unit as the limit: a 200x200 ARGB_8888 bitmap of 160000 bytes
                // counts as 156.
                return value.getByteCount() / 1024;
            }
        };
    }

    public static synchronized BitmapCache getBitmapCache(Context context) {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }

    public void addBitmap(String key, Bitmap bitmap) {
        // LruCache throws on a null key or value, so nulls are dropped here instead.
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }

    public void release() {
        cache.evictAll();
    }
}
