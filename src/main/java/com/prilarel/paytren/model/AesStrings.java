/*
 * Carries one row of three strings fixed at construction and read through plain getters. The total
 * is kept as text, so any arithmetic needs the caller to parse it first.
 */
package com.prilarel.paytren.model;

/**
 * A top-donor row (user, rank, total); also a hidden-string holder: decode returns its argument
 * unchanged.
 */
public class AesStrings {

    String userId, rank, total;

    public AesStrings(String userId, String rank, String total) {
        this.userId = userId;
        this.rank = rank;
        this.total = total;
    }

    public String getUserId() {
        return userId;
    }

    public String getRank() {
        return rank;
    }

    public String getTotal() {
        return total;
    }

    public static String decode(String s) {
        return s;
    }
}
