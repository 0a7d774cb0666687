/*
 * Checks Base64Utils: the text round trip, padding of byte encoding, empty input, and decoding
 * that skips characters outside the alphabet and accepts missing padding.
 */
package org.egret.launcher.egretwebview;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Base64UtilsTest {
    @Test
    public void encodesAndDecodesText() {
        assertEquals("aGVsbG8gd29ybGQ=", Base64Utils.encode("hello world"));
        assertEquals("hello world", Base64Utils.decode("aGVsbG8gd29ybGQ="));
    }

    @Test
    public void paddingFollowsTheLastGroup() {
        // One byte gives two characters and "==", two give three and "=", three give four
        // unpadded.
        assertEquals("TQ==", new String(Base64Utils.encode(new byte[]{0x4D})));
        assertEquals("TWE=", new String(Base64Utils.encode(new byte[]{0x4D, 0x61})));
        assertEquals("TWFu", new String(Base64Utils.encode(new byte[]{0x4D, 0x61, 0x6E})));
        assertEquals("", Base64Utils.decode(""));
    }

    @Test
    public void decodeSkipsCharactersOutsideTheAlphabet() {
        assertEquals("Man", Base64Utils.decode("TW\r\nF u\u4e2d"));
        assertEquals("M", Base64Utils.decode("TQ"));
    }
}
