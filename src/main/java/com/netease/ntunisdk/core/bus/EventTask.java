/*
 * Holds one event in flight: the key and payload are final, and observer is filled in on the
 * per-recipient copy the worker creates before posting it to the main thread.
 */
package com.netease.ntunisdk.core.bus;

final class EventTask<T> {

    public final String key;
    public final T data;
    public Observer observer;

    public EventTask(EventTask<T> source) {
        key = source.key;
        data = source.data;
    }

    public EventTask(String key, T data) {
        this.key = key;
        this.data = data;
    }

    @Override
    public final String toString() {
        return "EventTask{" +
                "mKey='" + key + '\'' +
                ", mData=" + data +
                '}';
    }
}
