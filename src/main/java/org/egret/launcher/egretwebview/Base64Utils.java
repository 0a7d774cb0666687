/*
 * Converts data to and from standard Base64 using the "+" and "/" alphabet with "=" padding, both
 * for byte and char arrays and for strings in the platform default charset. The decode table maps
 * every char below 256 to its 6-bit value or -1, which lets decode skip padding, whitespace and
 * any other foreign characters. All the working methods are static; getInstance only hands out a
 * shared, lazily created object.
 */
package org.egret.launcher.egretwebview;

public class Base64Utils {
    private static Base64Utils utils = null;

    /**
     * Index 64 is the padding char, which encode picks for missing second or third bytes.
     */
    private static char[] alphabet =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".toCharArray();

    /**
     * Entries left at -1, including the one for '=', mark characters that decode ignores.
     */
    private static byte[] codes = new byte[256];
    static {
        for (int i=0; i<256; i++)
            codes[i] = -1;
        for (int i='A'; i<='Z'; i++)
            codes[i] = (byte)(i-'A');
        for (int i='a'; i<='z'; i++)
            codes[i] = (byte)(26+i-'a');
        for (int i='0'; i<='9'; i++)
            codes[i] = (byte)(52+i-'0');
        codes['+'] = 62;
        codes['/'] = 63;
    }

    public static Base64Utils getInstance() {
        if (utils == null) {
            synchronized (Base64Utils.class) {
                if (utils == null)
                    utils = new Base64Utils();
            }
        }

        return utils;
    }

    public static String encode(String str) {
        return new String(Base64Utils.encode(str.getBytes()));
    }

    public static String decode(String str) {
        return new String(Base64Utils.decode(str.toCharArray()));
    }

    public static char[] encode (byte[] data) {
        // Each group of up to 3 bytes becomes 4 chars; for 4 bytes the size is (6/3)*4 = 8.
        char[] out = new char[((data.length+2)/3)*4];

        for (int i=0, index=0; i<data.length; i+=3, index+=4) {
            boolean quad = false;
            boolean trip = false;

            // Packs up to three bytes into a 24-bit value; trip and quad record whether the second
            // and third bytes exist. For the single byte 0x4D, val is 0x4D0000, giving 19 and 16,
            // so the output is "TQ==".
            int val = (0xFF & (int) data[i]);
            val <<= 8;
            if ((i+1) < data.length) {
                val |= (0xFF & (int) data[i+1]);
                trip = true;
            }
            val <<= 8;
            if ((i+2) < data.length) {
                val |= (0xFF & (int) data[i+2]);
                quad = true;
            }
            out[index+3] = alphabet[(quad? (val & 0x3F): 64)];
            val >>= 6;
            out[index+2] = alphabet[(trip? (val & 0x3F): 64)];
            val >>= 6;
            out[index+1] = alphabet[val & 0x3F];
            val >>= 6;
            out[index+0] = alphabet[val & 0x3F];
        }
        return out;
    }

    public static byte[] decode(char[] data) {
        // Counts only chars with a table entry of zero or more, so '=' and line breaks do not
        // affect the output length.
        int validChars = data.length;

        for (int i = 0; i<data.length; i++) {
            if (data[i] > 0xFF || codes[data[i]] < 0)
                --validChars;
        }

        // every 4 valid characters give 3 bytes, a trailing group of 3 or 2 gives 2 or 1
        int len = validChars / 4 * 3;
        // For "TQ==" two chars are valid, so len is 0 + 1 = 1 byte.
        if (validChars % 4 == 3)
            len += 2;
        if (validChars % 4 == 2)
            len++;

        int shift = 0;
        int accum = 0;
        int index = 0;

        byte[] out = new byte[len];
        // Adds 6 bits per valid char and emits a byte once at least 8 bits are pending. Older bits
        // shift out of the int, which is harmless because only the low shift+8 bits are read.
        // Leftover bits, such as the 4 from 'Q', are dropped.
        for (int ix=0; ix<data.length; ix++) {
            int value = (data[ix] > 0xFF)? -1: codes[data[ix]];

            if (value >= 0) {
                accum <<=6;
                shift +=6;
                accum |=value;
                if (shift >= 8) {
                    shift -= 8;
                    out[index++] = (byte)((accum >> shift) & 0xff);
                }
            }
        }

        if (index != out.length)
            throw new Error("Miscalculated data length (wrote " + index + " instead of " + out.length+")");

        return out;
    }
}
