/*
 * Holds one flight booking as a plain record. The constructor takes all twenty-three values in a
 * fixed order, and getters expose most of them. Only the passenger total can be changed
 * afterwards. A static helper XORs text with two alternating keys, counted from the last
 * character.
 */
package com.prilarel.paytren.Transaksi.Flight;

public class FlightBookingDetails {
    /**
     * The fields are package-private, so classes in this package can read them directly.
     * bookingCode, airline, destination, both dates, fareClass and departureTime have no getter.
     */
    String bookingCode;
    String airline;
    String origin;
    String destination;
    String departureDate;
    String returnDate;
    String passengerName;
    String flightNumber;
    /**
     * tripType and adultCount are the only numeric fields. Price, passenger total and the times
     * are kept as text, exactly as passed in.
     */
    int tripType;
    String cabinClass;
    String price;
    String seatCode;
    String fareClass;
    String departureTime;
    String arrivalTime;
    String duration;
    String transit;
    String classCode;
    String passengerTotal;
    String ticketNumber;
    String contact;
    int adultCount;
    String notes;

    /**
     * The arguments are positional and almost all Strings, so swapping two neighbouring values
     * still compiles. Check the order against the field list when calling.
     */
    public FlightBookingDetails(String bookingCode, String airline, String origin, String destination, String departureDate, String returnDate, String passengerName, String flightNumber, int tripType, String cabinClass, String price, String seatCode, String fareClass, String departureTime, String arrivalTime, String duration, String transit, String classCode, String passengerTotal, String ticketNumber, String contact, int adultCount, String notes) {
        this.bookingCode = bookingCode;
        this.airline = airline;
        this.origin = origin;
        this.destination = destination;
        this.departureDate = departureDate;
        this.returnDate = returnDate;
        this.passengerName = passengerName;
        this.flightNumber = flightNumber;
        this.tripType = tripType;
        this.cabinClass = cabinClass;
        this.price = price;
        this.seatCode = seatCode;
        this.fareClass = fareClass;
        this.departureTime = departureTime;
        this.arrivalTime = arrivalTime;
        this.duration = duration;
        this.transit = transit;
        this.classCode = classCode;
        this.passengerTotal = passengerTotal;
        this.ticketNumber = ticketNumber;
        this.contact = contact;
        this.adultCount = adultCount;
        this.notes = notes;
    }

    public String getPassengerTotal() {
        return passengerTotal;
    }

    public String getPassengerName() {
        return passengerName;
    }

    /**
     * This is the only setter, so passengerTotal is the one field that can differ from its
     * constructor value.
     */
    public void setPassengerTotal(String passengerTotal) {
        this.passengerTotal = passengerTotal;
    }

    public String getCabinClass() {
        return cabinClass;
    }

    public String getContact() {
        return contact;
    }

    public String getNotes() {
        return notes;
    }

    public String getClassCode() {
        return classCode;
    }

    public int getAdultCount() {
        return adultCount;
    }

    public String getOrigin() {
        return origin;
    }

    public String getDuration() {
        return duration;
    }

    public String getFlightNumber() {
        return flightNumber;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public String getTransit() {
        return transit;
    }

    public String getTicketNumber() {
        return ticketNumber;
    }

    public String getPrice() {
        return price;
    }

    public int getTripType() {
        return tripType;
    }

    public String getSeatCode() {
        return seatCode;
    }

    /* XORs the characters from the end, alternating between two keys. */
    public static String decode(String text) {
        int length = text.length();
        char[] chars = new char[length];
        // The loop walks from the end in steps of two: the character at index gets 0x65 and the
        // one before it gets 0x7d. For length 3, indexes 2 and 0 take 0x65 and index 1 takes 0x7d.
        // For length 4, indexes 3 and 1 take 0x65, and 2 and 0 take 0x7d. An empty string skips
        // the loop and returns empty.
        int index = length - 1;
        while (index >= 0) {
            char current = text.charAt(index);
            int next = index - 1;
            chars[index] = (char) (current ^ 0x65);
            // This stops right after index 0 is handled, so chars[-1] is never written.
            if (next < 0) {
                break;
            }
            index = next - 1;
            chars[next] = (char) (text.charAt(next) ^ 0x7d);
        }
        return new String(chars);
    }

    /**
     * Gives the same result as decode. XOR with a fixed key undoes itself, so applying it twice
     * returns the input.
     */
    public static String xorDecode(String text) {
        return decode(text);
    }
}
