/*
 * Records one seat choice: passenger index, wagon and row as ints, seat tag and number as strings.
 * The passenger index is the only value that can change after construction, through
 * setPassengerIndex.
 */
package com.prilarel.paytren.model;

/**
 * A seat picked for a passenger (wagon, row, seat tag and number); also a hidden-string holder:
 * decode and a return their argument unchanged.
 */
public class ExtraKeyNews {

    int index, wagon, row;
    String tag, seatNumber;

    public ExtraKeyNews(int index, int wagon, int row, String tag, String seatNumber) {
        this.index = index;
        this.wagon = wagon;
        this.row = row;
        this.tag = tag;
        this.seatNumber = seatNumber;
    }

    /**
     * getIndex and getPassengerIndex return the same field, so a setPassengerIndex call shows in
     * both.
     */
    public int getIndex() {
        return index;
    }

    public int getPassengerIndex() {
        return index;
    }

    public int getWagon() {
        return wagon;
    }

    public int getRow() {
        return row;
    }

    public String getTag() {
        return tag;
    }

    /**
     * getColumn returns tag, and getSeat below returns seatNumber.
     */
    public String getColumn() {
        return tag;
    }

    public String getSeatNumber() {
        return seatNumber;
    }

    public String getSeat() {
        return seatNumber;
    }

    /**
     * Reassigns the index only. Wagon, row and seat stay as built.
     */
    public void setPassengerIndex(int index) {
        this.index = index;
    }

    public static String decode(String s) {
        return s;
    }

    public static String a(String s) {
        return s;
    }
}
