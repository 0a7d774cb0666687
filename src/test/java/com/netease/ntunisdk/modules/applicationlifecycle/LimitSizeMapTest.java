/*
 * Shows that LimitSizeMap with bound 2 drops the oldest key when a third is put, leaving [b, c] in
 * insertion order, and that bound 0 keeps nothing.
 */
package com.netease.ntunisdk.modules.applicationlifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LimitSizeMapTest {
    @Test
    public void keepsTheNewestUpToItsBound() {
        LimitSizeMap<String, Integer> map = new LimitSizeMap<>(2);
        map.put("a", 1);
        map.put("b", 2);
        map.put("c", 3);
        assertEquals("[b, c]", map.keySet().toString());
        LimitSizeMap<String, Integer> none = new LimitSizeMap<>(0);
        none.put("a", 1);
        assertTrue(none.isEmpty());
    }
}
