// Stand-in for the UniSDK base's byte helper (the maker's, not available here).
package com.netease.ntunisdk.base.utils.cps;

public class ByteUtils {
    /** Four bytes in file order, least significant first (ZIP fields are little-endian). */
    public static int bytesToInt(byte b0, byte b1, byte b2, byte b3) {
        return (b0 & 0xFF) | (b1 & 0xFF) << 8 | (b2 & 0xFF) << 16 | (b3 & 0xFF) << 24;
    }
}
