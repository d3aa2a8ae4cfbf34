/*
 * Holds a city and name pair plus an int type that the constructor leaves at 0 until setType is
 * called.
 */
package com.prilarel.paytren.model;

/**
 * A city or airport row for CityAdapter (grouped by city); also a hidden-string holder: decode
 * returns its argument unchanged.
 */
public class Airport {

    String city, name;
    int type;

    public Airport(String city, String name) {
        this.city = city;
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    /**
     * getCode returns the city field, so code and city are always the same value.
     */
    public String getCode() {
        return city;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    /**
     * type is the only mutable field here.
     */
    public void setType(int type) {
        this.type = type;
    }

    public static String decode(String s) {
        return s;
    }
}
