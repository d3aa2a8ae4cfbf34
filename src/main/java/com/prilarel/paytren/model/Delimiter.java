/*
 * decode and getValue are both identity functions on a string.
 */
package com.prilarel.paytren.model;

/** Hidden-string holder: returns its argument unchanged. */
public class Delimiter {

    public static String decode(String s) {
        return s;
    }

    public static String getValue(String s) {
        return s;
    }
}
