/*
 * Mutable route description with from and to values for country, city, port and port code, plus a
 * route id, a route string, international and status flags kept as strings, a category id and a
 * section number. It can be built fully through the long constructor or empty and filled through
 * setters. Every field has both a getter and a setter except country_from, country_to, ruteid,
 * rutes, categoryId and section, which also have both. @Keep stops code shrinking from removing or
 * renaming the class and its members. decode is a static helper that uses no instance state.
 */
package com.prilarel.paytren.model;

import android.support.annotation.Keep;

@Keep
public class RuteModel {

    String ruteid;
    String rutes;
    String country_from,country_to;
    String city_from,city_to;
    String port_from,port_to;
    String port_from_code,port_to_code;
    String international,status;
    /**
     * Neither constructor sets section, so it starts at 0 and only setSection changes it.
     */
    int section=0;
    /**
     * Zero when built with the no-argument constructor.
     */
    int categoryId;

    public String getCountry_from() {
        return country_from;
    }


    public String getRuteid() {
        return ruteid;
    }

    /**
     * Sets every field except section, which keeps its initial 0.
     */
    public RuteModel(String ruteid, String rutes, String country_from, String country_to, String city_from, String city_to, String port_from, String port_to, String port_from_code, String port_to_code, String international, String status, int categoryId) {
        this.ruteid = ruteid;
        this.rutes = rutes;
        this.country_from = country_from;
        this.country_to = country_to;
        this.city_from = city_from;
        this.city_to = city_to;
        this.port_from = port_from;
        this.port_to = port_to;
        this.port_from_code = port_from_code;
        this.port_to_code = port_to_code;
        this.international = international;
        this.status = status;
        this.categoryId = categoryId;
    }

    public void setCity_from(String city_from) {
        this.city_from = city_from;
    }

    public String getCountry_to() {
        return country_to;
    }

    public void setPort_from(String port_from) {
        this.port_from = port_from;
    }

    public String getPort_to_code() {
        return port_to_code;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getSection(){
        return section;
    }

    public void setCity_to(String city_to) {
        this.city_to = city_to;
    }

    public void setPort_to(String port_to) {
        this.port_to = port_to;
    }

    public void setPort_to_code(String port_to_code) {
        this.port_to_code = port_to_code;
    }

    public void setInternational(String international) {
        this.international = international;
    }

    public String getInternational() {
        return international;
    }

    public void setCountry_from(String country_from) {
        this.country_from = country_from;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRutes() {
        return rutes;
    }

    public void setRuteid(String ruteid) {
        this.ruteid = ruteid;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setPort_from_code(String port_from_code) {
        this.port_from_code = port_from_code;
    }

    public String getCity_from() {
        return city_from;
    }

    public String getPort_from() {
        return port_from;
    }

    /**
     * Leaves all strings null and both ints at 0 until the setters fill them.
     */
    public RuteModel() {
    }

    public void setRutes(String rutes) {
        this.rutes = rutes;
    }

    public String getPort_to() {
        return port_to;
    }

    public String getStatus() {
        return status;
    }

    public void setSection(int section) {
        this.section = section;
    }

    public String getPort_from_code() {
        return port_from_code;
    }

    public String getCity_to() {
        return city_to;
    }

    public void setCountry_to(String country_to) {
        this.country_to = country_to;
    }

    // XOR-decodes s with two alternating keys; the first key applies to the last character
    public static String decode(String s){
        StringBuilder sb = new StringBuilder();
        // Empty input gives ""; null throws NullPointerException at toCharArray.
        char[] arr = s.toCharArray();

        for(int idx = 0; idx < arr.length; idx++){
            // For length 3, positions 2 and 0 take the first key and position 1 the second; XOR
            // undoes itself, so decoding twice returns the input.
            if((arr.length - 1 - idx) % 2 == 0){
                sb.append((char)(arr[idx] ^ 80));
            }else{
                sb.append((char)(arr[idx] ^ 120));
            }
        }

        return sb.toString();

    }


}
