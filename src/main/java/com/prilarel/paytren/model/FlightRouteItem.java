/*
 * Stores thirty-one strings of one search result. All are fixed by the constructor and read
 * through getters, several of which return the same field under another name. Counts and raw
 * prices are strings too, so a caller must parse them, for example Integer.parseInt on adultCount,
 * before doing arithmetic.
 */
package com.prilarel.paytren.model;

/**
 * A flight of the flight search result (JadwalPenerbanganActivitys, JadwalPulangActivitys,
 * OrderActivitys, through gson).
 */
public class FlightRouteItem {

    /**
     * Every field, counts and prices included, is a String. An empty or non-numeric value is
     * stored as is and only fails when a caller parses it.
     */
    String id, sessionId, airlineName, flightCode, logoUrl, date, departureTime, route, price,
            adultPriceRaw, childPriceRaw, infantPriceRaw, adultCount, childCount, infantCount,
            passengerCount, returnDate, ticketCode, arrivalDate, arrivalTime, duration, stops, seatClass,
            baggage, fareClass, transit, terminal, routeCode, destinationCode, originCode, status;

    public FlightRouteItem(
            String id, String sessionId, String airlineName, String flightCode, String logoUrl, String date,
            String departureTime, String route, String price, String adultPriceRaw, String childPriceRaw,
            String infantPriceRaw, String adultCount, String childCount, String infantCount,
            String passengerCount, String returnDate, String ticketCode, String arrivalDate,
            String arrivalTime, String duration, String stops, String seatClass, String baggage,
            String fareClass, String transit, String terminal, String routeCode, String destinationCode,
            String originCode, String status) {
        this.id = id;
        this.sessionId = sessionId;
        this.airlineName = airlineName;
        this.flightCode = flightCode;
        this.logoUrl = logoUrl;
        this.date = date;
        this.departureTime = departureTime;
        this.route = route;
        this.price = price;
        this.adultPriceRaw = adultPriceRaw;
        this.childPriceRaw = childPriceRaw;
        this.infantPriceRaw = infantPriceRaw;
        this.adultCount = adultCount;
        this.childCount = childCount;
        this.infantCount = infantCount;
        this.passengerCount = passengerCount;
        this.returnDate = returnDate;
        this.ticketCode = ticketCode;
        this.arrivalDate = arrivalDate;
        this.arrivalTime = arrivalTime;
        this.duration = duration;
        this.stops = stops;
        this.seatClass = seatClass;
        this.baggage = baggage;
        this.fareClass = fareClass;
        this.transit = transit;
        this.terminal = terminal;
        this.routeCode = routeCode;
        this.destinationCode = destinationCode;
        this.originCode = originCode;
        this.status = status;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * getAirline and getAirlineName both return airlineName.
     */
    public String getAirline() {
        return airlineName;
    }

    public String getAirlineName() {
        return airlineName;
    }

    public String getFlightCode() {
        return flightCode;
    }

    /**
     * getAirlineLogo and getLogoUrl both return logoUrl.
     */
    public String getAirlineLogo() {
        return logoUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getDate() {
        return date;
    }

    /**
     * getDepartureDate repeats getDate.
     */
    public String getDepartureDate() {
        return date;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    /**
     * getSortKey returns departureTime as a string. If compared as strings, the order is lexical,
     * so "9:30" sorts after "10:05" unless hours are zero-padded.
     */
    public String getSortKey() {
        return departureTime;
    }

    public String getRoute() {
        return route;
    }

    /**
     * getFlightDetail and getTimeString both return route, the same as getRoute.
     */
    public String getFlightDetail() {
        return route;
    }

    public String getTimeString() {
        return route;
    }

    public String getPrice() {
        return price;
    }

    /**
     * getNumberText returns price, the same field as getPrice.
     */
    public String getNumberText() {
        return price;
    }

    /**
     * The raw per-passenger prices are returned unformatted, exactly as received.
     */
    public String getAdultPriceRaw() {
        return adultPriceRaw;
    }

    public String getChildPriceRaw() {
        return childPriceRaw;
    }

    public String getInfantPriceRaw() {
        return infantPriceRaw;
    }

    public String getAdultCount() {
        return adultCount;
    }

    public String getChildCount() {
        return childCount;
    }

    public String getInfantCount() {
        return infantCount;
    }

    /**
     * passengerCount is stored on its own and is not computed here from the adult, child and
     * infant counts, so the caller must keep them consistent.
     */
    public String getPassengerCount() {
        return passengerCount;
    }

    public String getReturnDate() {
        return returnDate;
    }

    public String getTicketCode() {
        return ticketCode;
    }

    /**
     * routeCode, destinationCode and originCode are independent fields, and nothing here derives
     * one from the others.
     */
    public String getRouteCode() {
        return routeCode;
    }

    public String getDestinationCode() {
        return destinationCode;
    }

    public String getOriginCode() {
        return originCode;
    }
}
