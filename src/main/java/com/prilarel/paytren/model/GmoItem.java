/*
 * Keeps the varargs array itself rather than a copy, so later writes to a caller-supplied array
 * show through every getter.
 */
package com.prilarel.paytren.model;

/**
 * A GMO history row. The server sends 40 values per row; they are kept by position, and the
 * getters read the ones the screens show.
 */
public class GmoItem {

    String[] values;

    public GmoItem(String... values) {
        this.values = values;
    }

    /**
     * Getters read fixed indexes 0 to 6; fewer than seven values throw
     * ArrayIndexOutOfBoundsException, and a null array throws NullPointerException.
     */
    public String getId() {
        return values[0];
    }

    public String getTitle() {
        return values[1];
    }

    public String getDate() {
        return values[2];
    }

    public String getAmount() {
        return values[3];
    }

    public String getPoints() {
        return values[4];
    }

    public String getBaseUrl() {
        return values[5];
    }

    public String getToken() {
        return values[6];
    }
}
