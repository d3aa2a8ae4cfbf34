/*
 * Saved customer number whose five fields are fixed at construction; info and note are stored but
 * have no getters.
 */
package com.prilarel.paytren.model;

/**
 * A customer number kept in the recent-number list; also a hidden-string holder: decode returns
 * its argument unchanged.
 */
public class RecentNumber {

    String name, number, info, type, note;

    public RecentNumber(String name, String number, String info, String type, String note) {
        this.name = name;
        this.number = number;
        this.info = info;
        this.type = type;
        this.note = note;
    }

    public String getName() {
        return name;
    }

    public String getCustomerName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    /**
     * getHistory returns number, the same as getNumber; likewise getCustomerName mirrors getName
     * and getCategory mirrors getType, so each pair always agrees.
     */
    public String getHistory() {
        return number;
    }

    public String getType() {
        return type;
    }

    public String getCategory() {
        return type;
    }

    public static String decode(String s) {
        return s;
    }
}
