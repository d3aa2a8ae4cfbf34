/*
 * There is no constructor or setter, so every field is written by reflection or package code, and
 * any field missing from the JSON stays null.
 */
package com.prilarel.paytren.model;

/**
 * A train trip read from JSON by gson (TrainDetailActivity); also a hidden-string holder: decode
 * returns its argument unchanged.
 */
public class TrainTrip {

    /**
     * Under gson's default naming the JSON keys must match these field names exactly; prices and
     * durations arrive as strings and must be parsed before any arithmetic.
     */
    String trainName, trainNumber, date, departureTime, arrivalTime, arrivalDate, durationHours,
            durationMinutes, adultPrice, childPrice, infantPrice;

    public String getTrainName() {
        return trainName;
    }

    public String getTrainNumber() {
        return trainNumber;
    }

    public String getDate() {
        return date;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public String getArrivalDate() {
        return arrivalDate;
    }

    public String getDurationHours() {
        return durationHours;
    }

    public String getDurationMinutes() {
        return durationMinutes;
    }

    public String getAdultPrice() {
        return adultPrice;
    }

    public String getChildPrice() {
        return childPrice;
    }

    public String getInfantPrice() {
        return infantPrice;
    }

    public static String decode(String s) {
        return s;
    }
}
