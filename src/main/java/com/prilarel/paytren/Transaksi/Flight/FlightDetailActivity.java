package com.prilarel.paytren.Transaksi.Flight;

import android.os.Bundle;
import android.support.v7.a.d;

import com.prilarel.paytren.R;

public class FlightDetailActivity extends d {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_detail);
    }
}
