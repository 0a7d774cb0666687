/*
 * Hands one result from a setting thread to a thread blocked in await(), with both guarded by lock
 * and tracked by state. await only blocks from the initial state, and setResult wakes a waiter
 * only if one is already waiting.
 */
package com.netease.mobile.link.helper;

public final class ResultWaiter<Result> {

    public static final int WAIT_STATE_INIT = 0;

    public static final int WAIT_STATE_START = 1;

    public static final int WAIT_STATE_END = 2;

    public static final int WAIT_STATE_INTERRUPT = 3;

    private final Object lock = new Object();

    /**
     * Goes INIT to START in await, then to END on wake, timeout or setResult, or to INTERRUPT if
     * the wait is interrupted; once it leaves INIT, await returns at once.
     */
    private int state = WAIT_STATE_INIT;

    public Result result = null;

    /**
     * Zero and negative values both mean no limit, because Object.wait(0) also waits until
     * notified.
     */
    public long timeoutMillis = 0L;

    public final void await()  {
        synchronized (lock) {
            if (state != WAIT_STATE_INIT) {
                return;
            }
            state = WAIT_STATE_START;
            try {
                if (timeoutMillis >= 0) {
                    lock.wait(timeoutMillis);
                } else {
                    lock.wait();
                }
                // A timeout also lands here, so END alone doesn't mean a result arrived; result
                // then keeps its earlier value, null unless set.
                state = WAIT_STATE_END;
            } catch (InterruptedException e) {
                state = WAIT_STATE_INTERRUPT;
            }
        }
    }

    public final void setResult(Result result) {
        synchronized (lock) {
            // A result set before await() is kept, and that later await() then returns at once.
            boolean notify = WAIT_STATE_START == state;
            this.result = result;
            state = WAIT_STATE_END;
            // The state decides this because a notify sent with no thread waiting wakes nobody.
            if (notify) {
                lock.notify();
            }
        }
    }

}
