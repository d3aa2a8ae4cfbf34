/*
 * Five-string report row set by the constructor. The id is stored, while date, product, nominal
 * and generation each have a getter.
 */
package com.prilarel.paytren.model;

/**
 * A cashback report row; also a hidden-string holder: decode and decodeString return their
 * argument unchanged.
 */
public class CashbackItem {

    /**
     * nominal and generation are kept as text, so summing or sorting them numerically needs the
     * caller to parse them.
     */
    String id, date, product, nominal, generation;

    public CashbackItem(String id, String date, String product, String nominal, String generation) {
        this.id = id;
        this.date = date;
        this.product = product;
        this.nominal = nominal;
        this.generation = generation;
    }

    public String getDate() {
        return date;
    }

    public String getProduct() {
        return product;
    }

    public String getNominal() {
        return nominal;
    }

    public String getGeneration() {
        return generation;
    }

    public static String decode(String s) {
        return s;
    }

    /**
     * decodeString behaves exactly like decode, returning its argument unchanged.
     */
    public static String decodeString(String s) {
        return s;
    }
}
