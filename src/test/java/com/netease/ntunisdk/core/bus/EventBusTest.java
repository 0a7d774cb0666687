/*
 * Exercises the process-wide EventBus under Robolectric. Observers are registered with or without
 * a key, weakly or strongly, or once. Posts are delivered later on the main looper. Each test
 * checks delivery through deliver(), which waits for a probe observer's marker after driving the
 * main looper. tearDown destroys the bus, so no observer carries over into the next test.
 */
package com.netease.ntunisdk.core.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {
    /**
     * getInstance returns one shared bus, which is why tearDown must destroy it after each test.
     */
    private final EventBus bus = EventBus.getInstance();

    /** Records each event with the thread it came on. */
    private static class Recorder implements Observer {
        final List<Object> events = new CopyOnWriteArrayList<>();

        @Override
        public void onEvent(Object data) {
            // A post that reached an observer off the main thread would fail here, inside onEvent.
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            events.add(data);
        }
    }

    /** Posts a marker the probe receives last, so everything posted before has been handed out. */
    private void deliver() throws InterruptedException {
        Recorder probe = new Recorder();
        bus.registerObserver("probe", probe, false);
        bus.post("probe", "end");
        // Waits at most 500 rounds of 5 ms, about 2.5 s. Each round idles the main looper, because
        // delivery runs as queued main-thread work and the thread that posted cannot see it
        // otherwise.
        for (int i = 0; i < 500 && probe.events.isEmpty(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one marker must arrive; none means the bus delivered nothing in time.
        assertEquals("bus delivered", 1, probe.events.size());
        bus.unregisterObserver("probe");
    }

    @After
    public void tearDown() {
        bus.destroy();
    }

    @Test
    public void postReachesObserversOfItsKeyOnMainThread() throws Exception {
        Recorder plain = new Recorder();
        Recorder keyed = new Recorder();
        bus.registerObserver(plain);
        bus.registerObserver("level", keyed);
        bus.post("hello");
        bus.post("level", 7);
        // The plain observer receives this post, so a post under an empty key reaches the same
        // observers as a post with no key.
        bus.post("", "empty key is default");
        deliver();
        assertEquals(List.of("hello", "empty key is default"), plain.events);
        assertEquals(List.of(7), keyed.events);
    }

    @Test
    public void weakAndStrongObserversGetOneCopyEach() throws Exception {
        Recorder weak = new Recorder();
        Recorder strong = new Recorder();
        bus.registerObserver("k", weak, true);
        // The second weak registration of the same observer adds no second copy: weak gets "x"
        // once.
        bus.registerObserver("k", weak, true);
        bus.registerObserver("k", strong, false);
        bus.post("k", "x");
        deliver();
        assertEquals(List.of("x"), weak.events);
        assertEquals(List.of("x"), strong.events);
    }

    @Test
    public void onceObserverGetsOneOnceEvent() throws Exception {
        Recorder once = new Recorder();
        // The once observer is handed only the first post under key "once". The keyless post
        // before it and the second "once" post after it do not reach it.
        bus.registerOnceObserver(once);
        bus.post("not for once");
        bus.post("once", 1);
        bus.post("once", 2);
        deliver();
        assertEquals(List.of(1), once.events);
    }

    @Test
    public void unregisteredObserversGetNothing() throws Exception {
        Recorder byObserver = new Recorder();
        Recorder byKey = new Recorder();
        Recorder stays = new Recorder();
        bus.registerObserver(byObserver);
        bus.registerObserver(stays);
        bus.registerObserver("k", byKey);
        // One observer is removed by reference and the other by key; the untouched observer still
        // gets the keyless post.
        bus.unregisterObserver(byObserver);
        bus.unregisterObserver("k");
        bus.post("a");
        bus.post("k", "b");
        deliver();
        assertEquals(List.of(), byObserver.events);
        assertEquals(List.of(), byKey.events);
        assertEquals(List.of("a"), stays.events);
    }

    @Test
    public void destroyDropsObserversAndTheBusStartsAgain() throws Exception {
        Recorder before = new Recorder();
        bus.registerObserver(before);
        // After destroy, the bus accepts new observers and delivers to them, while observers
        // registered before get nothing.
        bus.destroy();
        Recorder after = new Recorder();
        bus.registerObserver(after);
        bus.post("again");
        deliver();
        assertEquals(List.of(), before.events);
        assertEquals(List.of("again"), after.events);
    }
}
