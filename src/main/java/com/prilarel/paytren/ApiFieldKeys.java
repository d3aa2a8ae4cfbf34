/*
 * Static and stateless: decode needs no instance and gives back exactly the string it receives,
 * null included.
 */
package com.prilarel.paytren;

/** Hidden-string holder: returns its argument unchanged. */
public class ApiFieldKeys {

    public static String decode(String s) {
        return s;
    }
}
