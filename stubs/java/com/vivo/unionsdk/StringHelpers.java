// Stand-in for the vivo union SDK's string helper (vivo's SDK, not served).
package com.vivo.unionsdk;

public class StringHelpers {
    public static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
