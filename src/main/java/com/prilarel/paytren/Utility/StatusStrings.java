/*
 * xorString changes nothing: it hands back the same reference, null included.
 */
package com.prilarel.paytren.Utility;

/** Hidden-string holder: returns its argument unchanged. */
public class StatusStrings {

    public static String xorString(String s) {
        return s;
    }
}
