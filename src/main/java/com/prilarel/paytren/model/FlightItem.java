/*
 * Holds one flight option's eighteen strings and a numeric price, fixed at construction and read
 * through getters, with no setters. Price is the only double, so it can be compared or summed
 * without parsing, unlike the time and fare fields.
 */
package com.prilarel.paytren.model;

/** A flight of the flight schedule (FlightSchedule, CheckOutFlightActivity, through gson). */
public class FlightItem {

    /**
     * std, sta, etd and eta are stored as raw strings with no parsing or time-zone handling.
     */
    String airlineCode, airlineName, logoUrl, flightCode, stops, flightDetails, std, sta, etd, eta,
            departTime, arrivalTime, duration, subClass, seatAvailable, selectedId, sessionInfo, fares;
    /**
     * A double holds whole amounts such as 1250000 exactly, but fractional amounts may show binary
     * rounding.
     */
    double price;

    public FlightItem(
            String airlineCode, String airlineName, String logoUrl, String flightCode, String stops,
            String flightDetails, String std, String sta, String etd, String eta, String departTime,
            String arrivalTime, String duration, String subClass, String seatAvailable, String selectedId,
            String sessionInfo, String fares, double price) {
        this.airlineCode = airlineCode;
        this.airlineName = airlineName;
        this.logoUrl = logoUrl;
        this.flightCode = flightCode;
        this.stops = stops;
        this.flightDetails = flightDetails;
        this.std = std;
        this.sta = sta;
        this.etd = etd;
        this.eta = eta;
        this.departTime = departTime;
        this.arrivalTime = arrivalTime;
        this.duration = duration;
        this.subClass = subClass;
        this.seatAvailable = seatAvailable;
        this.selectedId = selectedId;
        this.sessionInfo = sessionInfo;
        this.fares = fares;
        this.price = price;
    }

    public String getAirlineCode() {
        return airlineCode;
    }

    public String getAirlineName() {
        return airlineName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getFlightCode() {
        return flightCode;
    }

    public String getStops() {
        return stops;
    }

    public String getFlightDetails() {
        return flightDetails;
    }

    public String getStd() {
        return std;
    }

    public String getSta() {
        return sta;
    }

    public String getEtd() {
        return etd;
    }

    public String getDepartTime() {
        return departTime;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    /**
     * getArriveTime and getArrivalTime both return arrivalTime.
     */
    public String getArriveTime() {
        return arrivalTime;
    }

    public String getDuration() {
        return duration;
    }

    public String getSubClass() {
        return subClass;
    }

    /**
     * selectedId is returned as given; this class does not check it against the other fields.
     */
    public String getSelectedId() {
        return selectedId;
    }

    public double getPrice() {
        return price;
    }
}
