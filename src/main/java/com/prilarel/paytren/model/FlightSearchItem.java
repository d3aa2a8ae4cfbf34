/*
 * Read-only flight row: with no constructor or setters, the package-private fields are filled only
 * from inside the package or by reflection, and unset strings read as null while promo defaults to
 * false.
 */
package com.prilarel.paytren.model;

/** A flight row of FlightSearchAdapter. */
public class FlightSearchItem {

    /**
     * Times, durations and price stay as text, so any sorting or arithmetic must parse them first.
     */
    String airline, flightCode, logoUrl, departDate, departTime, arriveDate, arriveTime, durationHours,
            durationMinutes, price;
    boolean promo;

    public String getAirline() {
        return airline;
    }

    public String getFlightCode() {
        return flightCode;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getDepartDate() {
        return departDate;
    }

    public String getDepartTime() {
        return departTime;
    }

    public String getArriveDate() {
        return arriveDate;
    }

    public String getArriveTime() {
        return arriveTime;
    }

    public String getDurationHours() {
        return durationHours;
    }

    public String getDurationMinutes() {
        return durationMinutes;
    }

    public String getPrice() {
        return price;
    }

    public boolean isPromo() {
        return promo;
    }
}
