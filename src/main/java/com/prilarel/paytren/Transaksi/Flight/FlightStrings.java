/*
 * decode yields exactly the string passed in, with no lookup.
 */
package com.prilarel.paytren.Transaksi.Flight;

/** Hidden-string holder: returns its argument unchanged. */
public class FlightStrings {

    public static String decode(String s) {
        return s;
    }
}
