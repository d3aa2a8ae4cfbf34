/*
 * Shows a summary of the chosen flights before ordering. It reads the departure Flight, an
 * optional return Flight and the passenger counts from the launching Intent. showLeg prints each
 * leg with its per-passenger prices and returns that leg's subtotal, and onCreate adds the
 * subtotals into the total. showLeg reads the count fields, so they must be set from the extras
 * before it is first called. The order button copies every incoming extra to ContactInfoActivity.
 */
package com.prilarel.paytren.Transaksi.Tiket;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.model.Flight;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Summary of the chosen flights (JadwalPenerbanganActivity): each leg with its prices for the
 * passengers, and the total. "Order" goes on to the contact form with the same extras.
 */
public class RincianPenerbanganActivity extends AppCompatActivity {
    Flight departFlight, returnFlight;
    String adultCount, childCount, infantCount;
    /**
     * The German locale groups thousands with dots, so 1500000 is shown as 1.500.000.
     */
    DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.GERMAN);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rincian_penerbangan);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final Intent intent = getIntent();
        departFlight = intent.getParcelableExtra("berangkat");
        returnFlight = intent.getParcelableExtra("pulang");
        adultCount = intent.getStringExtra("dewasa");
        childCount = intent.getStringExtra("anak");
        infantCount = intent.getStringExtra("bayi");

        int total = showLeg(departFlight, intent.getStringExtra("tgl_berangkat"), (TextView) findViewById(R.id.tv_nama_maskapai),
                (TextView) findViewById(R.id.tv_jam), (TextView) findViewById(R.id.tv_harga));
        LinearLayout returnLayout = (LinearLayout) findViewById(R.id.ll_pulang);
        // The return leg is shown and counted only when "pp" is 2 and a return flight was passed.
        // Any other value, including the default 0, hides it and leaves the total as the departure
        // subtotal.
        if (intent.getIntExtra("pp", 0) == 2 && returnFlight != null) {
            returnLayout.setVisibility(View.VISIBLE);
            total += showLeg(returnFlight, intent.getStringExtra("tgl_kembali"), (TextView) findViewById(R.id.tv_nama_maskapai_ret),
                    (TextView) findViewById(R.id.tv_jam_ret), (TextView) findViewById(R.id.tv_harga_ret));
        } else {
            returnLayout.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.tv_total)).setText("Rp " + formatter.format(total));

        Button orderButton = (Button) findViewById(R.id.btn_pesanskrng);
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent next = new Intent(RincianPenerbanganActivity.this, ContactInfoActivity.class);
                // Copies every search extra, so the next screen gets the same flights, dates and
                // passenger counts.
                next.putExtras(intent.getExtras());
                // The order screen reads a return flight on every order: a one-way trip gets an empty one.
                if (returnFlight == null) {
                    next.putExtra("pulang", new Flight("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", false, false));
                }
                startActivity(next);
            }
        });
    }

    /** Shows one leg and returns its price for all passengers; prices end with three characters that are cut off. */
    int showLeg(Flight flight, String date, TextView airlineView, TextView timeView, TextView priceView) {
        // For a price string of length n, characters 0 to n-4 are parsed: a 10-character price
        // keeps its first 7. What is left must be plain digits, or parseInt throws
        // NumberFormatException. A string shorter than three characters makes substring throw.
        int adultPrice = Integer.parseInt(flight.getPriceAdult().substring(0, flight.getPriceAdult().length() - 3));
        int childPrice = Integer.parseInt(flight.getPriceChild().substring(0, flight.getPriceChild().length() - 3));
        int infantPrice = Integer.parseInt(flight.getPriceInfant().substring(0, flight.getPriceInfant().length() - 3));
        // The counts are strings from the extras and are parsed again on every call. Example: 2
        // adults at 750000, 1 child at 600000 and 0 infants give 2 × 750000 + 600000 = 2100000.
        // The int arithmetic overflows above 2147483647.
        int subtotal = Integer.parseInt(adultCount) * adultPrice + Integer.parseInt(childCount) * childPrice
                + Integer.parseInt(infantCount) * infantPrice;
        airlineView.setText(flight.getAirlinesName() + " " + flight.getFlightNumber());
        timeView.setText(date + " " + flight.getDepartureTime() + " - " + flight.getArrivalTime() + "\n"
                + flight.getDepartureCity() + " - " + flight.getArrivalCity() + " (" + flight.getDuration() + ")");
        // Each passenger type gets its own line, count × unit price, followed by the leg subtotal
        // on the last line.
        priceView.setText(adultCount + " (" + getString(R.string.dewasa) + ") x Rp " + formatter.format(adultPrice) + "\n"
                + childCount + " (" + getString(R.string.Anak) + ") x Rp " + formatter.format(childPrice) + "\n"
                + infantCount + " (" + getString(R.string.bayi) + ") x Rp " + formatter.format(infantPrice) + "\n"
                + "Rp " + formatter.format(subtotal));
        return subtotal;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item closes this screen, not only Up.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
