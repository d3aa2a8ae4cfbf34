/*
 * Three-string row set only through the constructor and read back unchanged. amount and date are
 * not parsed or validated here.
 */
package com.prilarel.paytren.model;

/**
 * A DOKU activity row (title, amount, date); also a hidden-string holder: decode returns its
 * argument unchanged.
 */
public class DokuItem {

    String title, amount, date;

    public DokuItem(String title, String amount, String date) {
        this.title = title;
        this.amount = amount;
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public String getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }

    public static String decode(String s) {
        return s;
    }
}
