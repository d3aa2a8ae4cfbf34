/*
 * Stores one package's values from the constructor and exposes id, name and price through getters.
 * The price stays a string exactly as received.
 */
package com.prilarel.paytren.model;

/**
 * An aqiqah package from the product list; also a hidden-string holder: decode returns its
 * argument unchanged.
 */
public class AqiqahPackage {

    String id, type, name, description, price;
    /**
     * quantity is the only numeric field; every other value is kept as text.
     */
    int quantity;
    String note;

    public AqiqahPackage(
            String id, String type, String name, String description, String price, int quantity,
            String note) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.description = description;
        this.price = price;
        this.quantity = quantity;
        this.note = note;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * No parsing or formatting is applied, so an empty or non-numeric price comes back unchanged.
     */
    public String getPrice() {
        return price;
    }

    public static String decode(String s) {
        return s;
    }
}
