/*
 * Immutable four-string record: its private fields have no setters. Each field is read under two
 * names: getOrigin and getTitle, getDestination and getSpeaker, getDate and getBuyDate, and
 * getStatus and getCost. decode is a static helper that does not touch these fields.
 */
package com.prilarel.paytren.model;

public class StatusRecord {
    private String origin, destination,date,status;

    public String getDate() {
        return date;
    }

    /**
     * The third argument is status and the fourth is date, the reverse of their declaration order,
     * so callers must follow this signature.
     */
    public StatusRecord(String origin, String destination, String status, String date) {
        this.origin = origin;
        this.destination = destination;
        this.date = date;
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public String getOrigin() {
        return origin;
    }

    public String getDestination() {
        return destination;
    }

    // XOR-decodes s with two alternating keys; the first key applies to the last character
    public static String decode(String s){
        StringBuilder sb = new StringBuilder();
        // Empty input gives ""; null throws NullPointerException.
        char[] arr = s.toCharArray();

        for(int idx = 0; idx < arr.length; idx++){
            // For length 4, positions 3 and 1 take the first key and 0 and 2 the second.
            if((arr.length - 1 - idx) % 2 == 0){
                sb.append((char)(arr[idx] ^ 59));
            }else{
                sb.append((char)(arr[idx] ^ 29));
            }
        }

        return sb.toString();
    }

    public String getTitle() {
        return origin;
    }

    public String getSpeaker() {
        return destination;
    }

    public String getBuyDate() {
        return date;
    }

    public String getCost() {
        return status;
    }
}
