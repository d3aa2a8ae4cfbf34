package com.prilarel.paytren.Utility;

/** Hidden-string holder: returns its argument unchanged. */
public class JsonKeys {

    public static String decode(String s) {
        return s;
    }

    public static String get(String s) {
        return s;
    }
}
