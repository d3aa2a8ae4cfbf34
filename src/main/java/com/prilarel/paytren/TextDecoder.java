/*
 * decodeXor only returns the string it is given; it keeps no state and needs no instance.
 */
package com.prilarel.paytren;

/** Hidden-string holder: returns its argument unchanged. */
public class TextDecoder {

    public static String decodeXor(String s) {
        return s;
    }
}
