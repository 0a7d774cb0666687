/*
 * Converts between a stored phone string of the form "code-number" and its two parts, and formats
 * that string for display. parse splits it at the first '-' through ViewUtils.between, and join
 * rebuilds it through PhoneParts.combine. format shows the bare number when the code is empty or
 * "86", and "+code number" for any other code.
 */
package com.netease.mobile.link.helper;

import android.text.TextUtils;

public final class PhoneFormat {

    public static final class PhoneParts {

        public String countryCode;

        public String number;

        private PhoneParts(String countryCode, String number) {
            this.countryCode = countryCode;
            this.number = number;
        }

        /**
         * An empty or null code yields the bare number, so join("", "12345") gives "12345", which
         * parse reads back with an empty code.
         */
        final String combine() {
            if (TextUtils.isEmpty(countryCode))
                return number;
            return countryCode + "-" + number;
        }
    }

    public static String join(String countryCode, String number) {
        return new PhoneParts(countryCode, number).combine();
    }

    public static boolean isChinaCode(String countryCode) {
        return TextUtils.isEmpty(countryCode) || "86".equals(countryCode);
    }

    /**
     * An empty or null code falls back to 86, so both give "+86".
     */
    public static String withCountryCode(String countryCode) {
        return "+" + (TextUtils.isEmpty(countryCode) ? "86" : countryCode);
    }

    /**
     * For example "852-12345" becomes "+852 12345", while "86-12345" and "12345" both become
     * "12345".
     */
    public static String format(String mobile) {
        PhoneParts parts = parse(mobile);
        if (isChinaCode(parts.countryCode))
            return parts.number;
        return "+" + parts.countryCode + " " + parts.number;
    }

    /**
     * Splits at the first '-': "852-12345" gives code "852" and number "12345", and "1-2-3" gives
     * "1" and "2-3". Empty or null input gives two empty strings, so the fields are never null
     * here.
     */
    public static PhoneParts parse(String mobile) {
        if (TextUtils.isEmpty(mobile))
            return new PhoneParts("", "");
        if (mobile.contains("-"))
            return new PhoneParts(ViewUtils.between(mobile, null, "-"), ViewUtils.between(mobile, "-", null));
        else
            return new PhoneParts("", mobile);
    }
}
