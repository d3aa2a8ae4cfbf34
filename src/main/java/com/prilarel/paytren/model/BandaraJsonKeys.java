/*
 * Represents one saved order built from sixteen constructor values. status is the only field with
 * a setter, so an order's status can be updated in place while everything else stays as first
 * stored. Several getters expose a field under a second name.
 */
package com.prilarel.paytren.model;

/**
 * A ticket order kept in the order list (PrefsManager, TicketAdapter2); also a hidden-string
 * holder: decode and decodeKey return their argument unchanged.
 */
public class BandaraJsonKeys {

    String userId, orderId, name, route, date, type, status, token, logoUrl, salutation, firstName,
            lastName, email, phone, bookingTime;
    /**
     * timeLimitMinutes is the sole int field, stored as given with no range check, so zero or a
     * negative value passes through.
     */
    int timeLimitMinutes;

    public BandaraJsonKeys(
            String userId, String orderId, String name, String route, String date, String type,
            String status, String token, String logoUrl, String salutation, String firstName,
            String lastName, String email, String phone, String bookingTime, int timeLimitMinutes) {
        this.userId = userId;
        this.orderId = orderId;
        this.name = name;
        this.route = route;
        this.date = date;
        this.type = type;
        this.status = status;
        this.token = token;
        this.logoUrl = logoUrl;
        this.salutation = salutation;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.phone = phone;
        this.bookingTime = bookingTime;
        this.timeLimitMinutes = timeLimitMinutes;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * getTitle, getDescription and getSchedule return name, route and date under different names.
     */
    public String getTitle() {
        return name;
    }

    public String getDescription() {
        return route;
    }

    public String getSchedule() {
        return date;
    }

    public String getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    /**
     * getOrderKey returns token, the same field as getToken, so the two can never disagree.
     */
    public String getOrderKey() {
        return token;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getBookingTime() {
        return bookingTime;
    }

    public int getTimeLimitMinutes() {
        return timeLimitMinutes;
    }

    /**
     * Replaces status only. Every holder of this object sees the new value, because it is a field
     * write on the shared instance rather than a copy.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public static String decode(String s) {
        return s;
    }

    public static String decodeKey(String s) {
        return s;
    }
}
