/*
 * Runs PriorityTasks on a fixed pool whose waiting tasks are ordered by PriorityTask.compareTo,
 * and can mark every task still waiting as cancelled.
 */
package com.netease.ntunisdk.piclib.thread;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 按优先级执行后台任务的线程池
 */
public class TaskExecutor {
    /**
     * Clamped to 2..4 threads: 1 core gives 2, 8 cores give 4.
     */
    private static final int THREADS = Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors()));
    private static final PriorityBlockingQueue<Runnable> queue = new PriorityBlockingQueue<>();
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(THREADS, THREADS, 30, TimeUnit.SECONDS, queue);

    public static void execute(PriorityTask<?> task) {
        executor.execute(task);
    }

    /**
     * 取消还在排队的任务，它们只会回调 onCancel
     */
    public static void cancel() {
        // Copied first so the loop reads a snapshot while workers keep taking from the queue; the
        // tasks stay queued, and when reached run() posts onCancel and onDone. Tasks already
        // running are not touched.
        List<Runnable> queued = new ArrayList<>(queue);
        for (Runnable runnable : queued) {
            ((PriorityTask<?>) runnable).cancel();
        }
    }
}
