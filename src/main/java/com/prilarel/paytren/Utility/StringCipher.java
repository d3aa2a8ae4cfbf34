/*
 * Static decode performs no work; callers get their own string reference back.
 */
package com.prilarel.paytren.Utility;

/** Hidden-string holder: returns its argument unchanged. */
public class StringCipher {

    public static String decode(String s) {
        return s;
    }
}
