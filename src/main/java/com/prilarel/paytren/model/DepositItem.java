/*
 * Holds five strings of one deposit entry, set once by the constructor. getType and getDepositType
 * read the same field.
 */
package com.prilarel.paytren.model;

/** A deposit history row; also a hidden-string holder: decode returns its argument unchanged. */
public class DepositItem {

    String date, type, status, amount, bank;

    public DepositItem(String date, String type, String status, String amount, String bank) {
        this.date = date;
        this.type = type;
        this.status = status;
        this.amount = amount;
        this.bank = bank;
    }

    public String getDate() {
        return date;
    }

    public String getType() {
        return type;
    }

    /**
     * Alias of getType, so both always return the same value.
     */
    public String getDepositType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    /**
     * amount stays a string as received, so the caller decides how it is parsed or shown.
     */
    public String getAmount() {
        return amount;
    }

    public String getBank() {
        return bank;
    }

    public static String decode(String s) {
        return s;
    }
}
