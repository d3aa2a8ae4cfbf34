/*
 * Stateless static pass-through; callers get exactly what they passed, null included.
 */
package com.prilarel.paytren.model;

/** Hidden-string holder: returns its argument unchanged. */
public class SpecialEventDetails {

    public static String decode(String s) {
        return s;
    }
}
