/*
 * Identity function: decode returns exactly the string it is given.
 */
package com.prilarel.paytren.UI;

/** Hidden-string holder: returns its argument unchanged. */
public class PatternDecoder {

    public static String decode(String s) {
        return s;
    }
}
