/*
 * Immutable record of six location strings set in the constructor. Getters exist for name, city,
 * region, zone and country; code is stored but has no getter here. decode is a static helper that
 * does not touch these fields.
 */
package com.prilarel.paytren.model;

public class LocationRecord {
    String name,code,city;
    String region,zone,country;


    public LocationRecord(String name, String code, String city, String region, String zone, String country) {
        this.name = name;
        this.code = code;
        this.city = city;
        this.region = region;
        this.zone = zone;
        this.country = country;
    }

    public String getRegion() {
        return region;
    }

    public String getZone() {
        return zone;
    }

    public String getName() {
        return name;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    // XOR-decodes s with two alternating keys; the first key applies to the last character
    public static String decode(String s){
        StringBuilder sb = new StringBuilder();
        // Empty input gives ""; null throws NullPointerException.
        char[] arr = s.toCharArray();

        for(int idx = 0; idx < arr.length; idx++){
            // For length 5, positions 4, 2 and 0 take the first key; XOR is its own inverse, so
            // decoding twice restores the input.
            if((arr.length - 1 - idx) % 2 == 0){
                sb.append((char)(arr[idx] ^ 66));
            }else{
                sb.append((char)(arr[idx] ^ 39));
            }
        }

        return sb.toString();
    }
}
