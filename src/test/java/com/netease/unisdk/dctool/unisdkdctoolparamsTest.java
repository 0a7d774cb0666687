/*
 * Checks that clone copies the scalar values but gives the copy its own prop map, so changing
 * either object leaves the other alone. Also checks that reset returns strings to "", ints to 0,
 * booleans to false, and empties props.
 */
package com.netease.unisdk.dctool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class unisdkdctoolparamsTest {
    @Test
    public void cloneCopiesValuesAndOwnsItsProps() {
        unisdkdctoolparams params = new unisdkdctoolparams();
        params.setServerip("127.0.0.1");
        params.setServerport(8080);
        params.setPayment(true);
        params.getProp().put("a", "1");

        unisdkdctoolparams copy = params.clone();
        // If clone shared the map, this entry would show up in params and break the last
        // assertion.
        copy.getProp().put("b", "2");
        copy.setServerip("other");
        assertEquals(8080, copy.getServerport());
        assertTrue(copy.isPayment());
        assertEquals("1", copy.getProp().get("a"));
        assertEquals("127.0.0.1", params.getServerip());
        assertFalse(params.getProp().containsKey("b"));
    }

    @Test
    public void resetEmptiesEveryValue() {
        unisdkdctoolparams params = new unisdkdctoolparams();
        params.setChannelname("vivo");
        params.setRegion(3);
        params.setLogopen(true);
        params.getProp().put("a", "1");
        params.reset();
        assertEquals("", params.getChannelname());
        // patchlisturl was never set, yet reset still leaves it as "" rather than null.
        assertEquals("", params.getPatchlisturl());
        assertEquals(0, params.getRegion());
        assertFalse(params.isLogopen());
        assertTrue(params.getProp().isEmpty());
    }
}
