/*
 * Holds a single value with a getter and no setter, so it is null unless filled from within the
 * package or by reflection.
 */
package com.prilarel.paytren.model;

/**
 * A booking read from JSON by gson (ChooseSeatActivity); also a hidden-string holder: decode
 * returns its argument unchanged.
 */
public class BookingInfo {

    String value;

    public String getValue() {
        return value;
    }

    public static String decode(String s) {
        return s;
    }
}
