/*
 * An InputStream that forwards every call to whichever stream the shared CacheState currently
 * holds in inputStreamRef, a stream filled elsewhere. The read and skip calls first wait on
 * haveData for up to 100 seconds, so a consumer can start before the data exists. Other calls
 * forward at once. While the reference is empty, read() returns -1, skip returns 0, and the
 * remaining calls fall back to InputStream behaviour or do nothing.
 */
package ren.yale.android.cachewebviewlib;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

class MyWebResourceInputStream extends InputStream {

    private CacheState cacheState;

    public MyWebResourceInputStream(CacheState cacheState) {
        this.cacheState = cacheState;
    }

    /**
     * Neither a timeout nor an interruption stops the caller. Both just proceed to check the
     * reference.
     */
    protected void wait_data() {
        try {
            this.cacheState.haveData.await(100, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    @Override
    public int read() throws IOException {
        wait_data();
        if (cacheState.inputStreamRef.get() == null) {
            Log.e("xyh5", "Can not read data from MyWebResourceInputStream");
            return -1;
        } else {
            return cacheState.inputStreamRef.get().read();
        }

    }

    @Override
    public void close() throws IOException {
        if (cacheState.inputStreamRef.get() != null)
            cacheState.inputStreamRef.get().close();
    }

    @Override
    public long skip(long byteCount) throws IOException {
        wait_data();
        long res = 0;
        if (cacheState.inputStreamRef.get() != null)
            res = cacheState.inputStreamRef.get().skip(byteCount);
        return res;
    }

    @Override
    public synchronized void reset() throws IOException {
        if (cacheState.inputStreamRef.get() != null)
            cacheState.inputStreamRef.get().reset();
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        wait_data();
        // With no delegate, the fallback goes through this class's three-argument read and then
        // read(), so it waits again before giving -1.
        if (cacheState.inputStreamRef.get() != null)
            return cacheState.inputStreamRef.get().read(buffer);
        else
            return super.read(buffer);
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        wait_data();
        if (cacheState.inputStreamRef.get() != null)
            return cacheState.inputStreamRef.get().read(buffer, byteOffset, byteCount);
        else
            return super.read(buffer, byteOffset, byteCount);
    }

    @Override
    public int available() throws IOException {
        // Does not wait; with no delegate the InputStream default of 0 is returned.
        if (cacheState.inputStreamRef.get() != null)
            return cacheState.inputStreamRef.get().available();
        else
            return super.available();
    }

    @Override
    public synchronized void mark(int readlimit) {
        if (cacheState.inputStreamRef.get() != null)
            cacheState.inputStreamRef.get().mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        if (cacheState.inputStreamRef.get() != null)
            return cacheState.inputStreamRef.get().markSupported();
        else
            return super.markSupported();
    }
}
