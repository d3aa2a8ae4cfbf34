/*
 * Stateless static call; whatever reference goes in, including null, comes straight back out.
 */
package com.prilarel.paytren.Utility;

/** Hidden-string holder: returns its argument unchanged. */
public class KeyDecoder {

    public static String decode(String s) {
        return s;
    }
}
