/*
 * A process-wide publish/subscribe bus. post queues a keyed event for one daemon worker thread.
 * The worker looks up the observers registered under that key and sends one main-looper message
 * per live observer, and onEvent runs on the main thread. Observers are kept per key in
 * copy-on-write lists, either as soft references that the collector may clear or as
 * StrongObserverRef wrappers that always return their observer. Observers under the key "once" are
 * removed after they are handed an event. An empty key always means "default". destroy stops the
 * worker and clears every registration, and the next post creates a fresh worker.
 */
package com.netease.ntunisdk.core.bus;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.netease.ntunisdk.core.logs.LoggingCore;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class EventBus {
    private static EventBus instance;
    /**
     * Maps each key to its observer references; the worker reads this map while registration calls
     * change it.
     */
    private final Map<String, List<Reference<Observer>>> observers = new ConcurrentHashMap<>();
    private HandOutExecutor handOutExecutor;
    /**
     * Soft references registered with this queue are enqueued after the collector clears them;
     * post drains the queue but only logs what it finds.
     */
    private final ReferenceQueue<Observer> observerQueue = new ReferenceQueue<>();
    /**
     * Static, and assigned when the singleton is constructed; the worker uses it to move delivery
     * onto the main thread.
     */
    private static MainThreadHandler mainHandler;

    private EventBus() {
        // Bound to the main looper, so onEvent always runs on the main thread whichever thread
        // posted.
        mainHandler = new MainThreadHandler(Looper.getMainLooper());
    }

    /**
     * Writes two fixed log lines; it does not list the registered observers.
     */
    private static void printObservers() {
        LoggingCore.detail("EventBus printObservers");
        LoggingCore.detail("EventBus printObservers ignore");
    }

    private HandOutExecutor getHandOutExecutor() {
        // Created lazily and left unstarted; post starts it.
        if (handOutExecutor == null) synchronized (this) {
            if (handOutExecutor == null) handOutExecutor = new HandOutExecutor();
        }
        return handOutExecutor;
    }

    /**
     * Get the instance of Event Bus singleton instance.
     */
    public static EventBus getInstance() {
        if (instance == null) synchronized (EventBus.class) {
            if (instance == null) instance = new EventBus();
        }
        return instance;
    }

    /**
     * Destroy Event Bus.
     */
    public void destroy() {
        // A local copy keeps the null checks below valid while the field is being cleared.
        HandOutExecutor executor = handOutExecutor;
        if (executor != null) {
            LoggingCore.detail("EventBus HandOutExecutor destroy");
            // stopped ends the run loop, and the interrupt wakes a worker blocked in take(), whose
            // handler also sets stopped.
            executor.stopped = true;
            executor.started = false;
            executor.interrupt();
            final BlockingQueue<EventTask<Object>> queue = executor.queue;
            if (queue != null) {
                // Events still queued are discarded, not delivered.
                queue.clear();
                executor.queue = null;
            }
            // With the field cleared, the next post builds and starts a new worker.
            handOutExecutor = null;
        }
        Map<String, List<Reference<Observer>>> observers = this.observers;
        if (observers != null) {
            observers.clear();
        }
    }

    /**
     * @see #post(String, Object)
     */
    public void post(final Object data) {
        post("default", data);
    }

    /**
     * Post to Event Bus.
     */
    public void post(String key, final Object data) {
        Reference<?> ref;
        // Cleared references are only logged here; the dead entries are pruned from the lists
        // during registration, unregistration and hand-out.
        while ((ref = observerQueue.poll()) != null) {
            LoggingCore.detail("EventBus clearObserverCache: " + ref.get());
        }
        if (TextUtils.isEmpty(key)) key = "default";
        HandOutExecutor executor = getHandOutExecutor();
        EventTask<Object> task = new EventTask<>(key, data);
        // Double-checked under the executor's lock, so start() is called once per worker;
        // Thread.start throws if it is called a second time on the same thread.
        if (!executor.started) synchronized (executor) {
            if (!executor.started) {
                executor.started = true;
                executor.start();
            }
        }
        LoggingCore.detail("EventBus HandOutExecutor offer: " + task);
        try {
            // The queue is an unbounded LinkedBlockingQueue, so add does not block; an exception
            // here is logged and the event is dropped.
            executor.queue.add(task);
        } catch (final Exception e) {
            LoggingCore.logStacktrace(e);
        }
    }

    /**
     * @see #registerObserver(String, Observer, boolean)
     */
    public void registerObserver(Observer observer) {
        registerObserver("default", observer);
    }

    /**
     * @see #registerObserver(String, Observer, boolean)
     */
    public void registerObserver(String key, Observer observer) {
        registerObserver(key, observer, true);
    }

    /**
     * Register Event Bus task for the observer with the key.<br/>
     *
     * @param key      receive the event with specified key.
     * @param observer implements the interface.
     * @param weak     hold a SoftReference for the observer instead of a strong one.
     *                 The observer may then be recycled if it has no other strong references.<br/>
     */
    public void registerObserver(String key, Observer observer, boolean weak) {
        if (observer == null) return;
        LoggingCore.detail("EventBus registerObserver: " + key + " " + observer);
        if (TextUtils.isEmpty(key)) key = "default";
        List<Reference<Observer>> l = observers.get(key);
        // A new key gets a CopyOnWriteArrayList, the type the worker casts to.
        if (l == null) observers.put(key, l = new CopyOnWriteArrayList<>());
        boolean hasOne = false;
        // The scan prunes cleared references and detects the same instance by identity. Iterating
        // a CopyOnWriteArrayList uses a snapshot, so removing during the loop does not throw.
        for (Reference<Observer> r : l) {
            if (r.get() == null) l.remove(r);
            else if (r.get() == observer) hasOne = true;
        }
        // A duplicate registration is ignored even if the weak flag differs. For example,
        // registering an observer weak and then strong keeps the original soft reference.
        if (!hasOne) l.add(weak ? new SoftReference<>(observer, observerQueue) : new StrongObserverRef<>(observer));
        printObservers();
    }

    /**
     * Register Event Bus task for the observer in once mode.<br/>
     * It will receive only one event and be unregistered automatically.
     */
    public void registerOnceObserver(final Observer observer) {
        // These observers are held weakly, and the worker removes them after hand-out only for
        // events posted with the key "once".
        registerObserver("once", observer);
    }

    /**
     * @see #unregisterObserver(String, Observer)
     */
    public void unregisterObserver(Observer observer) {
        unregisterObserver("default", observer);
    }

    /**
     * Unregister Event Bus task with specified key.
     */
    public void unregisterObserver(String key) {
        LoggingCore.detail("EventBus unregisterObserver: " + key);
        if (TextUtils.isEmpty(key)) key = "default";
        // Removes every observer under the key at once.
        observers.remove(key);
    }

    /**
     * Unregister Event Bus task for the observer.
     *
     * @param key      the specified key.
     * @param observer the instance of the observer.
     */
    public void unregisterObserver(String key, Observer observer) {
        if (observer == null) return;
        LoggingCore.detail("EventBus unregisterObserver: " + key + " " + observer);
        if (TextUtils.isEmpty(key)) key = "default";
        List<Reference<Observer>> l = observers.get(key);
        if (l == null) return;
        for (Reference<Observer> r : l) {
            // Removes entries that match by identity and also prunes any cleared references.
            if (r.get() == null || r.get() == observer) l.remove(r);
        }
        printObservers();
    }

    /**
     * Worker thread that takes queued events and hands them to the observers on the main thread.
     */
    final class HandOutExecutor extends Thread {

        /**
         * volatile so that values written by post and destroy on other threads are seen by the
         * worker.
         */
        volatile boolean stopped = false;
        volatile boolean started = false;

        BlockingQueue<EventTask<Object>> queue;

        public HandOutExecutor() {
            LoggingCore.detail("EventBus HandOutExecutor new");
            setDaemon(true);
            queue = new LinkedBlockingQueue<>();
        }

        @Override
        public final void run() {
            while (!stopped) try {
                // Blocks until an event arrives or the thread is interrupted.
                EventTask<Object> event = queue.take();
                LoggingCore.detail("EventBus HandOutExecutor handOut: " + event);
                printObservers();
                String key = event.key;
                // The cast holds because registerObserver only ever creates CopyOnWriteArrayList
                // instances.
                CopyOnWriteArrayList<Reference<Observer>> os = (CopyOnWriteArrayList<Reference<Observer>>) observers.get(key);
                // In once mode, each live observer is sent the event and every entry in the
                // iteration snapshot is then removed, cleared ones included. For example, two
                // once-observers and one post give two messages and an empty list. Observers added
                // after the snapshot wait for the next event.
                if (os != null) if ("once".equals(key)) {
                    for (Reference<Observer> o : os) {
                        if (o.get() != null) {
                            // Each recipient gets its own copy, because the observer field is set
                            // per delivery; the copy constructor carries only the key and data.
                            EventTask<Object> task = new EventTask<>(event);
                            task.observer = o.get();
                            try {
                                // Message what 1 is the only case handleMessage acts on.
                                mainHandler.obtainMessage(1, task).sendToTarget();
                            } catch (final Exception e) {
                                LoggingCore.logStacktrace(e);
                            }
                        }
                        os.remove(o);
                    }
                } else {
                    for (Reference<Observer> o : os) {
                        if (o.get() == null) {
                            os.remove(o);
                            continue;
                        }
                        EventTask<Object> task = new EventTask<>(event);
                        task.observer = o.get();
                        try {
                            mainHandler.obtainMessage(1, task).sendToTarget();
                        } catch (final Exception e) {
                            LoggingCore.logStacktrace(e);
                        }
                    }
                }
            } catch (final InterruptedException e) {
                // interrupted() clears the thread's interrupt flag; with stopped set, the loop
                // exits after logging.
                stopped = true;
                interrupted();
                LoggingCore.logStacktrace(e);
            }
        }

    }

    static final class MainThreadHandler extends Handler {

        public MainThreadHandler(final Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(final Message msg) {
            // Messages with any other what value are ignored.
            switch (msg.what) {
                case 1:
                    EventTask<?> task = (EventTask<?>) msg.obj;
                    if (task.observer != null) {
                        LoggingCore.detail("EventBus EventTask onEvent: " + task.observer + " <- " + task.data);
                        task.observer.onEvent(task.data);
                    }
                    break;
            }
        }
    }

    static final class StrongObserverRef<T> extends SoftReference<T> {

        private T referent;

        public StrongObserverRef(T r) {
            // The base referent is null, so this reference is never enqueued. get returns the held
            // field instead, so the get()==null pruning never removes a strong observer.
            super(null);
            referent = r;
        }

        @Override
        public final T get() {
            return referent;
        }
    }
}
