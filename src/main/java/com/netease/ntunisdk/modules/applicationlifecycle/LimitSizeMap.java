/*
 * Map that drops its oldest-inserted entry whenever a put pushes size past the capacity.
 */
package com.netease.ntunisdk.modules.applicationlifecycle;

import java.util.LinkedHashMap;
import java.util.Map;

public class LimitSizeMap<K, V> extends LinkedHashMap<K, V> {
    private int QUEUE_MAX_SIZE = 20;

    public LimitSizeMap(int maxCapacity) {
        super(maxCapacity + 1, 1f);
        QUEUE_MAX_SIZE = maxCapacity;
    }

    /**
     * @param eldest 最早插入的元素
     */
    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // Capacity 20: inserting a 21st distinct key evicts the first.
        return this.size() > QUEUE_MAX_SIZE;
    }
}
