/*
 * Shows the fare breakdown for a chosen train trip, either one leg or with a return leg, and hands
 * the booking on to passenger input. onCreate reads passenger counts and trip data from the
 * launching Intent and turns the trip JSON into TrainTrip objects with Gson. It then binds the
 * views, multiplies each passenger count by its fare for each leg and shows the grand total. The
 * order button forwards the incoming extras unchanged, and any options menu item goes back.
 */
package com.prilarel.paytren.Transaksi.Train;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Transaksi.Flight.InputPassengerActivity;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.model.ExtraDecoder;
import com.prilarel.paytren.model.StringDecoder;
import com.prilarel.paytren.model.TrainTrip;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class TrainDetailActivity extends AppCompatActivity {
    String departureId,returnTripId,rawTripExtra;
    TextView departureAirlineView,departureCodeView,departureDateView,departureTimeView,departureDurationView,adultPriceView,childPriceView,infantPriceView,departureSubtotalView;
    TextView departureTransitView;//lama transit
    LinearLayout departureTransitLayout;//id LL
    ImageView departureLogoView,returnLogoView;
    String tripType,adultCount,infantCount,childCount;
    TrainTrip departureTrip,returnTrip;
    LinearLayout returnLayout,returnTransitLayout;//id LL
    TextView returnSubtotalView,returnTransitView,returnAirlineView,returnCodeView,returnDateView,returnTimeView,returnDurationView,returnAdultPriceView,returnChildPriceView,returnInfantPriceView,totalPriceView;
    String departureCity,returnCity;
    /**
     * Sums are kept in int fields. returnSubtotal starts at 0 and is only set in the return
     * branch, so for a one-leg trip totalPrice equals departureSubtotal.
     */
    int returnSubtotal=0,departureSubtotal=0,totalPrice=0,tripIndex;
    Button orderButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme has to be applied before setContentView, so that the layout inflates with its
        // attributes.
        int theme = AppUtils.getThemeId(this);
        setTheme(theme);

        setContentView(R.layout.activity_train_detail);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent tripIntent = getIntent();
        Gson gson = new Gson();

        // Each extra is looked up by a key built with TrainTrip.decode or StringDecoder.decode, so
        // these keys must match the ones the launching screen used with putExtra.
        tripIndex = tripIntent.getIntExtra(TrainTrip.decode(""), 0);
        System.out.println(StringDecoder.decode("") + returnCity + TrainTrip.decode("") + departureCity);
        departureId = tripIntent.getStringExtra(StringDecoder.decode(""));
        tripType = tripIntent.getStringExtra(TrainTrip.decode(""));
        returnTripId = tripIntent.getStringExtra(StringDecoder.decode(""));
        rawTripExtra = tripIntent.getStringExtra(TrainTrip.decode(""));
        adultCount = tripIntent.getStringExtra(StringDecoder.decode(""));
        childCount = tripIntent.getStringExtra(TrainTrip.decode(""));
        infantCount = tripIntent.getStringExtra(StringDecoder.decode(""));
        // Gson maps the departure trip's JSON onto TrainTrip's fields. The fare and duration
        // getters used below depend on that JSON holding matching field names.
        departureTrip = gson.fromJson(tripIntent.getStringExtra(TrainTrip.decode("")), TrainTrip.class);

        // The trip-type extra must be present, since equalsIgnoreCase is called on it directly.
        // The return TrainTrip is parsed only when it matches, and otherwise returnTrip stays
        // null.
        if (tripIntent.getStringExtra(StringDecoder.decode("")).equalsIgnoreCase(TrainTrip.decode(""))) {
            returnTrip = gson.fromJson(tripIntent.getStringExtra(StringDecoder.decode("")), TrainTrip.class);
        }

        departureAirlineView = ((TextView) findViewById(R.id.tv_nama_maskapai));//maskapai (berangkat)
        departureCodeView = ((TextView) findViewById(R.id.tv_kodePenerbangan));//kode pesawat (berangkat)
        departureDateView = ((TextView) findViewById(R.id.tv_tanggal));//tanggal berangkat
        departureTimeView = ((TextView) findViewById(R.id.tv_jam));//jam berangkat
        departureDurationView = ((TextView) findViewById(R.id.tv_duration));//durasi berangkat
        adultPriceView = ((TextView) findViewById(R.id.tv_harga_dewasa));//harga dewasa berangkat
        childPriceView = ((TextView) findViewById(R.id.tv_harga_anak));//harga anak berangkat
        infantPriceView = ((TextView) findViewById(R.id.tv_harga_bayi));//harga bayi berangkat
        departureSubtotalView = ((TextView) findViewById(R.id.tv_subtotal));//subtotal berangkat
        departureLogoView = ((ImageView) findViewById(R.id.iv_logo));//logo berangkat
        departureTransitLayout = ((LinearLayout) findViewById(R.id.ll_transit_dep));//layout transit berangkat
        departureTransitView = ((TextView) findViewById(R.id.tv_transit_dep));//lama transit berangkat

        returnLayout = ((LinearLayout) findViewById(R.id.ll_pulang));//layout keseluruhan pulang
        // This comparison decides whether the whole return block is shown. It runs on the Intent
        // extras, independent of whether returnTrip was parsed above.
        if(tripIntent.getStringExtra(TrainTrip.decode("")).equalsIgnoreCase(StringDecoder.decode(""))){
            returnLayout.setVisibility(View.GONE);
        }else {
            returnLayout.setVisibility(View.VISIBLE);
        }
        returnTransitLayout = ((LinearLayout) findViewById(R.id.ll_transit_ret));//layout transit pulang
        returnTransitView = ((TextView) findViewById(R.id.tv_transit_ret));//lama transit pulang
        returnAirlineView = ((TextView) findViewById(R.id.tv_nama_maskapai_ret));//maskapai (pulang)
        returnCodeView = ((TextView) findViewById(R.id.tv_kodePenerbangan_ret));//kode pesawat (pulang)
        returnDateView = ((TextView) findViewById(R.id.tv_tanggal_ret));//tanggal pulang
        returnTimeView = ((TextView) findViewById(R.id.tv_jam_ret));//jam pulang
        returnDurationView = ((TextView) findViewById(R.id.tv_duration_ret));//durasi pulang
        returnAdultPriceView = ((TextView) findViewById(R.id.tv_harga_dewasa_ret));//harga dewasa pulang
        returnChildPriceView = ((TextView) findViewById(R.id.tv_harga_anak_ret));//harga anak pulang
        returnInfantPriceView = ((TextView) findViewById(R.id.tv_harga_bayi_ret));//harga bayi pulang
        returnSubtotalView = ((TextView) findViewById(R.id.tv_subtotal_ret));//subtotal pulang
        returnLogoView = ((ImageView) findViewById(R.id.iv_logo_ret));//logo pulang

        totalPriceView = ((TextView) findViewById(R.id.tv_total));//total

        orderButton = (Button) findViewById(R.id.btn_pesanskrng);//pesan sekarang
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent gotoinput = new Intent(TrainDetailActivity.this,InputPassengerActivity.class);
                // tripIntent is captured by the anonymous listener, which works because it is
                // never reassigned. The whole extras Bundle, with counts, trip JSON and type, is
                // nested under one decoded key, so InputPassengerActivity must read it back from
                // there.
                gotoinput.putExtra(ExtraDecoder.decode(""),tripIntent.getExtras());
                startActivity(gotoinput);
            }
        });

        // The rail logo replaces whatever image the layout declares only when this extra matches.
        // Otherwise both logos keep their layout defaults.
        if (tripIntent.getStringExtra(TrainTrip.decode("")).equalsIgnoreCase(StringDecoder.decode(""))) {
            departureLogoView.setImageResource(R.drawable.railink);
            returnLogoView.setImageResource(R.drawable.railink);
        }

        // Casting to DecimalFormat assumes the number instance for this locale is a DecimalFormat.
        // Locale.GERMAN groups thousands with a dot, so 150000 is shown as "150.000".
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.GERMAN);

        // The name and number are joined with a decoded separator. insert(0, ...) on an empty
        // builder acts the same as append.
        departureAirlineView.setText(new StringBuilder().insert(0, departureTrip.getTrainName()).append(TrainTrip.decode("")).append(departureTrip.getTrainNumber()).toString());

        // Fares come from the JSON as strings, and parseInt throws NumberFormatException if one is
        // empty, null or not a whole number.
        int departureAdultPrice = Integer.parseInt(departureTrip.getAdultPrice());
        int departureChildPrice = Integer.parseInt(departureTrip.getChildPrice());
        int departureInfantPrice = Integer.parseInt(departureTrip.getInfantPrice());

        // Passenger counts also arrive as string extras and must parse as integers. Each product
        // is that type's line total.
        int departureSubtotalPassenger1 = Integer.parseInt(adultCount) * departureAdultPrice;
        int departureSubtotalPassenger2 = Integer.parseInt(childCount) * departureChildPrice;
        int departureSubtotalPassenger3 = Integer.parseInt(infantCount) * departureInfantPrice;

        // For example, 2 adults at 150000 plus 1 child at 100000 plus 0 infants gives 300000 +
        // 100000 + 0 = 400000, shown as "400.000".
        departureSubtotal = departureSubtotalPassenger1 + departureSubtotalPassenger2 + departureSubtotalPassenger3;

        departureDateView.setText(departureTrip.getDate());
        // Builds one line with departure time, arrival time and arrival date, separated by decoded
        // strings. The fields are not changed.
        departureTimeView.setText(new StringBuilder().insert(0, departureTrip.getDepartureTime()).append(StringDecoder.decode("")).append(departureTrip.getArrivalTime()).append(TrainTrip.decode("")).append(departureTrip.getArrivalDate()).append(StringDecoder.decode("")).toString());
        departureDurationView.setText(new StringBuilder().insert(0, departureTrip.getDurationHours()).append(TrainTrip.decode("")).append(departureTrip.getDurationMinutes()).toString());
        // Each passenger line shows the count, the localized type label, the formatted unit fare
        // and the formatted line total, with decoded strings in between.
        adultPriceView.setText(new StringBuilder().insert(0, adultCount).append(StringDecoder.decode("")).append(getString(R.string.dewasa)).append(TrainTrip.decode("")).append(formatter.format(departureAdultPrice)).append(StringDecoder.decode("")).append(formatter.format(departureSubtotalPassenger1)).toString());
        childPriceView.setText(new StringBuilder().insert(0, childCount).append(TrainTrip.decode("")).append(getString(R.string.Anak)).append(StringDecoder.decode("")).append(formatter.format(departureChildPrice)).append(TrainTrip.decode("")).append(formatter.format(departureSubtotalPassenger2)).toString());
        infantPriceView.setText(new StringBuilder().insert(0, infantCount).append(StringDecoder.decode("")).append(getString(R.string.bayi)).append(TrainTrip.decode("")).append(formatter.format(departureInfantPrice)).append(StringDecoder.decode("")).append(formatter.format(departureSubtotalPassenger3)).toString());
        departureSubtotalView.setText(new StringBuilder().insert(0, TrainTrip.decode("")).append(formatter.format(departureSubtotal)).toString());

        // A zero count hides the infant or child line. The adult line is always shown, whatever
        // adultCount is.
        if (Integer.parseInt(infantCount) == 0) {
            infantPriceView.setVisibility(View.GONE);
        } else {
            infantPriceView.setVisibility(View.VISIBLE);
        }

        if (Integer.parseInt(childCount) == 0) {
            childPriceView.setVisibility(View.GONE);
        } else {
            childPriceView.setVisibility(View.VISIBLE);
        }

        // This repeats the test that chose whether returnTrip was parsed, so returnTrip is
        // non-null inside this block when the extras are unchanged.
        if (tripIntent.getStringExtra(StringDecoder.decode("")).equalsIgnoreCase(TrainTrip.decode(""))) {
            returnAirlineView.setText(new StringBuilder().insert(0, returnTrip.getTrainName()).append(StringDecoder.decode("")).append(returnTrip.getTrainNumber()).toString());

            // The return leg has its own fares, which are multiplied by the same passenger counts
            // as the departure leg.
            int returnAdultPrice = Integer.parseInt(returnTrip.getAdultPrice());
            int returnChildPrice = Integer.parseInt(returnTrip.getChildPrice());
            int returnInfantPrice = Integer.parseInt(returnTrip.getInfantPrice());

            int returnSubtotalPassenger1 = Integer.parseInt(adultCount) * returnAdultPrice;
            int returnSubtotalPassenger2 = Integer.parseInt(childCount) * returnChildPrice;
            int returnSubtotalPassenger3 = Integer.parseInt(infantCount) * returnInfantPrice;

            // This assigns the field rather than a local, so the total below includes the return
            // leg.
            returnSubtotal = returnSubtotalPassenger1 + returnSubtotalPassenger2 + returnSubtotalPassenger3;

            returnDateView.setText(returnTrip.getDate());
            returnTimeView.setText(new StringBuilder().insert(0, returnTrip.getDepartureTime()).append(TrainTrip.decode("")).append(returnTrip.getArrivalTime()).append(StringDecoder.decode("")).append(returnTrip.getArrivalDate()).append(TrainTrip.decode("")).toString());
            returnDurationView.setText(new StringBuilder().insert(0, returnTrip.getDurationHours()).append(StringDecoder.decode("")).append(returnTrip.getDurationMinutes()).toString());
            returnAdultPriceView.setText(new StringBuilder().insert(0, adultCount).append(TrainTrip.decode("")).append(getString(R.string.dewasa)).append(StringDecoder.decode("")).append(formatter.format(returnAdultPrice)).append(TrainTrip.decode("")).append(formatter.format(returnSubtotalPassenger1)).toString());
            returnChildPriceView.setText(new StringBuilder().insert(0, childCount).append(StringDecoder.decode("")).append(getString(R.string.Anak)).append(TrainTrip.decode("")).append(formatter.format(returnChildPrice)).append(StringDecoder.decode("")).append(formatter.format(returnSubtotalPassenger2)).toString());
            returnInfantPriceView.setText(new StringBuilder().insert(0, infantCount).append(TrainTrip.decode("")).append(getString(R.string.bayi)).append(StringDecoder.decode("")).append(formatter.format(returnInfantPrice)).append(TrainTrip.decode("")).append(formatter.format(returnSubtotalPassenger3)).toString());
            returnSubtotalView.setText(new StringBuilder().insert(0, StringDecoder.decode("")).append(formatter.format(returnSubtotal)).toString());

            // The return infant and child lines follow the same zero-count rule as the departure
            // lines.
            if (Integer.parseInt(infantCount) == 0) {
                returnInfantPriceView.setVisibility(View.GONE);
            } else {
                infantPriceView.setVisibility(View.VISIBLE);
            }

            if (Integer.parseInt(childCount) == 0) {
                returnChildPriceView.setVisibility(View.GONE);
            } else {
                childPriceView.setVisibility(View.VISIBLE);
            }

            // This looks up the same view id already bound to returnLogoView earlier.
            returnLogoView = ((ImageView) findViewById(R.id.iv_logo_ret));
        }

        // For example, a departure of 400000 and a return of 350000 give 750000, shown as
        // "750.000" after a decoded prefix.
        totalPrice = departureSubtotal + returnSubtotal;
        totalPriceView.setText(new StringBuilder().insert(0, TrainTrip.decode("")).append(formatter.format(totalPrice)).toString());
    }

    /**
     * No menu id is checked, so the action bar's up arrow and any other item all call
     * onBackPressed first, then pass the item to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
