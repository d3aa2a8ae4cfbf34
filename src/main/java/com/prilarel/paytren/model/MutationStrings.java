/*
 * Identity mapping: decode hands back the very same reference, null included.
 */
package com.prilarel.paytren.model;

/** Hidden-string holder: returns its argument unchanged. */
public class MutationStrings {

    public static String decode(String s) {
        return s;
    }
}
