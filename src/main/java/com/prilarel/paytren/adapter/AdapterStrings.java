/*
 * Static identity helper; decode hands back exactly the reference passed, null included.
 */
package com.prilarel.paytren.adapter;

/** Hidden-string holder: returns its argument unchanged. */
public class AdapterStrings {

    public static String decode(String s) {
        return s;
    }
}
