/*
 * Pure pass-through: the result is the argument reference itself, never a copy.
 */
package com.prilarel.paytren.model;

/** Hidden-string holder: returns its argument unchanged. */
public class TicketUtility {

    public static String decode(String s) {
        return s;
    }
}
