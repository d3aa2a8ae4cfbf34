/*
 * Seven string fields with getters but no constructor or setters here. The fields stay null unless
 * assigned from within the package or by reflection, so every getter can return null.
 */
package com.prilarel.paytren.model;

/**
 * A complaint row of ComplaintAdapter; also a hidden-string holder: decode returns its argument
 * unchanged.
 */
public class BookingExtras {

    String ticketNumber, date, type, source, complaint, sla, status;

    public String getTicketNumber() {
        return ticketNumber;
    }

    public String getDate() {
        return date;
    }

    public String getType() {
        return type;
    }

    public String getSource() {
        return source;
    }

    public String getComplaint() {
        return complaint;
    }

    /**
     * sla is returned as a raw string, with no parsing into a time or number.
     */
    public String getSla() {
        return sla;
    }

    public String getStatus() {
        return status;
    }

    public static String decode(String s) {
        return s;
    }
}
