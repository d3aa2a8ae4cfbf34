/*
 * Shows a refund summary for a flight booking, filled from the launching intent's extras, and
 * lists its passengers through PassengerRefundAdapter. onCreate binds the views, parses the
 * passenger JSON extra into Passenger objects, and gives the adapter the list with the current
 * refundStep. The return button moves the screen through two stages: a first tap may switch to
 * stage 1, which shows other booking extras and changes the adapter's mode. A tap in any other
 * case returns RESULT_OK with an extra and finishes. The adapter's refund callback is accepted but
 * does nothing.
 */
package com.prilarel.paytren.Transaksi.Flight;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.adapter.PassengerRefundAdapter;
import com.prilarel.paytren.gcm.StringXorDecoder;
import com.prilarel.paytren.model.Attribute;
import com.prilarel.paytren.model.MenuItem3;
import com.prilarel.paytren.model.Passenger;
import com.prilarel.paytren.model.Product;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlightRefundActivity extends android.support.v7.app.AppCompatActivity implements PassengerRefundAdapter.RefundListener {
    TextView transactionIdView;
    TextView prepareIdView;
    TextView bookingCodeView;
    TextView airlineView;
    ListView passengerList;
    PassengerRefundAdapter passengerAdapter;
    Button returnButton;
    ArrayList<Passenger> passengers = new ArrayList<>();
    String passengersJson;
    /**
     * Stage passed to the adapter as its mode: 0 on creation, and 1 after the first qualifying tap
     * of the return button.
     */
    int refundStep = 0;
    /**
     * Read from the intent with a default of 0; the value 1 selects the first Passenger
     * constructor layout below, and any other value selects the second.
     */
    int tripType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_refund);
        // Must run before any view field is used, because each view field stays null until
        // bindViews assigns it.
        bindViews();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        transactionIdView.setText(getIntent().getStringExtra(StringXorDecoder.decode("")));
        tripType = getIntent().getIntExtra(MenuItem3.decode(""), 0);
        // refundStep is still at its initial 0 here, so onCreate always builds the passenger list
        // and the adapter.
        if(refundStep == 0) {
            bookingCodeView.setText(getIntent().getStringExtra(StringXorDecoder.decode("")));
            airlineView.setText(getIntent().getStringExtra(MenuItem3.decode("")));
            passengersJson = getIntent().getStringExtra(StringXorDecoder.decode(""));
            Log.e("", MenuItem3.decode("") + passengersJson);
            JSONArray passengersArr;
            JSONObject objtype;
            try {
                passengersArr = new JSONArray(passengersJson);
                // Reads the first element, so an empty array throws JSONException before the loop,
                // and the adapter is then built with an empty list.
                objtype = passengersArr.getJSONObject(0);
                for (int i = 0; i < passengersArr.length(); i++) {
                    JSONObject jo = passengersArr.getJSONObject(i);
                    // Both branches fill different positional slots of Passenger from the same
                    // element, and pass two intent extras as the last two arguments.
                    if (tripType == 1) {
                        passengers.add(new Passenger(jo.getString(StringXorDecoder.decode("")), "", "", jo.getString(MenuItem3.decode("")), "",
                                jo.getString(StringXorDecoder.decode("")), "", "", jo.getString(MenuItem3.decode("")), "",
                                getIntent().getStringExtra(StringXorDecoder.decode("")), getIntent().getStringExtra(MenuItem3.decode(""))));
                    } else {
                        passengers.add(new Passenger(jo.getString(StringXorDecoder.decode("")), "", jo.getString(MenuItem3.decode("")), jo.getString(StringXorDecoder.decode("")),
                                jo.getString(MenuItem3.decode("")), jo.getString(StringXorDecoder.decode("")), jo.getString(MenuItem3.decode("")),
                                "", "", "", getIntent().getStringExtra(StringXorDecoder.decode("")), getIntent().getStringExtra(MenuItem3.decode(""))));
                    }
                }
            } catch (JSONException e) {
                // A failure partway through keeps the passengers added so far, and the adapter
                // below still shows them.
                e.printStackTrace();
            }

            // Passing this registers the activity as the adapter's RefundListener, so row actions
            // arrive at onRefundAction.
            passengerAdapter = new PassengerRefundAdapter(getContext(), passengers, refundStep, this);
            passengerList.setAdapter(passengerAdapter);
        }

        // Requires this extra to be present, since equalsIgnoreCase is called on the returned
        // string.
        if(!getIntent().getStringExtra(StringXorDecoder.decode("")).equalsIgnoreCase(MenuItem3.decode("")))
            returnButton.setText(getString(R.string.selesai));

        // The default of 99 keeps the prepare id visible when the extra is missing; only an
        // explicit 0 hides it.
        if(getIntent().getIntExtra(StringXorDecoder.decode(""),99) == 0) {
            prepareIdView.setVisibility(View.GONE);
        }

        setupRefundButton();
    }

    private void bindViews() {
        transactionIdView = (TextView) findViewById(R.id.tv_notrx);
        prepareIdView = (TextView) findViewById(R.id.tv_prepareid);
        bookingCodeView = (TextView) findViewById(R.id.tv_kodebooking);
        airlineView = (TextView) findViewById(R.id.tv_pesawat);
        passengerList = (ListView) findViewById(R.id.lv_penumpang);
        returnButton = (Button) findViewById(R.id.btn_return);
    }

    private void setupRefundButton() {
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In stage 0 with a matching extra, the tap only moves to stage 1: it shows
                // another booking code and airline, relabels the button, and redraws the list in
                // the new mode.
                if(refundStep == 0 && getIntent().getStringExtra(Product.decode("")).equalsIgnoreCase(Attribute.decode(""))) {
                    refundStep = 1;
                    bookingCodeView.setText(getIntent().getStringExtra(Product.decode("")));
                    airlineView.setText(getIntent().getStringExtra(Attribute.decode("")));
                    returnButton.setText(getString(R.string.selesai));
                    passengerAdapter.setMode(refundStep);
                    passengerAdapter.notifyDataSetChanged();
                    // Returning here keeps the activity open, so the next tap reaches the else
                    // branch and finishes.
                    return;
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(Product.decode(""), Attribute.decode(""));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onRefundAction(Passenger p, int pos) {

    }

    /**
     * Returns the activity itself, which is used as the adapter's Context.
     */
    public Context getContext() {
        return this;
    }

}
