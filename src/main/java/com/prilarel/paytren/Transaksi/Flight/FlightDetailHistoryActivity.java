/*
 * Shows one flight booking, fetched by the transaction number in the launching Intent's "notrx"
 * extra, and offers actions on it. onCreate first builds an airline lookup from a cached
 * preference and wires four action buttons. It then binds the views and posts a detail request
 * whose callback fills in the departure, an optional return, the passengers and the total, and
 * picks which buttons appear from the booking status. Every request body carries the stored user
 * id and token plus notrx, goes through ApiClient on the thread-pool executor, and is answered in
 * a callback that parses the JSON reply. Issuing a ticket, and a cancellation whose rescode is
 * "0000", both return to MainActivity with the same ticket-fragment extras and close this screen.
 */
package com.prilarel.paytren.Transaksi.Flight;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Transaksi.Tiket.TicketActivity;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.Utility.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlightDetailHistoryActivity extends AppCompatActivity {

    /**
     * Holds this activity as a Context, so the anonymous listeners below can build the PIN
     * EditText and the restart Intent without reaching for an outer-class reference.
     */
    Context context;
    PrefsManager preferenceStore;
    DialogHelper dialogHelper;
    ApiClient apiClient;
    /**
     * Assigned from getIntent() only after the button listeners are attached; those listeners read
     * it when clicked, and by then onCreate has finished.
     */
    Intent requestIntent;

    /**
     * loadingLayout and reviewLayout are swapped around the detail request; the transit and return
     * layouts are shown from the segment count and trip type, and the booking-code and resend
     * layouts from the status.
     */
    LinearLayout loadingLayout, reviewLayout, departureTransitLayout, returnTransitLayout;
    LinearLayout returnLayout, bookingCodeLayout, returnBookingCodeLayout, resendLayout;

    TextView cpNameText, contactEmailText, contactPhoneText, airlineNameText;
    TextView flightNoText, dateText, timeText, adultPriceText, childPriceText;
    TextView infantPriceText, subtotalText, totalText, durationText, departureTransitText;
    ImageView logoImage;

    TextView returnAirlineText, returnFlightNoText, returnDateText, returnTimeText;
    TextView returnTransitText, returnDurationText, returnAdultPriceText;
    TextView returnChildPriceText, returnInfantPriceText, returnSubtotalText;
    ImageView returnLogoImage;

    /**
     * expiredText shows the raw status string whenever the status is neither BOOKED nor ISSUED.
     */
    TextView bookingCodeText, returnBookingCodeText, passengersText, expiredText;

    Button resendEmailButton, downloadButton, checkoutButton, cancelBookingButton;

    /**
     * Maps each airline code ("ac") to that airline's JSON object from the cached preference; it
     * stays null when the preference is empty, and null makes the detail callback show raw codes
     * and skip the logos.
     */
    JSONObject airlineJson;
    /**
     * Used only to turn ETD/ETA strings into millis for durations; DateFormat.parse(String) stops
     * after the minutes, so a trailing ":ss" in the reply is ignored rather than rejected.
     */
    SimpleDateFormat dateTimeFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_detail_history);

        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        context = FlightDetailHistoryActivity.this;
        preferenceStore = new PrefsManager(context);
        dialogHelper = new DialogHelper(context);
        apiClient = new ApiClient(context);

        // Shows the up arrow; tapping it reaches onOptionsItemSelected, which closes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The lookup is built only when the cached value is non-empty; otherwise airlineJson keeps
        // its null default.
        if(!preferenceStore.getValue("PREF_TIKET_AIPORT2").isEmpty()) {

            try {
                // Created before parsing, so a JSONException partway through leaves a non-null map
                // with only the airlines read so far; looking up a code that is not in it later
                // throws inside the detail callback.
                airlineJson = new JSONObject();

                JSONObject response = new JSONObject(preferenceStore.getValue("PREF_TIKET_AIPORT2"));
                JSONArray airlines = response.getJSONArray("airline");

                for(int i = 0 ; i < airlines.length() ; i++) {
                    JSONObject thisAirline = airlines.getJSONObject(i);
                    // Keyed by the "ac" code; JSONObject.put replaces an existing key, so if two
                    // entries share a code the later one wins.
                    airlineJson.put(thisAirline.getString("ac"), thisAirline);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //assigning buttons
        resendEmailButton = (Button) findViewById(R.id.btn_resendemail);
        downloadButton = (Button) findViewById(R.id.btn_download);
        // This is the container whose visibility is switched, not the resend button itself; the
        // status logic shows it only for ISSUED bookings.
        resendLayout = (LinearLayout) findViewById(R.id.ll_resend);
        checkoutButton = (Button) findViewById(R.id.btn_checkout);
        cancelBookingButton = (Button) findViewById(R.id.btn_cancelbooking);

        //setting click listeners to buttons
        resendEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same three fields the detail request sends, so the server resolves the booking
                // from notrx under the stored user id and token.
                JSONObject params = new JSONObject();

                try {
                    params.put("agenid", preferenceStore.getValue("PREF_USERID"));
                    params.put("token", preferenceStore.getValue("PREF_TOKEN"));
                    // Read at click time, which always comes after onCreate has assigned
                    // requestIntent, so the reference is set here.
                    params.put("notrx", requestIntent.getStringExtra("notrx"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The reply's "info" text is shown whatever its other fields say; a reply that is
                // not JSON, or that has no "info", is only logged and the user sees nothing.
                apiClient.request("https://api.example/rtsairline/sendmail", params.toString(), "", getString(R.string.mohon_tunggu), null, null, new ApiClient.ApiCallback() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonResponse = new JSONObject(response);

                            dialogHelper.showInfo("Info", jsonResponse.getString("info"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        // Requests the ticket document. When rescode is "0000", the reply's "result" is parsed as
        // a Uri and opened with ACTION_VIEW, leaving the system to choose the app. Any other code
        // shows the reply's "info" instead.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                JSONObject params = new JSONObject();

                try {
                    params.put("agenid", preferenceStore.getValue("PREF_USERID"));
                    params.put("token", preferenceStore.getValue("PREF_TOKEN"));
                    params.put("notrx", requestIntent.getStringExtra("notrx"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                apiClient.request("https://api.example/rtsairline/ticket", params.toString(), "", getString(R.string.mohon_tunggu), null, null, new ApiClient.ApiCallback() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonResponse = new JSONObject(response);

                            if(jsonResponse.getString("rescode").equalsIgnoreCase("0000")) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(jsonResponse.getString("result"))));
                            } else {
                                dialogHelper.showInfo("info", jsonResponse.getString("info"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        // Issuing takes two steps: a PIN dialog opens first, and the request is built and sent
        // only from the dialog's listener.
        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final EditText pinInput = new EditText(context);
                // TYPE_CLASS_NUMBER gives a numeric keypad but does not mask input; the
                // PasswordTransformationMethod on the next line hides the digits as dots.
                pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                pinInput.setTransformationMethod(PasswordTransformationMethod.getInstance());

                // pinInput is read inside the listener, at the moment it fires, so whatever was
                // typed then is sent; an empty field goes out as an empty "pin" string.
                dialogHelper.showInputDialog(getString(R.string.input_pin), pinInput, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        JSONObject params = new JSONObject();

                        try {
                            params.put("agenid", preferenceStore.getValue("PREF_USERID"));
                            params.put("token", preferenceStore.getValue("PREF_TOKEN"));
                            params.put("notrx", requestIntent.getStringExtra("notrx"));
                            // The PIN is the only field that separates this body from the other
                            // requests, which send only agenid, token and notrx.
                            params.put("pin", pinInput.getText().toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        apiClient.request("https://api.example/rtsairline/issued", params.toString(), "", getString(R.string.mohon_tunggu), null, null, new ApiClient.ApiCallback() {
                            @Override
                            public void onResponse(String response) {

                                try {
                                    JSONObject jsonResponse = new JSONObject(response);

                                    // Unlike cancel, this path does not check rescode: the reply's
                                    // "info" is shown, and pressing OK always navigates back,
                                    // whether or not the issue succeeded.
                                    dialogHelper.showActionDialog("Info", jsonResponse.getString("info"), false, "OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            Intent restartIntent = new Intent(context, MainActivity.class);
                                            // With CLEAR_TOP, an existing MainActivity in the task
                                            // is reused and everything above it is cleared; the
                                            // "fragment" and "POSITION" extras are the same ones
                                            // the cancel path sends.
                                            restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            restartIntent.putExtra("fragment", TicketActivity.class.getName());
                                            restartIntent.putExtra("POSITION", 3);

                                            startActivity(restartIntent);
                                            // Finishing removes this detail screen from the back
                                            // stack, so Back cannot return to the booking as it
                                            // looked before the action.
                                            finish();

                                        }
                                    });

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
            }
        });

        // Cancelling needs a confirmation: notrx is substituted into the cancel_booking_message
        // template with String.format, and the request is sent only from the confirm listener.
        cancelBookingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialogHelper.showConfirmDialog(getString(R.string.batalkan_pesanan), String.format(getString(R.string.cancel_booking_message), requestIntent.getStringExtra("notrx")), getString(R.string.lanjutkan), getString(R.string.batal), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        JSONObject params = new JSONObject();

                        try {
                            params.put("agenid", preferenceStore.getValue("PREF_USERID"));
                            params.put("token", preferenceStore.getValue("PREF_TOKEN"));
                            params.put("notrx", requestIntent.getStringExtra("notrx"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        apiClient.request("https://api.example/rtsairline/cancelbook", params.toString(), "", getString(R.string.mohon_tunggu), null, null, new ApiClient.ApiCallback() {
                            @Override
                            public void onResponse(String response) {

                                try {
                                    JSONObject jsonResponse = new JSONObject(response);

                                    // Only rescode "0000" navigates away; any other code shows the
                                    // reply's "info" and leaves this screen open with the booking
                                    // unchanged on display.
                                    if(jsonResponse.getString("rescode").equalsIgnoreCase("0000")) {

                                        Intent restartIntent = new Intent(context, MainActivity.class);
                                        restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        restartIntent.putExtra("fragment", TicketActivity.class.getName());
                                        restartIntent.putExtra("POSITION", 3);

                                        startActivity(restartIntent);
                                        finish();

                                    } else {
                                        dialogHelper.showInfo("info", jsonResponse.getString("info"));
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
            }
        });

        /* ASSIGNING VIEWS ============================================================== */

        cpNameText = (TextView) findViewById(R.id.tv_cpName);
        contactPhoneText = (TextView) findViewById(R.id.tv_cpPhone);
        contactEmailText = (TextView) findViewById(R.id.tv_cpEmail);
        passengersText = (TextView) findViewById(R.id.tv_penumpang);

        airlineNameText = (TextView) findViewById(R.id.tv_nama_maskapai);
        flightNoText = (TextView) findViewById(R.id.tv_kodePenerbangan);
        dateText = (TextView) findViewById(R.id.tv_tanggal);
        timeText = (TextView) findViewById(R.id.tv_jam);
        durationText = (TextView) findViewById(R.id.tv_duration);
        adultPriceText = (TextView) findViewById(R.id.tv_harga_dewasa);
        childPriceText = (TextView) findViewById(R.id.tv_harga_anak);
        infantPriceText = (TextView) findViewById(R.id.tv_harga_bayi);
        subtotalText = (TextView) findViewById(R.id.tv_subtotal);
        logoImage = (ImageView) findViewById(R.id.iv_logo);

        // Nothing in this class hides the departure transit layout; it is only made visible when
        // the departure has more than one segment.
        departureTransitLayout = (LinearLayout) findViewById(R.id.ll_transit_dep);
        departureTransitText = (TextView) findViewById(R.id.tv_transit_dep);

        // Shown for round trips (flight "R") and hidden otherwise, once the detail reply arrives.
        returnLayout = (LinearLayout) findViewById(R.id.ll_pulang);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        reviewLayout = (LinearLayout) findViewById(R.id.ll_review);

        returnTransitLayout = (LinearLayout) findViewById(R.id.ll_transit_ret);
        returnTransitText = (TextView) findViewById(R.id.tv_transit_ret);

        returnAirlineText = (TextView) findViewById(R.id.tv_nama_maskapai_ret);
        returnFlightNoText = (TextView) findViewById(R.id.tv_kodePenerbangan_ret);
        returnDateText = (TextView) findViewById(R.id.tv_tanggal_ret);
        returnTimeText = (TextView) findViewById(R.id.tv_jam_ret);
        returnDurationText = (TextView) findViewById(R.id.tv_duration_ret);
        returnAdultPriceText = (TextView) findViewById(R.id.tv_harga_dewasa_ret);
        returnChildPriceText = (TextView) findViewById(R.id.tv_harga_anak_ret);
        returnInfantPriceText = (TextView) findViewById(R.id.tv_harga_bayi_ret);
        returnSubtotalText = (TextView) findViewById(R.id.tv_subtotal_ret);
        returnLogoImage = (ImageView) findViewById(R.id.iv_logo_ret);

        totalText = (TextView) findViewById(R.id.tv_total);
        expiredText = (TextView) findViewById(R.id.tv_expired);

        bookingCodeLayout = (LinearLayout) findViewById(R.id.ll_kodebooking);
        returnBookingCodeLayout = (LinearLayout) findViewById(R.id.ll_kodebookingret);

        bookingCodeText = (TextView) findViewById(R.id.tv_kodebooking);
        returnBookingCodeText = (TextView) findViewById(R.id.tv_kodebookingret);

        //initial text value
        passengersText.setText("");

        /* RUNNING API ==================================================================== */

        requestIntent = getIntent();
        // The request that fills the screen. It uses the same notrx and credentials as the
        // buttons, so every action refers to the booking shown here.
        JSONObject params = new JSONObject();

        try {
            params.put("agenid", preferenceStore.getValue("PREF_USERID"));
            params.put("token", preferenceStore.getValue("PREF_TOKEN"));
            params.put("notrx", requestIntent.getStringExtra("notrx"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Instead of a message string, this call passes a start listener, so the screen shows its
        // own loading layout and hides the review layout while the request runs.
        apiClient.request("https://api.example/rtsairline/trxdetail", params.toString(), "", "", new ApiClient.ApiStartListener() {
            @Override
            public void onStart() {

                loadingLayout.setVisibility(View.VISIBLE);
                reviewLayout.setVisibility(View.GONE);
            }
        }, null, new ApiClient.ApiCallback() {
            @Override
            public void onResponse(String response) {

                // Swapped back before any parsing, so the review layout appears even when
                // error_code is not "000" or parsing throws; in those cases the views keep their
                // layout defaults.
                loadingLayout.setVisibility(View.GONE);
                reviewLayout.setVisibility(View.VISIBLE);

                try {
                    JSONObject jsonResponse = new JSONObject(response);

                    // The status lives at result.error_code; any value other than "000" skips
                    // every field below, and no message is shown.
                    String err_code = jsonResponse.getJSONObject("result").getString("error_code");

                    if(err_code.equalsIgnoreCase("000")) { //SUCCESS

                        loadingLayout.setVisibility(View.GONE);
                        reviewLayout.setVisibility(View.VISIBLE);

                        //all data from the object
                        JSONArray departures = jsonResponse.getJSONObject("result").getJSONObject("schedule").getJSONObject("departure").getJSONArray("detail");
                        // Passenger entries under result.penumpang, read here and rendered after
                        // the flight sections.
                        JSONArray passengers = jsonResponse.getJSONObject("result").getJSONArray("penumpang");

                        //adding text values from the object
                        cpNameText.setText(jsonResponse.getJSONObject("result").getString("cpname"));
                        contactPhoneText.setText(jsonResponse.getJSONObject("result").getString("cptlp"));
                        contactEmailText.setText(jsonResponse.getJSONObject("result").getString("cpmail"));

                        // With the lookup present, the "ac" code is replaced by that airline's
                        // "airline" name. Without it, the raw code is shown.
                        if(airlineJson != null) {
                            airlineNameText.setText(airlineJson.getJSONObject(jsonResponse.getJSONObject("result").getJSONObject("schedule").getJSONObject("departure").getString("ac")).getString("airline"));
                        } else {
                            airlineNameText.setText(jsonResponse.getJSONObject("result").getJSONObject("schedule").getJSONObject("departure").getString("ac"));
                        }

                        // Only the first segment's flight number goes here; every segment's number
                        // appears in the transit text below.
                        flightNoText.setText(departures.getJSONObject(0).getString("FlightNo"));
                        dateText.setText(AppUtils.formatDate("yyyy-MM-dd", "dd MMM yyyy", jsonResponse.getJSONObject("result").getString("tgl_dep")));
                        // Joins the first segment's ETD and the last segment's ETA, each cut to
                        // HH:mm, then the route. For example, ETD 08:15 and ETA 11:40 show as
                        // "08:15 - 11:40(org - des)", with no space before the parenthesis.
                        timeText.setText(AppUtils.formatDate("yyyy-MM-dd HH:mm:ss", "HH:mm", departures.getJSONObject(0).getString("ETD"))
                                + " - " + AppUtils.formatDate("yyyy-MM-dd HH:mm:ss", "HH:mm", departures.getJSONObject(departures.length()-1).getString("ETA"))
                        + "(" + jsonResponse.getJSONObject("result").getJSONObject("schedule").getJSONObject("departure").getString("org")
                        + " - " + jsonResponse.getJSONObject("result").getJSONObject("schedule").getJSONObject("departure").getString("des") + ")");

                        // Starts at 0, so if either timestamp fails to parse, the duration shows
                        // as zero hours and zero minutes instead of aborting the rest of the
                        // screen.
                        long durationMillis = 0;
                        try {
                            durationMillis = dateTimeFormat.parse(departures.getJSONObject(departures.length()-1).getString("ETA")).getTime()
                                    - dateTimeFormat.parse(departures.getJSONObject(0).getString("ETD")).getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // Hours are the whole hours in the span, and minutes are what remains
                        // after those hours are taken off. For 08:15 to 11:40, the span is
                        // 12,300,000 ms: 3 hours, and 12,300,000 − 10,800,000 = 1,500,000 ms,
                        // which is 25 minutes.
                        String durationString = String.format(getString(R.string.jam_menit),
                                (int) TimeUnit.MILLISECONDS.toHours(durationMillis),
                                (int) TimeUnit.MILLISECONDS.toMinutes(durationMillis - (int) TimeUnit.HOURS.toMillis((int) TimeUnit.MILLISECONDS.toHours(durationMillis))));

                        String transitString = "";
                        // With a single segment, transitString stays empty: the text view is set
                        // to empty HTML and the layout's visibility is left as it was.
                        if(departures.length() > 1) {

                            // The transit count is the number of segments minus one; three
                            // segments give "Transit 2".
                            transitString = "Transit " + (departures.length() - 1) + "<br>";

                            departureTransitLayout.setVisibility(View.VISIBLE);

                            for(int i = 0 ; i < departures.length() ; i++){

                                JSONObject dep = departures.getJSONObject(i);
                                // Each segment adds a bold flight number, a STD-STA line and an
                                // ETD-ETA line reformatted to "dd MMM HH:mm", each ended by <br>
                                // so Html.fromHtml renders them as separate lines.
                                transitString = transitString + "<b>" + dep.getString("FlightNo") + "</b><br>" + dep.getString("STD") + "-" + dep.getString("STA")
                                        + "<br>" + AppUtils.formatDate("yyyy-MM-dd HH:mm", "dd MMM HH:mm", dep.getString("ETD")) + "-" + AppUtils.formatDate("yyyy-MM-dd HH:mm", "dd MMM HH:mm", dep.getString("ETA")) + "<br>";
                            }

                        }

                        departureTransitText.setText(Html.fromHtml(transitString));

                        durationText.setText(durationString);

                        // The booking code (pnr) is filled in whatever the status; whether it is
                        // seen depends on bookingCodeLayout, which the status block below shows
                        // only for ISSUED.
                        bookingCodeText.setText(jsonResponse.getJSONObject("result").getJSONObject("schedule").getJSONObject("departure").getString("pnr"));

                        if(airlineJson != null) {
                            // The logo URL comes from the same airline entry as the name.
                            // Universal Image Loader caches it in memory and on disk, and
                            // SimpleBitmapDisplayer sets the bitmap without an animation.
                            ImageLoader.getInstance().displayImage(airlineJson.getJSONObject(jsonResponse.getJSONObject("result").getJSONObject("schedule").getJSONObject("departure").getString("ac")).getString("logo"), logoImage, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer()).build());
                        }

                        // result.flight equal to "R" (any case) turns on the return section; any
                        // other value hides it, and the return fields below are never read.
                        if(jsonResponse.getJSONObject("result").getString("flight").equalsIgnoreCase("R")){

                            returnLayout.setVisibility(View.VISIBLE);
                            // The return leg is read from schedule.return and uses the same
                            // segment layout and steps as the departure.
                            JSONArray returnDepartures = jsonResponse.getJSONObject("result").getJSONObject("schedule").getJSONObject("return").getJSONArray("detail");

                            if(airlineJson != null) {
                                returnAirlineText.setText(airlineJson.getJSONObject(jsonResponse.getJSONObject("result").getJSONObject("schedule").getJSONObject("return").getString("ac")).getString("airline"));
                            } else {
                                returnAirlineText.setText(jsonResponse.getJSONObject("result").getJSONObject("schedule").getJSONObject("return").getString("ac"));
                            }

                            returnFlightNoText.setText(returnDepartures.getJSONObject(0).getString("FlightNo"));
                            returnDateText.setText(AppUtils.formatDate("yyyy-MM-dd", "dd MMM yyyy", jsonResponse.getJSONObject("result").getString("tgl_ret")));
                            returnTimeText.setText(AppUtils.formatDate("yyyy-MM-dd HH:mm:ss", "HH:mm", returnDepartures.getJSONObject(0).getString("ETD"))
                                    + " - " + AppUtils.formatDate("yyyy-MM-dd HH:mm:ss", "HH:mm", returnDepartures.getJSONObject(returnDepartures.length()-1).getString("ETA"))
                                    + "(" + jsonResponse.getJSONObject("result").getJSONObject("schedule").getJSONObject("return").getString("org")
                                    + " - " + jsonResponse.getJSONObject("result").getJSONObject("schedule").getJSONObject("return").getString("des") + ")");

                            // The return duration is worked out exactly as the departure's: the
                            // last segment's ETA minus the first segment's ETD, defaulting to zero
                            // if parsing fails.
                            long returnDurationMillis = 0;
                            try {
                                returnDurationMillis = dateTimeFormat.parse(returnDepartures.getJSONObject(returnDepartures.length()-1).getString("ETA")).getTime()
                                        - dateTimeFormat.parse(returnDepartures.getJSONObject(0).getString("ETD")).getTime();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            String returnDurationString = String.format(getString(R.string.jam_menit),
                                    (int) TimeUnit.MILLISECONDS.toHours(returnDurationMillis),
                                    (int) TimeUnit.MILLISECONDS.toMinutes(returnDurationMillis - (int) TimeUnit.HOURS.toMillis((int) TimeUnit.MILLISECONDS.toHours(returnDurationMillis))));

                            String returnTransitString = "";
                            // As with the departure, the return transit layout is shown only when
                            // there is more than one return segment.
                            if(returnDepartures.length() > 1) {

                                returnTransitString = "Transit " + (returnDepartures.length() - 1) + "<br>";

                                returnTransitLayout.setVisibility(View.VISIBLE);

                                for(int i = 0 ; i < returnDepartures.length() ; i++){

                                    JSONObject dep = returnDepartures.getJSONObject(i);
                                    returnTransitString = returnTransitString + "<b>" + dep.getString("FlightNo") + "</b><br>" + dep.getString("STD") + "-" + dep.getString("STA")
                                            + "<br>" + AppUtils.formatDate("yyyy-MM-dd HH:mm", "dd MMM HH:mm", dep.getString("ETD")) + "-" + AppUtils.formatDate("yyyy-MM-dd HH:mm", "dd MMM HH:mm", dep.getString("ETA")) + "<br>";
                                }

                            }

                            returnTransitText.setText(Html.fromHtml(returnTransitString));

                            returnDurationText.setText(returnDurationString);

                            // The return pnr is filled in even for one-way displays never reached
                            // here; for ISSUED bookings, returnBookingCodeLayout is shown next to
                            // the departure code.
                            returnBookingCodeText.setText(jsonResponse.getJSONObject("result").getJSONObject("schedule").getJSONObject("return").getString("pnr"));

                            if(airlineJson != null) {
                                ImageLoader.getInstance().displayImage(airlineJson.getJSONObject(jsonResponse.getJSONObject("result").getJSONObject("schedule").getJSONObject("return").getString("ac")).getString("logo"), returnLogoImage, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer()).build());
                            }

                        } else {

                            returnLayout.setVisibility(View.GONE);
                        }

                        // Built as one HTML string and set once after the loop, so passengers
                        // appear in the order of the penumpang array.
                        String passengerList = "";
                        for(int i = 0 ; i < passengers.length() ; i++){

                            String passengerType = "";

                            JSONObject thisPassenger = passengers.getJSONObject(i);

                            if(thisPassenger.getString("jns").equalsIgnoreCase("A")) {
                                passengerType = getString(R.string.dewasa);
                            } else if(thisPassenger.getString("jns").equalsIgnoreCase("C")) {
                                passengerType = getString(R.string.anak_2_12th);
                            } else if(thisPassenger.getString("jns").equalsIgnoreCase("I")) {
                                passengerType = getString(R.string.bayi);
                            }

                            // Each entry is "<b>title. fn ln</b> (label)", then the "hp" line only
                            // when it is non-empty, then the "birth" line only when it is not
                            // "0000-00-00".
                            passengerList = passengerList
                                    + "<b>" + thisPassenger.getString("title") + ". " + thisPassenger.getString("fn") + " " + thisPassenger.getString("ln") + "</b> (" + passengerType + ")<br>"
                                    + (thisPassenger.getString("hp").isEmpty()?"":thisPassenger.getString("hp") + "<br>")
                                    + (thisPassenger.getString("birth").equalsIgnoreCase("0000-00-00")?"":thisPassenger.getString("birth") + "<br>");
                        }

                        passengersText.setText(Html.fromHtml(passengerList));

                        // JSONObject.getInt also accepts a numeric string; a value that is missing
                        // or not a number throws, and the outer catch skips the total and status
                        // handling.
                        int grandTotal = jsonResponse.getJSONObject("result").getJSONObject("harga").getInt("paxpaid");

                        totalText.setText(AppUtils.formatCurrency(grandTotal));

                        // The status string, compared without regard to case, sets the whole
                        // action area: BOOKED offers checkout and cancel, ISSUED offers the
                        // booking codes and the resend area, and anything else shows the status
                        // text.
                        if(jsonResponse.getJSONObject("result").getString("status").equalsIgnoreCase("BOOKED")) {

                            checkoutButton.setVisibility(View.VISIBLE);
                            resendLayout.setVisibility(View.GONE);
                            bookingCodeLayout.setVisibility(View.GONE);
                            returnBookingCodeLayout.setVisibility(View.GONE);
                            expiredText.setVisibility(View.GONE);
                            cancelBookingButton.setVisibility(View.VISIBLE);

                        } else if(jsonResponse.getJSONObject("result").getString("status").equalsIgnoreCase("ISSUED")) {

                            // Only an issued booking shows its booking codes and the resend area;
                            // the checkout and cancel buttons are hidden, so neither action can be
                            // repeated from here.
                            bookingCodeLayout.setVisibility(View.VISIBLE);
                            returnBookingCodeLayout.setVisibility(View.VISIBLE);
                            checkoutButton.setVisibility(View.GONE);
                            resendLayout.setVisibility(View.VISIBLE);
                            expiredText.setVisibility(View.GONE);
                            cancelBookingButton.setVisibility(View.GONE);

                        } else {

                            // Any other status hides every action and the booking codes, leaving
                            // only the status text in expiredText.
                            bookingCodeLayout.setVisibility(View.GONE);
                            returnBookingCodeLayout.setVisibility(View.GONE);
                            checkoutButton.setVisibility(View.GONE);
                            resendLayout.setVisibility(View.GONE);
                            expiredText.setVisibility(View.VISIBLE);
                            cancelBookingButton.setVisibility(View.GONE);

                            expiredText.setText(jsonResponse.getJSONObject("result").getString("status"));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Closes the screen for any menu item, not only the up arrow, before passing the item on
        // to the superclass.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
