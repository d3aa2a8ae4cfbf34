/*
 * Shows the checkout review for a chosen one-way or round-trip flight, then lets the user either
 * issue the ticket with a PIN or postpone payment by booking. onCreate renders the passengers from
 * the intent's JSON, reads the search bundle and starts the fare request; for GA flights a
 * schedule-class request runs first and supplies the first fare IDs. The fare response fills the
 * departure pane and, for round trips, the return pane, and stores the comma-joined fare IDs in
 * depFareIds and retFareIds. buildBookingParams combines those IDs with the bundle, stored contact
 * and passengers into the body used by both ticket issuing and postponed booking. fareLoaded, set
 * after a good fare response, switches Back from leaving the screen to the postponement prompt.
 */
package com.prilarel.paytren.Transaksi.Flight;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Transaksi.Tiket.TicketActivity;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.model.FlightItem;
import com.prilarel.paytren.model.Passenger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckOutFlightActivity extends AppCompatActivity {
    Context context;
    Intent intent;
    LinearLayout reviewLayout, returnLayout, transitDepLayout, transitRetLayout, priceDiffLayout;
    RelativeLayout loadingLayout, saldoLayout;
    TextView airlineName, flightCode, departDate, departTime, departDuration, adultPrice, childPrice, infantPrice, subtotal;
    TextView saldoText;
    TextView airlineNameRet, flightCodeRet, returnDate, returnTime, returnDuration, adultPriceRet, childPriceRet, infantPriceRet, subtotalRet;
    TextView total;
    TextView transitDepText, transitRetText;
    TextView passengerText, contactNameText, contactPhoneText, contactEmailText;
    TextView priceDiffText, continueText, cancelText;
    PrefsManager session;
    DialogHelper dialogHelper;
    ApiClient api;
    ImageView airlineLogo, airlineLogoRet;
    Button payButton;
    FlightItem departSchedule, returnSchedule;
    ArrayList<Passenger> passengers;
    Gson gson;
    Bundle searchBundle;
    /**
     * Comma-joined fare IDs from the last fare response, e.g. IDs 11 and 12 give "11,12";
     * buildBookingParams sends them as selectedIDdep and selectedIDret, so they are empty strings
     * until loadFare succeeds, and retFareIds stays empty for one-way trips.
     */
    String depFareIds = "", retFareIds = "";
    /**
     * Filled only by loadSchedule; loadFare sends these instead of the bundle's selIdDep and
     * selIdRet whenever either carrier is GA, so for GA they must be set before loadFare runs.
     */
    String firstDepFareId = "", firstRetFareId = "";
    /**
     * Becomes true once a fare response passes both status checks; onBackPressed reads it to
     * choose between a plain back and the postponement dialog, and nothing in this class sets it
     * back to false.
     */
    boolean fareLoaded;
    /**
     * Pattern for the legs' ETD and ETA strings; a string that doesn't match throws
     * ParseException, which the callers catch, leaving their time difference at 0.
     */
    SimpleDateFormat dateFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_out_flight);
        context = this;
        intent = getIntent();
        api = new ApiClient(context);
        session = new PrefsManager(context);
        dialogHelper = new DialogHelper(context);

        gson = new Gson();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        priceDiffLayout = (LinearLayout) findViewById(R.id.ll_bedaharga);
        priceDiffText = (TextView) priceDiffLayout.findViewById(R.id.tv_bedaharga);
        continueText = (TextView) priceDiffLayout.findViewById(R.id.tv_lanjutkan);
        cancelText = (TextView) priceDiffLayout.findViewById(R.id.tv_batal);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelper.showConfirmDialog("Batalkan Pesanan", "Apakah anda ingin membatalkan pesanan ini?", "Ya", "Tidak", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            }
        });
        // Continuing only hides the price-difference panel; booking state and fare IDs are left as
        // they are.
        continueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                priceDiffLayout.setVisibility(View.GONE);
            }
        });

        // The passenger list arrives as a JSON string extra; the TypeToken keeps the
        // ArrayList<Passenger> element type that a plain class literal would lose to erasure, so
        // Gson builds Passenger objects rather than maps.
        passengers = gson.fromJson(intent.getStringExtra("passengers"), new com.google.gson.reflect.TypeToken<ArrayList<Passenger>>() {
        }.getType());
        String passengerData = "";
        // Builds one HTML block per passenger: a bold title and name with the type label, then
        // each non-empty optional field on its own line, e.g. an adult with only a phone set gives
        // two lines.
        for (int i = 0; i < passengers.size(); i++) {
            Passenger p = passengers.get(i);
            String type = "";
            // Types "1", "2" and "3" pick the label; any other type leaves the label empty, and
            // the passenger is still listed.
            if (p.getType().equalsIgnoreCase("1")) {
                type = getString(R.string.dewasa);
            } else if (p.getType().equalsIgnoreCase("2")) {
                type = getString(R.string.anak_2_12th);
            } else if (p.getType().equalsIgnoreCase("3")) {
                type = getString(R.string.bayi);
            }

            passengerData += "<b>" + p.getTitle() + ". " + p.getFirstName() + " " + p.getLastName() + "</b>" + " (" + type + ")" + "<br>";
            // Each optional field is skipped when empty; isEmpty on a null value would throw, so
            // every getter here must return a string.
            passengerData += p.getPhone().isEmpty() ? "" : p.getPhone() + "<br>";
            passengerData += p.getBirthDate().isEmpty() ? "" : p.getBirthDate() + "<br>";
            passengerData += p.getNationality().isEmpty() ? "" : p.getNationality() + "<br>";
            passengerData += p.getPassportNo().isEmpty() ? "" : p.getPassportNo() + "<br>";
            passengerData += p.getPassportNationality().isEmpty() ? "" : p.getPassportNationality() + "<br>";
            passengerData += p.getPassportExpiry().isEmpty() ? "" : p.getPassportExpiry() + "<br>";

        }
        contactNameText = (TextView) findViewById(R.id.tv_cpName);
        contactPhoneText = (TextView) findViewById(R.id.tv_cpPhone);
        contactEmailText = (TextView) findViewById(R.id.tv_cpEmail);

        // Contact details come from stored preference keys, not from the intent;
        // buildBookingParams sends the same values as cpname, cptlp and cpmail.
        contactNameText.setText(session.getString("CON_FIRST_NAME") + " " + session.getString("CON_LAST_NAME"));
        contactPhoneText.setText(session.getString("CON_PHONE"));
        contactEmailText.setText(session.getString("CON_EMAIL"));

        passengerText = (TextView) findViewById(R.id.tv_penumpang);
        airlineName = (TextView) findViewById(R.id.tv_nama_maskapai);
        flightCode = (TextView) findViewById(R.id.tv_kodePenerbangan);
        departDate = (TextView) findViewById(R.id.tv_tanggal);
        departTime = (TextView) findViewById(R.id.tv_jam);
        departDuration = (TextView) findViewById(R.id.tv_duration);
        adultPrice = (TextView) findViewById(R.id.tv_harga_dewasa);
        childPrice = (TextView) findViewById(R.id.tv_harga_anak);
        infantPrice = (TextView) findViewById(R.id.tv_harga_bayi);
        subtotal = (TextView) findViewById(R.id.tv_subtotal);
        airlineLogo = (ImageView) findViewById(R.id.iv_logo);
        transitDepLayout = (LinearLayout) findViewById(R.id.ll_transit_dep);
        transitDepText = (TextView) findViewById(R.id.tv_transit_dep);
        saldoText = (TextView) findViewById(R.id.tv_saldo);
        saldoLayout = (RelativeLayout) findViewById(R.id.rl_saldo);
        returnLayout = (LinearLayout) findViewById(R.id.ll_pulang);
        loadingLayout = (RelativeLayout) findViewById(R.id.ll_loading);
        reviewLayout = (LinearLayout) findViewById(R.id.ll_review);
        transitRetLayout = (LinearLayout) findViewById(R.id.ll_transit_ret);
        transitRetText = (TextView) findViewById(R.id.tv_transit_ret);
        airlineNameRet = (TextView) findViewById(R.id.tv_nama_maskapai_ret);
        flightCodeRet = (TextView) findViewById(R.id.tv_kodePenerbangan_ret);
        returnDate = (TextView) findViewById(R.id.tv_tanggal_ret);
        returnTime = (TextView) findViewById(R.id.tv_jam_ret);
        returnDuration = (TextView) findViewById(R.id.tv_duration_ret);
        adultPriceRet = (TextView) findViewById(R.id.tv_harga_dewasa_ret);
        childPriceRet = (TextView) findViewById(R.id.tv_harga_anak_ret);
        infantPriceRet = (TextView) findViewById(R.id.tv_harga_bayi_ret);
        subtotalRet = (TextView) findViewById(R.id.tv_subtotal_ret);
        airlineLogoRet = (ImageView) findViewById(R.id.iv_logo_ret);
        total = (TextView) findViewById(R.id.tv_total);

        // Html.fromHtml turns the <b> and <br> tags built above into styled text.
        passengerText.setText(Html.fromHtml(passengerData));

        payButton = (Button) findViewById(R.id.btn_pesanskrng);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Numeric PIN field whose digits are masked as they are typed.
                final EditText pinEditText = new EditText(context);
                pinEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                pinEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                // Parameters are built when the button is tapped, before the PIN is entered, so
                // they carry whatever depFareIds and retFareIds hold at that moment, including
                // empty strings if the fare response hasn't arrived yet.
                final JSONObject params = buildBookingParams();

                dialogHelper.showInputDialog(getString(R.string.input_pin), pinEditText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            // The PIN is added only after the input dialog is confirmed; a
                            // JSONException here is only logged and the issue request is still
                            // sent.
                            params.put("pin", pinEditText.getText().toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The issue response nests its status codes under result, unlike the fare
                        // response, whose rescode sits at the top level.
                        api.issueFlightTicket(params.toString(), new ApiClient.ApiCallback() {
                            @Override
                            public void onResponse(String jsonData) {
                                try {
                                    JSONObject response = new JSONObject(jsonData);
                                    JSONObject result = response.getJSONObject("result");
                                    // Both rescode 0000 and error_code 000 are needed for the
                                    // booking-code dialog; rescode 0000 with any other error_code
                                    // only shows error_msg and keeps the screen open.
                                    if (result.getString("rescode").equalsIgnoreCase("0000")) {
                                        if (result.getString("error_code").equalsIgnoreCase("000")) {
                                            // The departure PNR is read with get, so any JSON type
                                            // is accepted; the return PNR is appended only when
                                            // PNRRet exists, so a one-way result yields just the
                                            // departure line.
                                            String codeData = String.format(getString(R.string.booking_code_depart), result.get("PNRDep"));
                                            if (result.has("PNRRet")) {
                                                codeData += String.format(getString(R.string.booking_code_return), result.getString("PNRRet"));
                                            }
                                            // TotalAmount is read as an int and formatted as
                                            // currency inside the message; confirming closes this
                                            // screen and then opens MainActivity.
                                            dialogHelper.showMessageDialog(getString(R.string.sukses), getString(R.string.sukses_beli_tiket) + AppUtils.formatCurrency(result.getInt("TotalAmount")) + codeData, false, "OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    finish();
                                                    startActivity(new Intent(context, MainActivity.class));
                                                }
                                            });
                                        } else {
                                            dialogHelper.showMessageDialog("", result.getString("error_msg"));
                                        }
                                    } else if (result.getString("rescode").equalsIgnoreCase("0067")) {
                                        // Rescode 0067 and every other rescode behave the same
                                        // way: the info text is shown and OK closes this screen.
                                        dialogHelper.showMessageDialog("Info", result.getString("info"), "OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                finish();
                                            }
                                        });
                                    } else {
                                        dialogHelper.showMessageDialog("Info", result.getString("info"), "OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                finish();
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    // A malformed response or missing key is only logged, so the
                                    // user stays on this screen with no message.
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        });

        // The search bundle carries route, dates, passenger counts, carriers and the chosen
        // schedules as JSON; flight "R" marks a round trip, which is the only case where
        // returnSchedule is parsed and is non-null.
        searchBundle = intent.getBundleExtra("sch");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        departSchedule = gson.fromJson(searchBundle.getString("chooseDep"), FlightItem.class);
        if (searchBundle.getString("flight").equalsIgnoreCase("R")) {
            returnSchedule = gson.fromJson(searchBundle.getString("chooseRet"), FlightItem.class);
        }

        // GA flights look up the schedule class first to get the selected fare IDs
        if (intent.getBundleExtra("sch").getString("acDep").equalsIgnoreCase("GA") || intent.getBundleExtra("sch").getString("acRet").equalsIgnoreCase("GA")) {
            // loadSchedule's success handler calls loadFare itself, so the GA path reaches the
            // fare request only after firstDepFareId and firstRetFareId are set.
            loadSchedule();
        } else {
            loadFare();
        }

        // The balance request runs alongside the fare request; its panel becomes visible only
        // after saldo parses as a long, so a bad response leaves it hidden.
        api.getBalance(session.getString("PREF_USERID"), session.getString("PREF_TOKEN"), new ApiClient.ApiCallback() {
            @Override
            public void onResponse(String jsonData) {
                try {
                    JSONObject data = new JSONObject(jsonData);
                    saldoText.setText(AppUtils.formatCurrency(data.getLong("saldo")));
                    saldoLayout.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests the GA schedule class and keeps the first fare ID of each direction for loadFare.
     * Unlike loadFare it always sends tgl_ret and both selected IDs, even for one-way searches.
     * When error_code is not 000, the coba_lagi button reruns this method and the batal button
     * closes the screen; a JSONException is only logged, so the loading panel stays shown.
     */
    public void loadSchedule() {
        JSONObject params = new JSONObject();
        try {
            params.put("agenid", session.getString("PREF_USERID"));
            params.put("token", session.getString("PREF_TOKEN"));
            params.put("ac", "GA");
            params.put("org", searchBundle.getString("org"));
            params.put("des", searchBundle.getString("des"));
            params.put("flight", searchBundle.getString("flight"));
            params.put("tgl_dep", searchBundle.getString("tgl_dep"));
            params.put("tgl_ret", searchBundle.getString("tgl_ret"));
            params.put("adt", searchBundle.getString("adt"));
            params.put("chd", searchBundle.getString("chd"));
            params.put("inf", searchBundle.getString("inf"));
            params.put("selectedIDdep", searchBundle.getString("selIdDep"));
            params.put("selectedIDret", searchBundle.getString("selIdRet"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // onStart hides both review panes behind the loading panel until the fare response reveals
        // them; the task returned by createRequest is started on the thread-pool executor, so it
        // can run in parallel with other AsyncTasks instead of queuing behind them.
        api.createRequest("https://api.example/rtsairline/scheduleclass", params.toString(), "", "", new ApiClient.ApiStartListener() {
            @Override
            public void onStart() {
                loadingLayout.setVisibility(View.VISIBLE);
                returnLayout.setVisibility(View.GONE);
                reviewLayout.setVisibility(View.GONE);
            }
        }, null, new ApiClient.ApiCallback() {
            @Override
            public void onResponse(String jsonData) {
                try {
                    JSONObject data = new JSONObject(jsonData);
                    if (data.getJSONObject("result").getString("error_code").equalsIgnoreCase("000")) {
                        // Here Fares is an array of arrays: the ID is
                        // departure[0].Fares[0][0].selectedIDdep, the first fare of the first
                        // listed departure. A missing level throws JSONException, which skips
                        // loadFare.
                        firstDepFareId = data.getJSONObject("result").getJSONObject("schedule").getJSONArray("departure").getJSONObject(0).getJSONArray("Fares").getJSONArray(0).getJSONObject(0).getString("selectedIDdep");
                        // The return ID is read only when the response's own flight field is R, so
                        // firstRetFareId stays empty for one-way trips.
                        if (data.getJSONObject("result").getString("flight").equalsIgnoreCase("R")) {
                            firstRetFareId = data.getJSONObject("result").getJSONObject("schedule").getJSONArray("return").getJSONObject(0).getJSONArray("Fares").getJSONArray(0).getJSONObject(0).getString("selectedIDret");
                        }
                        loadFare();
                    } else {
                        // The coba_lagi choice repeats the whole schedule lookup; the batal choice
                        // closes the screen.
                        dialogHelper.showConfirmDialog("", data.getJSONObject("result").getString("error_msg"), getString(R.string.coba_lagi), getString(R.string.batal), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                loadSchedule();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Requests prices for the chosen flights and, on a good response, fills every review field.
     * Selected IDs come from loadSchedule when either carrier is GA, otherwise straight from the
     * bundle; tgl_ret and selectedIDret are sent only for round trips. A transport error shows a
     * dialog whose OK closes the screen, with no retry.
     */
    public void loadFare() {
        JSONObject params = new JSONObject();
        try {
            params.put("agenid", session.getString("PREF_USERID"));
            params.put("token", session.getString("PREF_TOKEN"));
            params.put("acDep", searchBundle.getString("acDep"));
            params.put("acRet", searchBundle.getString("acRet"));
            params.put("org", searchBundle.getString("org"));
            params.put("des", searchBundle.getString("des"));
            params.put("flight", searchBundle.getString("flight"));
            params.put("tgl_dep", searchBundle.getString("tgl_dep"));
            params.put("adt", searchBundle.getString("adt"));
            params.put("chd", searchBundle.getString("chd"));
            params.put("inf", searchBundle.getString("inf"));
            String selectedIdDep, selectedIdRet;
            if (intent.getBundleExtra("sch").getString("acDep").equalsIgnoreCase("GA") || intent.getBundleExtra("sch").getString("acRet").equalsIgnoreCase("GA")) {
                selectedIdDep = firstDepFareId;
                selectedIdRet = firstRetFareId;
            } else {
                selectedIdDep = searchBundle.getString("selIdDep");
                selectedIdRet = searchBundle.getString("selIdRet");
            }

            params.put("selectedIDdep", selectedIdDep);

            if (searchBundle.getString("flight").equalsIgnoreCase("R")) {
                params.put("tgl_ret", searchBundle.getString("tgl_ret"));
                params.put("selectedIDret", selectedIdRet);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The start listener shows the loading panel again, so a retry after an error hides the
        // panes until the new response arrives.
        ApiClient2.postPlain(context, "https://api.example/rtsairline/fare", params.toString(), new ApiClient2.StartListener() {
            @Override
            public void onStart() {
                loadingLayout.setVisibility(View.VISIBLE);
                returnLayout.setVisibility(View.GONE);
                reviewLayout.setVisibility(View.GONE);
            }
        }, new ApiClient2.SuccessListener() {
            @Override
            public void onSuccess(String jsonData) {
                Log.d("Checkout Flight ", "Response " + jsonData.toString());
                try {
                    JSONObject data = new JSONObject(jsonData);
                    // Two gates: the top-level rescode must be 0000, then result.error_code must
                    // be 000; failing either reads error_msg from result and offers coba_lagi,
                    // which calls loadFare again, or batal, which closes the screen.
                    if (data.getString("rescode").equalsIgnoreCase("0000")) {
                        if (data.getJSONObject("result").getString("error_code").equalsIgnoreCase("000")) {
                            // Set before any view is filled, so Back already offers postponement
                            // even if a later step below throws.
                            fareLoaded = true;
                            loadingLayout.setVisibility(View.GONE);
                            reviewLayout.setVisibility(View.VISIBLE);

                            // The chosen departure's flight details are a JSON string of legs,
                            // each read below for ETD, ETA, Durasi, FlightNo, STD and STA.
                            JSONArray depData = new JSONArray(departSchedule.getFlightDetails());
                            // In this response Fares holds one object per fare, unlike the nested
                            // arrays of the schedule-class response.
                            JSONArray seats = data.getJSONObject("result").getJSONObject("schedule").getJSONArray("departure").getJSONObject(0).getJSONArray("Fares");

                            // Joins every fare's selectedIDdep with a comma before each ID after
                            // the first: IDs 11, 12, 13 give "11,12,13". The field is appended to,
                            // not replaced.
                            for (int i = 0; i < seats.length(); i++) {
                                if (i > 0) {
                                    depFareIds += "," + seats.getJSONObject(i).getString("selectedIDdep");
                                } else {
                                    depFareIds += seats.getJSONObject(i).getString("selectedIDdep");
                                }
                            }

                            // The return IDs are collected the same way from the return schedule,
                            // only for round trips.
                            if (searchBundle.getString("flight").equalsIgnoreCase("R")) {
                                JSONArray seatsRet = data.getJSONObject("result").getJSONObject("schedule").getJSONArray("return").getJSONObject(0).getJSONArray("Fares");
                                for (int i = 0; i < seatsRet.length(); i++) {
                                    if (i > 0) {
                                        retFareIds += "," + seatsRet.getJSONObject(i).getString("selectedIDret");
                                    } else {
                                        retFareIds += seatsRet.getJSONObject(i).getString("selectedIDret");
                                    }
                                }
                            }

                            airlineName.setText(departSchedule.getAirlineName());
                            flightCode.setText(departSchedule.getFlightCode());
                            // tgl_dep is reformatted from yyyy-MM-dd to dd MMM yyyy for display.
                            departDate.setText(AppUtils.formatDate("yyyy-MM-dd", "dd MMM yyyy", searchBundle.getString("tgl_dep")));
                            departTime.setText(departSchedule.getDepartTime() + " - " + departSchedule.getArriveTime() + "(" + searchBundle.getString("org") + " - " + searchBundle.getString("des") + ")");

                            // Whole trip span from the first leg's ETD to the last leg's ETA; a
                            // parse failure leaves diff at 0, which gives 0 hours and 0 minutes.
                            Date date1 = null;
                            Date date2 = null;
                            long diff = 0;
                            try {
                                date2 = dateFormat.parse(depData.getJSONObject(depData.length() - 1).getString("ETA"));
                                date1 = dateFormat.parse(depData.getJSONObject(0).getString("ETD"));
                                diff = date2.getTime() - date1.getTime();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            long timeInMillis = diff;
                            // Splits the span into whole hours and leftover minutes: 9,000,000 ms
                            // gives 2 hours, then 9,000,000 - 7,200,000 = 1,800,000 ms gives 30
                            // minutes.
                            int hour = (int) TimeUnit.MILLISECONDS.toHours(timeInMillis);
                            int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(timeInMillis - TimeUnit.HOURS.toMillis(hour));
                            String duration = String.format(getString(R.string.jam_menit), hour, minutes);

                            // The displayed duration is built separately: the sum of every leg's
                            // Durasi plus every layover, treated as minutes because it is
                            // multiplied by 60 * 1000 before formatting.
                            String transitDepString = "";
                            int durasi = 0;
                            // With more than one leg the header counts transits as legs minus one,
                            // e.g. three legs give "Transit 2", and the transit panel is made
                            // visible; a direct flight leaves the text empty.
                            if (depData.length() > 1) {
                                transitDepString = "Transit " + (depData.length() - 1) + "<br>";
                                transitDepLayout.setVisibility(View.VISIBLE);
                                for (int i = 0; i < depData.length(); i++) {
                                    JSONObject current = depData.getJSONObject(i);
                                    JSONObject next;
                                    durasi += current.getInt("Durasi");
                                    // The layover is the next leg's ETD minus this leg's ETA.
                                    // Example: legs with Durasi 90 and 60 and a 45-minute layover
                                    // give 195 minutes, passed on as 11,700,000 ms.
                                    if (i + 1 < depData.length()) {
                                        next = depData.getJSONObject(i + 1);
                                        date1 = null;
                                        date2 = null;
                                        diff = 0;
                                        try {
                                            date2 = dateFormat.parse(next.getString("ETD"));
                                            date1 = dateFormat.parse(current.getString("ETA"));
                                            diff = date2.getTime() - date1.getTime();
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }

                                        durasi += (int) TimeUnit.MILLISECONDS.toMinutes(diff);
                                    }

                                    // Each leg adds its flight number in bold, STD-STA, and
                                    // ETD-ETA reformatted to dd MMM HH:mm.
                                    transitDepString += "<b>" + current.getString("FlightNo") + "</b><br>" +
                                            current.getString("STD") + "-" + current.getString("STA") + "<br>" +
                                            AppUtils.formatDate("yyyy-MM-dd HH:mm", "dd MMM HH:mm", current.getString("ETD")) + "-" + AppUtils.formatDate("yyyy-MM-dd HH:mm", "dd MMM HH:mm", current.getString("ETA")) + "<br>";
                                }
                            } else {
                                // A direct flight uses its single leg's Durasi with no layover
                                // added.
                                durasi = depData.getJSONObject(0).getInt("Durasi");
                            }

                            transitDepText.setText(Html.fromHtml(transitDepString));
                            departDuration.setText(AppUtils.formatDuration(context, durasi * 60 * 1000));

                            // The image loader caches each airline logo in memory and on disk.
                            DisplayImageOptions depOptions = new DisplayImageOptions.Builder()
                                    .cacheInMemory(true).cacheOnDisk(true)
                                    .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                                    .build();
                            ImageLoader.getInstance().displayImage(departSchedule.getLogoUrl(), airlineLogo, depOptions);

                            // The return pane repeats the departure steps on returnSchedule's
                            // legs, with origin and destination swapped in the time line.
                            if (searchBundle.getString("flight").equalsIgnoreCase("R")) {
                                returnLayout.setVisibility(View.VISIBLE);
                                JSONArray retData = new JSONArray(returnSchedule.getFlightDetails());

                                airlineNameRet.setText(returnSchedule.getAirlineName());
                                flightCodeRet.setText(returnSchedule.getFlightCode());
                                // The return subtotal shows TotalAmount as its raw string, while
                                // the grand total below formats the same value as currency.
                                subtotalRet.setText(data.getJSONObject("result").getString("TotalAmount"));
                                returnDate.setText(AppUtils.formatDate("yyyy-MM-dd", "dd MMM yyyy", searchBundle.getString("tgl_ret")));
                                returnTime.setText(returnSchedule.getDepartTime() + " - " + returnSchedule.getArriveTime() + "(" + searchBundle.getString("des") + " - " + searchBundle.getString("org") + ")");

                                date1 = null;
                                date2 = null;
                                diff = 0;
                                try {
                                    date2 = dateFormat.parse(retData.getJSONObject(retData.length() - 1).getString("ETA"));
                                    date1 = dateFormat.parse(retData.getJSONObject(0).getString("ETD"));
                                    diff = date2.getTime() - date1.getTime();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                timeInMillis = diff;
                                hour = (int) TimeUnit.MILLISECONDS.toHours(timeInMillis);
                                minutes = (int) TimeUnit.MILLISECONDS.toMinutes(timeInMillis - TimeUnit.HOURS.toMillis(hour));
                                duration = String.format(getString(R.string.jam_menit), hour, minutes);

                                String transitRetString = "";
                                durasi = 0;
                                if (retData.length() > 1) {
                                    transitRetString = "Transit " + (retData.length() - 1) + "<br>";
                                    transitRetLayout.setVisibility(View.VISIBLE);
                                    for (int i = 0; i < retData.length(); i++) {
                                        JSONObject current = retData.getJSONObject(i);
                                        durasi += retData.getJSONObject(i).getInt("Durasi");
                                        if (i + 1 < retData.length()) {
                                            JSONObject next = retData.getJSONObject(i + 1);
                                            date1 = null;
                                            date2 = null;
                                            diff = 0;
                                            try {
                                                date2 = dateFormat.parse(next.getString("ETD"));
                                                date1 = dateFormat.parse(current.getString("ETA"));
                                                diff = date2.getTime() - date1.getTime();
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }

                                            // The compound assignment narrows the long minute
                                            // count to int implicitly, matching the explicit cast
                                            // in the departure loop.
                                            durasi += TimeUnit.MILLISECONDS.toMinutes(diff);
                                        }
                                        transitRetString += "<b>" + current.getString("FlightNo") + "</b><br>" +
                                                current.getString("STD") + "-" + current.getString("STA") + "<br>" +
                                                AppUtils.formatDate("yyyy-MM-dd HH:mm", "dd MMM HH:mm", current.getString("ETD")) + "-" + AppUtils.formatDate("yyyy-MM-dd HH:mm", "dd MMM HH:mm", current.getString("ETA")) + "<br>";
                                    }
                                } else {
                                    durasi = retData.getJSONObject(0).getInt("Durasi");
                                }

                                transitRetText.setText(Html.fromHtml(transitRetString));
                                returnDuration.setText(AppUtils.formatDuration(context, durasi * 60 * 1000));

                                DisplayImageOptions retOptions = new DisplayImageOptions.Builder()
                                        .cacheInMemory(true).cacheOnDisk(true)
                                        .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                                        .build();
                                ImageLoader.getInstance().displayImage(returnSchedule.getLogoUrl(), airlineLogoRet, retOptions);
                            }

                            // TotalAmount is read again as a long so the whole order's price can
                            // be formatted as currency.
                            long totalPrice = data.getJSONObject("result").getLong("TotalAmount");
                            total.setText(AppUtils.formatCurrency(totalPrice));
                        } else {
                            dialogHelper.showConfirmDialog("", data.getJSONObject("result").getString("error_msg"), getString(R.string.coba_lagi), getString(R.string.batal), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    loadFare();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    finish();
                                }
                            });
                        }
                    } else {
                        dialogHelper.showConfirmDialog("", data.getJSONObject("result").getString("error_msg"), getString(R.string.coba_lagi), getString(R.string.batal), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                loadFare();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A missing key or malformed body is only logged; the screen keeps whatever
                    // panels were visible at that point.
                    e.printStackTrace();
                }
            }
        }, new ApiClient2.ErrorListener() {
            @Override
            public void onError() {
                // A transport failure gives no retry: OK closes the screen.
                dialogHelper.showMessageDialog(getString(R.string.terjadi_kesalahan), getString(R.string.coba_beberapa_saat_lagi), "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                });
            }
        }, new ApiClient2.FinishListener() {
            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Builds the body shared by ticket issuing and postponed booking from the bundle, the stored
     * contact, the fare IDs set by loadFare and per-passenger keys. Each passenger key is a field
     * prefix plus adt, chd or inf, an underscore and the passenger's index, e.g. an adult with
     * index 2 gives fnadt_2; two passengers of one type with the same index overwrite each other.
     * A JSONException stops filling and returns what was put so far.
     */
    public JSONObject buildBookingParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("agenid", session.getString("PREF_USERID"));
            params.put("token", session.getString("PREF_TOKEN"));
            params.put("acDep", searchBundle.getString("acDep"));
            params.put("acRet", searchBundle.getString("acRet"));
            params.put("org", searchBundle.getString("org"));
            params.put("des", searchBundle.getString("des"));
            params.put("flight", searchBundle.getString("flight"));
            params.put("tgl_dep", searchBundle.getString("tgl_dep"));
            params.put("tgl_ret", searchBundle.getString("tgl_ret"));
            params.put("adt", searchBundle.getString("adt"));
            params.put("chd", searchBundle.getString("chd"));
            params.put("inf", searchBundle.getString("inf"));
            // These come from loadFare, not from the bundle, so both are empty until a fare
            // response passes its checks, and retFareIds is empty for one-way trips.
            params.put("selectedIDdep", depFareIds);
            params.put("selectedIDret", retFareIds);
            params.put("cpname", session.getString("CON_FIRST_NAME") + " " + session.getString("CON_LAST_NAME"));
            params.put("cptlp", session.getString("CON_PHONE"));
            params.put("cpmail", session.getString("CON_EMAIL"));
            new Gson();
            // The international flag is false when the bundle lacks it; it gates only the adult
            // birth date and the child and infant nationality, while every other passenger field
            // is always sent.
            boolean international = searchBundle.getBoolean("international", false);
            for (int i = 0; i < passengers.size(); i++) {
                Passenger p = passengers.get(i);
                // A passenger whose type is not 1, 2 or 3 adds no keys.
                if (p.getType().equalsIgnoreCase("1")) {
                    params.put("titadt_" + p.getIndex(), p.getTitle());
                    params.put("fnadt_" + p.getIndex(), p.getFirstName());
                    params.put("lnadt_" + p.getIndex(), p.getLastName());
                    params.put("hpadt_" + p.getIndex(), p.getPhone());
                    if (international) {
                        params.put("birthadt_" + p.getIndex(), p.getBirthDate());
                    }
                    params.put("natadt_" + p.getIndex(), p.getNationality());
                    params.put("passnoadt_" + p.getIndex(), p.getPassportNo());
                    params.put("passnatadt_" + p.getIndex(), p.getPassportNationality());
                    params.put("passenddateadt_" + p.getIndex(), p.getPassportExpiry());
                } else if (p.getType().equalsIgnoreCase("2")) {
                    params.put("titchd_" + p.getIndex(), p.getTitle());
                    params.put("fnchd_" + p.getIndex(), p.getFirstName());
                    params.put("lnchd_" + p.getIndex(), p.getLastName());
                    params.put("hpchd_" + p.getIndex(), p.getPhone());
                    params.put("birthchd_" + p.getIndex(), p.getBirthDate());
                    if (international) {
                        params.put("natchd_" + p.getIndex(), p.getNationality());
                    }
                    params.put("passnochd_" + p.getIndex(), p.getPassportNo());
                    params.put("passnatchd_" + p.getIndex(), p.getPassportNationality());
                    params.put("passenddatechd_" + p.getIndex(), p.getPassportExpiry());
                } else if (p.getType().equalsIgnoreCase("3")) {
                    params.put("titinf_" + p.getIndex(), p.getTitle());
                    params.put("fninf_" + p.getIndex(), p.getFirstName());
                    params.put("lninf_" + p.getIndex(), p.getLastName());
                    params.put("hpinf_" + p.getIndex(), p.getPhone());
                    params.put("birthinf_" + p.getIndex(), p.getBirthDate());
                    if (international) {
                        params.put("natinf_" + p.getIndex(), p.getNationality());
                    }
                    params.put("passnoinf_" + p.getIndex(), p.getPassportNo());
                    params.put("passnatinf_" + p.getIndex(), p.getPassportNationality());
                    params.put("passenddateinf_" + p.getIndex(), p.getPassportExpiry());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Before the fare response passes its checks Back simply leaves; afterwards it always goes
        // through postponePayment.
        if (fareLoaded) {
            postponePayment();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Asks whether to postpone payment. Choosing tangguhkan posts the booking parameters, with no
     * PIN, to the booking endpoint; choosing tidak closes the screen with no booking request.
     */
    void postponePayment() {
        dialogHelper.showConfirmDialog(getString(R.string.tangguhkan_pembayaran),
                getString(R.string.tangguhkan_pembayaran_konfirmasi_info),
                getString(R.string.tangguhkan), getString(R.string.tidak),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        final JSONObject params = buildBookingParams();
                        // The loading dialog is shown in the start listener and hidden in the
                        // finish listener.
                        ApiClient2.postPlain(context, "https://api.example/rtsairline/booking", params.toString(),
                                new ApiClient2.StartListener() {
                                    @Override
                                    public void onStart() {
                                        dialogHelper.showLoading();
                                    }
                                }, new ApiClient2.SuccessListener() {
                                    @Override
                                    public void onSuccess(String jsonData) {
                                        try {
                                            final JSONObject response = new JSONObject(jsonData);
                                            // Rescode 0000 or 0070 leads to the ticket list: after
                                            // OK, MainActivity is started with CLEAR_TOP, the
                                            // TicketActivity class name as fragment and POSITION
                                            // 3, and this screen closes.
                                            if (response.getString("rescode").equalsIgnoreCase("0000")
                                                    || response.getString("rescode").equalsIgnoreCase("0070")) {
                                                dialogHelper.showMessageDialog("Info", response.getString("info"), "OK", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        Intent intent = new Intent(context, MainActivity.class);
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        intent.putExtra("fragment", TicketActivity.class.getName());
                                                        intent.putExtra("POSITION", 3);
                                                        startActivity(intent);
                                                        finish();
                                                    }
                                                });
                                            } else if (response.getString("rescode").equalsIgnoreCase("0067")) {
                                                // Rescode 0067 closes the screen after its message;
                                                // any other rescode only shows info and keeps the
                                                // screen open.
                                                dialogHelper.showMessageDialog("Info", response.getString("info"), "OK", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        finish();
                                                    }
                                                });
                                            } else {
                                                dialogHelper.showMessageDialog("Info", response.getString("info"));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new ApiClient2.ErrorListener() {
                                    @Override
                                    public void onError() {
                                        // A network error only shows the connection message,
                                        // keeping the screen and its loaded fares so the user can
                                        // try again.
                                        dialogHelper.showMessageDialog(context.getString(R.string.koneksi_bermasalah_judul), context.getString(R.string.koneksi_bermasalah_deskripsi));
                                    }
                                }, new ApiClient2.FinishListener() {
                                    @Override
                                    public void onFinish() {
                                        dialogHelper.hideLoading();
                                    }
                                });
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                }
        );
    }
}
