/*
 * Opens the flight detail screen and inflates its layout, without reading intent extras or wiring
 * any views here.
 */
package com.prilarel.paytren.Transaksi.Flight;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.prilarel.paytren.R;

public class FlightDetailActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_detail);
    }
}
