/*
 * Two static pass-throughs, decode and a, each returning its argument as given.
 */
package com.prilarel.paytren.model;

/** Hidden-string holder: returns its argument unchanged. */
public class ColumnStrings {

    public static String decode(String s) {
        return s;
    }

    public static String a(String s) {
        return s;
    }
}
