/*
 * Base for background jobs run by TaskExecutor: run() calls doInBackground on the worker thread,
 * then posts one of onSuccess, onFailure or onCancel to the main looper, followed by onDone. Tasks
 * order themselves by priority so the executor's priority queue takes the largest value first.
 */
package com.netease.ntunisdk.piclib.thread;

import android.os.Handler;
import android.os.Looper;

import com.netease.ntunisdk.base.UniSdkUtils;

/**
 * 后台任务：doInBackground 在工作线程执行，其余回调都在主线程执行；onDone 在成功、失败或取消之后总会执行
 */
public abstract class PriorityTask<T> implements Runnable, Comparable<PriorityTask<?>> {
    private static final String TAG = "PriorityTask";
    /**
     * Created once at class load and bound to the main looper, so callbacks run on the main thread
     * whichever worker ran the task.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * 越新（越大）越先执行
     */
    public long priority = System.currentTimeMillis();
    /**
     * Volatile because cancel() and the worker's reads may happen on different threads.
     */
    private volatile boolean canceled;

    public abstract T doInBackground() throws Throwable;

    public abstract void onSuccess(T result);

    public abstract void onFailure(Throwable t);

    public abstract void onCancel();

    protected void onDone() {
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void cancel() {
        canceled = true;
    }

    @Override
    public void run() {
        // Cancelled while still queued: the background work is skipped and only the cancel is
        // reported.
        if (canceled) {
            MAIN.post(this::deliverCancel);
            return;
        }
        try {
            final T result = doInBackground();
            MAIN.post(() -> {
                // Checked again on the main thread because cancel() may have been called while
                // doInBackground ran; the finished result is then dropped and onCancel runs
                // instead.
                if (canceled) {
                    deliverCancel();
                    return;
                }
                try {
                    onSuccess(result);
                } finally {
                    // In finally so onDone still runs if onSuccess throws.
                    onDone();
                }
            });
        } catch (final Throwable t) {
            UniSdkUtils.e(TAG, getClass().getSimpleName() + " failed: " + t);
            // This path does not read the cancel flag, so a task cancelled during a failing
            // doInBackground still gets onFailure.
            MAIN.post(() -> {
                try {
                    onFailure(t);
                } finally {
                    onDone();
                }
            });
        }
    }

    private void deliverCancel() {
        try {
            onCancel();
        } finally {
            onDone();
        }
    }

    @Override
    public int compareTo(PriorityTask<?> other) {
        // Arguments are reversed so the larger priority sorts first: for priorities 100 and 200,
        // compare(200, 100) = 1, so the task at 100 comes after the one at 200.
        return Long.compare(other.priority, priority);
    }
}
