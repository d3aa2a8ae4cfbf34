/*
 * Shows the summary of one chosen flight before ordering. It reads a FlightRouteItem from a JSON
 * string extra, displays its logo, airline, flight code and time, and totals the price for the
 * passenger counts carried inside that item. The order button forwards all incoming extras plus
 * the saved contact fields to OrderActivitys and waits for its result. A RESULT_OK reply is passed
 * back unchanged to this screen's own caller, and this screen then closes as well.
 */
package com.prilarel.paytren.Transaksi.Tiket;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.XorStrings;
import com.prilarel.paytren.model.FlightRouteItem;
import com.prilarel.paytren.model.FragmentItem;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Summary of the chosen flight (JadwalPenerbanganActivitys, JadwalPulangActivitys): airline,
 * time and the price for the passengers. "Order" opens the order review OrderActivitys with the
 * stored contact person; when it reports the payment done, this screen closes too.
 */
public class RincianPenerbanganActivitys extends AppCompatActivity {
    /**
     * Request code that onActivityResult checks to recognise the order screen's reply.
     */
    static final int REQUEST_ORDER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rincian_penerbangans);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final Intent intent = getIntent();
        final PrefsManager session = new PrefsManager(this);
        // Gson returns null for a null JSON string, so without this extra the next lines fail on a
        // null flight.
        FlightRouteItem flight = new Gson().fromJson(intent.getStringExtra(XorStrings.decodeXor("")), FlightRouteItem.class);
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.GERMAN);

        ImageLoader.getInstance().displayImage(flight.getLogoUrl(), (ImageView) findViewById(R.id.iv_logo));
        ((TextView) findViewById(R.id.tv_nama_maskapai)).setText(flight.getAirlineName() + " " + flight.getFlightCode());
        ((TextView) findViewById(R.id.tv_jam)).setText(flight.getDate() + " " + flight.getTimeString());
        // prices end with three characters that are cut off before parsing
        int total = Integer.parseInt(flight.getAdultPriceRaw().substring(0, flight.getAdultPriceRaw().length() - 3)) * Integer.parseInt(flight.getAdultCount())
                + Integer.parseInt(flight.getChildPriceRaw().substring(0, flight.getChildPriceRaw().length() - 3)) * Integer.parseInt(flight.getChildCount())
                + Integer.parseInt(flight.getInfantPriceRaw().substring(0, flight.getInfantPriceRaw().length() - 3)) * Integer.parseInt(flight.getInfantCount());
        ((TextView) findViewById(R.id.tv_total)).setText("Rp " + formatter.format(total));

        Button orderButton = (Button) findViewById(R.id.btn_pesanskrng);
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent order = new Intent(RincianPenerbanganActivitys.this, OrderActivitys.class);
                // The contact values are read from the session at tap time. They are put after the
                // copied extras, so they replace any incoming extras with the same keys.
                order.putExtras(intent.getExtras());
                order.putExtra(XorStrings.decodeXor(""), session.getString2("CON_FIRST_NAME"));
                order.putExtra(FragmentItem.decode(""), session.getString2("CON_LAST_NAME"));
                order.putExtra(XorStrings.decodeXor(""), session.getString2("CON_PHONE"));
                order.putExtra(FragmentItem.decode(""), session.getString2("CON_EMAIL"));
                // Started for a result so the payment outcome can reach back through this screen
                // to its caller.
                startActivityForResult(order, REQUEST_ORDER);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or other results keep this screen open, so the user can change the choice or
        // order again.
        if (requestCode == REQUEST_ORDER && resultCode == RESULT_OK) {
            // Hands the order screen's data straight on to this screen's caller.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }
}
