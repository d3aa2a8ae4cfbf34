/*
 * Holds one flight's twenty strings and two flags, and lets them cross an Android Parcel.
 * writeToParcel writes the strings in a fixed order and then each flag as an int, and the Parcel
 * constructor reads them back in exactly that order. CREATOR is how the framework rebuilds a
 * Flight or an array of them. The class has no setters, so values are fixed once built or
 * unparcelled.
 */
package com.prilarel.paytren.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A flight of the old flight schedule (JadwalPenerbanganActivity); crosses a Parcel to
 * OrderActivity.
 */
public class Flight implements Parcelable {

    /**
     * All prices, times and counts are strings, so no arithmetic or parsing happens in this class.
     */
    String flightId, airlinesName, flightNumber, priceValue, timestamp, priceAdult, priceChild,
            priceInfant, departureTime, arrivalTime, stop, longVia, fullVia, image, departureCity,
            arrivalCity, departureCityName, arrivalCityName, duration, flightInfos;
    /**
     * promoLabel is stored and parcelled alongside promo.
     */
    boolean promo, promoLabel;

    public Flight(
            String flightId, String airlinesName, String flightNumber, String priceValue, String timestamp,
            String priceAdult, String priceChild, String priceInfant, String departureTime,
            String arrivalTime, String stop, String longVia, String fullVia, String image,
            String departureCity, String arrivalCity, String departureCityName, String arrivalCityName,
            String duration, String flightInfos, boolean promo, boolean promoLabel) {
        this.flightId = flightId;
        this.airlinesName = airlinesName;
        this.flightNumber = flightNumber;
        this.priceValue = priceValue;
        this.timestamp = timestamp;
        this.priceAdult = priceAdult;
        this.priceChild = priceChild;
        this.priceInfant = priceInfant;
        this.departureTime = departureTime;
        this.arrivalTime = arrivalTime;
        this.stop = stop;
        this.longVia = longVia;
        this.fullVia = fullVia;
        this.image = image;
        this.departureCity = departureCity;
        this.arrivalCity = arrivalCity;
        this.departureCityName = departureCityName;
        this.arrivalCityName = arrivalCityName;
        this.duration = duration;
        this.flightInfos = flightInfos;
        this.promo = promo;
        this.promoLabel = promoLabel;
    }

    public String getAirlinesName() {
        return airlinesName;
    }

    public String getFlightNumber() {
        return flightNumber;
    }

    public String getPriceValue() {
        return priceValue;
    }

    public String getPriceAdult() {
        return priceAdult;
    }

    public String getPriceChild() {
        return priceChild;
    }

    public String getPriceInfant() {
        return priceInfant;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public String getStop() {
        return stop;
    }

    public String getImage() {
        return image;
    }

    public String getDepartureCity() {
        return departureCity;
    }

    public String getArrivalCity() {
        return arrivalCity;
    }

    public String getDuration() {
        return duration;
    }

    public String getFlightInfos() {
        return flightInfos;
    }

    public boolean isPromo() {
        return promo;
    }

    /**
     * Reads fields in the same order writeToParcel wrote them. A Parcel carries no field names, so
     * adding, removing or reordering a field on one side without the other shifts every later
     * value. For example, dropping the read of timestamp would put priceAdult into timestamp.
     */
    Flight(Parcel parcel) {
        flightId = parcel.readString();
        airlinesName = parcel.readString();
        flightNumber = parcel.readString();
        priceValue = parcel.readString();
        timestamp = parcel.readString();
        priceAdult = parcel.readString();
        priceChild = parcel.readString();
        priceInfant = parcel.readString();
        departureTime = parcel.readString();
        arrivalTime = parcel.readString();
        stop = parcel.readString();
        longVia = parcel.readString();
        fullVia = parcel.readString();
        image = parcel.readString();
        departureCity = parcel.readString();
        arrivalCity = parcel.readString();
        departureCityName = parcel.readString();
        arrivalCityName = parcel.readString();
        duration = parcel.readString();
        flightInfos = parcel.readString();
        // Booleans travel as ints: any non-zero value reads back as true, and 0 reads back as
        // false.
        promo = parcel.readInt() != 0;
        promoLabel = parcel.readInt() != 0;
    }

    /**
     * flags is ignored. Every field is always written, null strings included, which
     * Parcel.writeString accepts and readString returns as null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(flightId);
        parcel.writeString(airlinesName);
        parcel.writeString(flightNumber);
        parcel.writeString(priceValue);
        parcel.writeString(timestamp);
        parcel.writeString(priceAdult);
        parcel.writeString(priceChild);
        parcel.writeString(priceInfant);
        parcel.writeString(departureTime);
        parcel.writeString(arrivalTime);
        parcel.writeString(stop);
        parcel.writeString(longVia);
        parcel.writeString(fullVia);
        parcel.writeString(image);
        parcel.writeString(departureCity);
        parcel.writeString(arrivalCity);
        parcel.writeString(departureCityName);
        parcel.writeString(arrivalCityName);
        parcel.writeString(duration);
        parcel.writeString(flightInfos);
        // The flags go last as 1 or 0, matching the two readInt calls at the end of the Parcel
        // constructor.
        parcel.writeInt(promo ? 1 : 0);
        parcel.writeInt(promoLabel ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // 0 declares no special contents such as file descriptors.
        return 0;
    }

    /**
     * The framework finds this public static CREATOR field by name when unparcelling, so renaming
     * it or making it non-static stops Flight from being rebuilt.
     */
    public static final Creator<Flight> CREATOR = new Creator<Flight>() {
        @Override
        public Flight createFromParcel(Parcel parcel) {
            return new Flight(parcel);
        }

        @Override
        public Flight[] newArray(int size) {
            return new Flight[size];
        }
    };
}
