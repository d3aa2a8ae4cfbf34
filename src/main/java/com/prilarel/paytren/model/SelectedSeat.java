/*
 * Adds no fields or behaviour; the constructor passes index, wagon, row, tag and seat number to
 * ExtraKeyNews unchanged and in that order.
 */
package com.prilarel.paytren.model;

/** A seat picked in SeatWagonFragment; it is stored in TrainSeatActivity's ExtraKeyNews[] seats. */
public class SelectedSeat extends ExtraKeyNews {

    public SelectedSeat(int index, int wagon, int row, String tag, String seatNumber) {
        super(index, wagon, row, tag, seatNumber);
    }
}
