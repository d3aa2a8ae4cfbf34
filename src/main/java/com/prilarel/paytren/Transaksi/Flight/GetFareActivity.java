/*
 * Shows a fare summary for a chosen departure flight and, on a round trip, its return flight,
 * before passengers are entered. Each FlightItem arrives as a JSON string extra that Gson
 * deserializes; its flight details field is itself a JSON array of segments. From these segments,
 * onCreate derives the total travel time from the first departure to the last arrival, and builds
 * an HTML list of transits for multi-segment flights. It also fills in the airline, times, prices
 * and logo. The round-trip branch fills the return views and is the only place totalFare is set.
 * The order button forwards every incoming extra, plus that total, to InputPassengerActivity.
 */
package com.prilarel.paytren.Transaksi.Flight;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.google.gson.Gson;
import com.prilarel.paytren.ExtraNames;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.model.BankItem;
import com.prilarel.paytren.model.City;
import com.prilarel.paytren.model.FlightItem;
import com.prilarel.paytren.model.StringDecoder;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFareActivity extends android.support.v7.app.AppCompatActivity {

    String infoText = "";
    String returnInfoText = "";
    Intent incomingIntent;
    ApiClient appSettings;
    PrefsManager sessionManager;
    /**
     * departureFare is always deserialized; returnFare is set only when the trip-type extra
     * matches, and otherwise stays null.
     */
    FlightItem departureFare, returnFare;
    Button orderButton;
    TextView departureAirlineView, departureFlightCodeView, departureDateView, departureTimeView, departureDurationView;
    TextView childPriceView, adultPriceView, infantPriceView, subtotalView;
    TextView returnAirlineView, returnFlightCodeView, returnDateView, returnTimeView, returnDurationView;
    TextView returnAdultPriceView, returnChildPriceView, returnInfantPriceView, subtotalReturnView, totalView;
    TextView departureTransitView, returnTransitView;
    ImageView departureLogoView, returnLogoView;
    SimpleDateFormat dateFormat;
    Context context;
    Gson gson;
    LinearLayout departureLayout, returnLayout;
    LinearLayout loadingLayout, departureTransitLayout, returnTransitLayout;
    ProgressBar fareProgressBar;
    /**
     * Sum of both fare prices, set only in the round-trip branch; for a one-way trip it stays 0
     * when it is forwarded to the next screen.
     */
    int totalFare = 0;
    RelativeLayout totalAmountLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the layout inflates with it.
        setTheme(AppUtils.getThemeResId(this));
        setContentView(R.layout.activity_get_fare);
        // Kept in a field so the anonymous click listener can build its Intent.
        context = this;

        fareProgressBar = (ProgressBar) findViewById(R.id.pb_fare);
        departureLayout = (LinearLayout) findViewById(R.id.ll_pergi);
        returnLayout = (LinearLayout) findViewById(R.id.ll_pulang);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_pleasewait);
        totalAmountLayout = (RelativeLayout) findViewById(R.id.rl_totalAmount);
        orderButton = (Button) findViewById(R.id.btn_pesanskrng);

        incomingIntent = getIntent();
        gson = new Gson();
        appSettings = new ApiClient(context);
        sessionManager = new PrefsManager(context);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        departureFare = gson.fromJson(incomingIntent.getStringExtra(ExtraNames.decode("")), FlightItem.class);
        // The return branch below dereferences returnFare, so it relies on its own trip-type test
        // agreeing with this one.
        if (incomingIntent.getStringExtra("").equalsIgnoreCase(StringDecoder.decode(""))) {
            returnFare = gson.fromJson(incomingIntent.getStringExtra(ExtraNames.decode("")), FlightItem.class);
        }

        // The loader must be initialised before the displayImage calls below.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        // Parses the segment timestamps used to compute the total travel time.
        dateFormat = new SimpleDateFormat(StringDecoder.decode(""));

        departureAirlineView = (TextView) findViewById(R.id.tv_nama_maskapai);
        departureFlightCodeView = (TextView) findViewById(R.id.tv_kodePenerbangan);
        departureDateView = (TextView) findViewById(R.id.tv_tanggal);
        departureTimeView = (TextView) findViewById(R.id.tv_jam);
        departureDurationView = (TextView) findViewById(R.id.tv_duration);
        adultPriceView = (TextView) findViewById(R.id.tv_harga_dewasa);
        childPriceView = (TextView) findViewById(R.id.tv_harga_anak);
        infantPriceView = (TextView) findViewById(R.id.tv_harga_bayi);
        subtotalView = (TextView) findViewById(R.id.tv_subtotal);
        departureLogoView = (ImageView) findViewById(R.id.iv_logo);
        departureTransitLayout = (LinearLayout) findViewById(R.id.ll_transit_dep);
        departureTransitView = (TextView) findViewById(R.id.tv_transit_dep);

        returnLayout = (LinearLayout) findViewById(R.id.ll_pulang);
        returnTransitLayout = (LinearLayout) findViewById(R.id.ll_transit_ret);
        returnTransitView = (TextView) findViewById(R.id.tv_transit_ret);
        returnAirlineView = (TextView) findViewById(R.id.tv_nama_maskapai_ret);
        returnFlightCodeView = (TextView) findViewById(R.id.tv_kodePenerbangan_ret);
        returnDateView = (TextView) findViewById(R.id.tv_tanggal_ret);
        returnTimeView = (TextView) findViewById(R.id.tv_jam_ret);
        returnDurationView = (TextView) findViewById(R.id.tv_duration_ret);
        returnAdultPriceView = (TextView) findViewById(R.id.tv_harga_dewasa_ret);
        returnChildPriceView = (TextView) findViewById(R.id.tv_harga_anak_ret);
        returnInfantPriceView = (TextView) findViewById(R.id.tv_harga_bayi_ret);
        subtotalReturnView = (TextView) findViewById(R.id.tv_subtotal_ret);
        returnLogoView = (ImageView) findViewById(R.id.iv_logo_ret);
        totalView = (TextView) findViewById(R.id.tv_total);

        try {
            // Flight details are stored as a JSON string; if parsing fails, control jumps to the
            // outer catch and every view below stays unfilled.
            JSONArray departureSegments = new JSONArray(departureFare.getFlightDetails());

            departureAirlineView.setText(departureFare.getAirlineName());
            departureFlightCodeView.setText(departureFare.getFlightCode());
            departureDateView.setText(AppUtils.formatDate("", ExtraNames.decode(""), departureFare.getEtd()));
            departureTimeView.setText(departureFare.getDepartTime() + StringDecoder.decode("") + departureFare.getArrivalTime() + ExtraNames.decode("") + incomingIntent.getStringExtra(StringDecoder.decode("")) + ExtraNames.decode("") + incomingIntent.getStringExtra(StringDecoder.decode("")) + ExtraNames.decode(""));
            // Stays 0 if either timestamp fails to parse, which makes the duration computed below
            // 0 hours 0 minutes.
            long flightDurationMillis = 0;
            try {
                // Subtracts a timestamp field of the first segment from a timestamp field of the
                // last one, so the result includes layover time.
                flightDurationMillis = dateFormat.parse(departureSegments.getJSONObject(departureSegments.length() - 1).getString(StringDecoder.decode(""))).getTime() - dateFormat.parse(departureSegments.getJSONObject(0).getString(ExtraNames.decode(""))).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            int flightHours = (int) java.util.concurrent.TimeUnit.MILLISECONDS.toHours(flightDurationMillis);
            // Whole hours are removed before converting to minutes; for example, 9,900,000 ms
            // gives 2 hours, then (9,900,000 − 7,200,000) / 60,000 = 45 minutes.
            int flightMins = (int) java.util.concurrent.TimeUnit.MILLISECONDS.toMinutes(flightDurationMillis - (int) java.util.concurrent.TimeUnit.HOURS.toMillis(flightHours));
            String departureDurationText = String.format(getString(R.string.jam_menit), flightHours, flightMins);
            String departureTransitText = "";

            // Only multi-segment flights get a transit section, with count = segments − 1 (3
            // segments give 2 transits); otherwise the layout keeps the visibility set in the XML.
            if (departureSegments.length() > 1) {
                departureTransitText += StringDecoder.decode("") + (departureSegments.length() - 1) + ExtraNames.decode("");
                departureTransitLayout.setVisibility(View.VISIBLE);
                // Appends one entry per segment, including the first, built from the segment's
                // fields and two of its timestamps reformatted by AppUtils.formatDate.
                for (int z = 0; z < departureSegments.length(); z++) {
                    JSONObject transit = departureSegments.getJSONObject(z);
                    departureTransitText += StringDecoder.decode("") + transit.getString(ExtraNames.decode("")) + StringDecoder.decode("") + transit.getString(ExtraNames.decode(""))
                            + StringDecoder.decode("") + transit.getString(ExtraNames.decode("")) + StringDecoder.decode("") + AppUtils.formatDate(ExtraNames.decode(""), StringDecoder.decode(""), transit.getString(ExtraNames.decode("")))
                            + StringDecoder.decode("") + AppUtils.formatDate(ExtraNames.decode(""), StringDecoder.decode(""), transit.getString(ExtraNames.decode("")))
                            + StringDecoder.decode("");
                }
            }

            // The text is parsed as HTML so the markup in the concatenated fragments renders;
            // direct flights pass an empty string.
            departureTransitView.setText(Html.fromHtml(departureTransitText));

            departureDurationView.setText(departureFare.getDuration());
            adultPriceView.setText(incomingIntent.getStringExtra( ExtraNames.decode("")) + StringDecoder.decode("") + AppUtils.formatNumber((int) departureFare.getPrice()));
            childPriceView.setText(incomingIntent.getStringExtra(ExtraNames.decode("")) + StringDecoder.decode("") + AppUtils.formatNumber((int) departureFare.getPrice()));
            // This boolean extra picks the estimated-price format over the per-person format for
            // the subtotal line.
            if (incomingIntent.getBooleanExtra("", false)) {
                subtotalView.setText(String.format(getString(R.string.est_price), AppUtils.formatNumber((int) departureFare.getPrice())));
            } else {
                subtotalView.setText(String.format(getString(R.string.harga_perorng), AppUtils.formatNumber((int) departureFare.getPrice())));
            }

            // The logo is cached in memory and on disk, so repeat visits skip the network.
            ImageLoader.getInstance().displayImage(departureFare.getLogoUrl(), departureLogoView, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer()).build());

            // Round-trip branch, which repeats the departure steps for returnFare and its return
            // views.
            if (incomingIntent.getStringExtra("").equalsIgnoreCase(ExtraNames.decode(""))) {
                returnLayout.setVisibility(View.VISIBLE);

                JSONArray returnSegments = new JSONArray(returnFare.getFlightDetails());

                returnAirlineView.setText(returnFare.getAirlineName());
                returnFlightCodeView.setText(returnFare.getFlightCode());
                returnDateView.setText(AppUtils.formatDate("", StringDecoder.decode(""), returnFare.getEtd()));
                returnTimeView.setText(returnFare.getDepartTime() + ExtraNames.decode("") + returnFare.getArrivalTime() + StringDecoder.decode("") + incomingIntent.getStringExtra(ExtraNames.decode("")) + StringDecoder.decode("") + incomingIntent.getStringExtra(ExtraNames.decode("")) + StringDecoder.decode(""));

                long flightDurationMillis2 = 0;
                try {
                    // Same first-to-last segment difference as the departure leg; a parse failure
                    // leaves it at 0.
                    flightDurationMillis2 = dateFormat.parse(returnSegments.getJSONObject(returnSegments.length() - 1).getString(ExtraNames.decode("")))
                            .getTime() - dateFormat.parse(returnSegments.getJSONObject(0).getString(StringDecoder.decode("")))
                            .getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                int flightHours2 = (int) java.util.concurrent.TimeUnit.MILLISECONDS.toHours(flightDurationMillis2);
                int flightMins2 = (int) java.util.concurrent.TimeUnit.MILLISECONDS.toMinutes(flightDurationMillis2 - (int) java.util.concurrent.TimeUnit.HOURS.toMillis(flightHours2));
                String returnDurationText = String.format(getString(R.string.jam_menit), flightHours2, flightMins2);
                String returnTransitText = "";

                // As on the departure leg, the transit layout is only made visible when the return
                // flight has more than one segment.
                if (returnSegments.length() > 1) {
                    returnTransitText += ExtraNames.decode("") + (returnSegments.length() - 1) + StringDecoder.decode("");
                    returnTransitLayout.setVisibility(View.VISIBLE);
                    for (int z = 0; z < returnSegments.length(); z++) {
                        JSONObject transit = returnSegments.getJSONObject(z);
                        returnTransitText += ExtraNames.decode("") + transit.getString(StringDecoder.decode("")) + ExtraNames.decode("") + transit.getString(StringDecoder.decode("")) + ExtraNames.decode("") + transit.getString(StringDecoder.decode("")) + ExtraNames.decode("") + AppUtils.formatDate(StringDecoder.decode(""), ExtraNames.decode(""), transit.getString(StringDecoder.decode(""))) + ExtraNames.decode("") + AppUtils.formatDate(StringDecoder.decode(""), ExtraNames.decode(""), transit.getString(StringDecoder.decode(""))) + ExtraNames.decode("");
                    }
                }

                returnTransitView.setText(Html.fromHtml(returnTransitText));

                returnDurationView.setText(returnFare.getDuration());
                if (incomingIntent.getBooleanExtra("", false)) {
                    subtotalReturnView.setText(String.format(getString(R.string.est_price), AppUtils.formatNumber((int) returnFare.getPrice())));
                } else {
                    subtotalReturnView.setText(String.format(getString(R.string.harga_perorng), AppUtils.formatNumber((int) returnFare.getPrice())));
                }

                ImageLoader.getInstance().displayImage(returnFare.getLogoUrl(), returnLogoView, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer()).build());
                // Each price is truncated to int before summing; for example, 1,250,000.9 and
                // 980,000.5 give 1,250,000 + 980,000 = 2,230,000.
                totalFare = (int) departureFare.getPrice() + (int) returnFare.getPrice();
                totalView.setText(AppUtils.formatNumber(totalFare));
            }
        } catch (JSONException e) {
            // Any missing JSON key aborts the rest of the population, so views after the failing
            // step keep their layout defaults.
            e.printStackTrace();
        }

        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, InputPassengerActivity.class);
                // The whole incoming extras Bundle is nested under a single key, so the next
                // screen reads the search data from that bundle and not from top-level extras.
                intent.putExtra(BankItem.decode(""), incomingIntent.getExtras());
                // Carries totalFare, which is 0 for a one-way trip.
                intent.putExtra(City.decode(""), totalFare);

                System.out.println(BankItem.decode("") + intent);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item, including the up arrow, closes the screen before the default
        // handling runs.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
