/*
 * Shows flight search results: on creation it posts one schedule request per airline code, parses
 * each JSON reply into FlightItem rows and appends them to departure lists and, for round trips,
 * return lists that back two FlightAdapters sharing one ListView. tripStep drives the click
 * handler: a one-way pick, or the second pick of a round trip, forwards the chosen items and
 * search extras to GetFareActivity, while the first round-trip pick switches the list to return
 * flights of the same airline. filter and sortComparator rebuild and order the visible lists from
 * the full lists and the filter dialog's controls, and onDestroy cancels requests still pending or
 * running.
 */
package com.prilarel.paytren.Transaksi.Flight;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.gson.Gson;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.adapter.FlightAdapter;
import com.prilarel.paytren.animation.ProgressAnimation;
import com.prilarel.paytren.model.FlightItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlightSchedule extends AppCompatActivity {
    Context context;
    ApiClient apiClient;
    ListView flightList;
    /**
     * Each code gets its own schedule request in onCreate, and the array length of 8 sets both the
     * progress bar maximum of 80 and the number of replies after which the bar is hidden.
     */
    String[] airlineCodes = {"SJ", "QZ", "QG", "JT", "GA", "MV", "KD", "IL"};
    FlightAdapter departAdapter, returnAdapter;
    PrefsManager prefs;

    public static String TAG = "Flight Schedule";
    /**
     * pendingRequests counts schedule replies starting from 1, so one progress step is already
     * shown before any reply arrives; passengerCount is adults plus children only and is the
     * minimum SeatAvb a fare must offer to be chosen.
     */
    int pendingRequests = 1, passengerCount = 0;
    FlightItem departFlight, returnFlight;
    /**
     * The full lists keep every parsed item for the life of the screen, while the adapters display
     * only the filtered lists, so filter can clear and refill those from the full lists without
     * losing data.
     */
    ArrayList<FlightItem> departFlights = new ArrayList<>(), returnFlights = new ArrayList<>(), filteredDepartFlights = new ArrayList<>(), filteredReturnFlights = new ArrayList<>();
    int tripStep = 1; // 1 : choose departure, 2: choose return
    String sortBy = "Harga";
    int lastPosition = -1;
    ArrayList<String> airlineFilters = new ArrayList<>();
    Button filterButton;
    ProgressBar searchProgress;
    SimpleDateFormat timeFormat, dateTimeFormat;
    Intent requestIntent;
    Animation slideInAnimation, slideOutAnimation;
    ViewSwitcher flightSwitcher;
    TextView departCityText, arrivalCityText, dateText, passengerText;
    Dialog filterDialog;
    /**
     * Holds every schedule task so onDestroy can cancel the ones still pending or running.
     */
    ArrayList<AsyncTask> requestTasks = new ArrayList<>();
    RadioGroup sortGroup;
    /**
     * Maps an airline code to its entry from the stored airline list; every parsed schedule item
     * looks up its airline name and logo here.
     */
    JSONObject airlineInfo;
    DialogHelper dialogHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_schedule);

        context = this;
        prefs = new PrefsManager(context);
        apiClient = new ApiClient(context);
        dialogHelper = new DialogHelper(context);
        departCityText = (TextView) findViewById(R.id.tv_kotaasal);
        arrivalCityText = (TextView) findViewById(R.id.tv_kotatujuan);
        dateText = (TextView) findViewById(R.id.tv_tanggal);
        passengerText = (TextView) findViewById(R.id.tv_jumlahPenumpang);
        setTitle(getString(R.string.choose_depart_flight));

        filterDialog = new Dialog(context);
        filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        filterDialog.setContentView(R.layout.dialog_flight_filter);
        filterDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        sortGroup = (RadioGroup) filterDialog.findViewById(R.id.rg_sort);
        sortGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // sortComparator reads the checked radio button at compare time, so re-sorting
                // both adapters on each change is enough to apply the new order to both legs.
                departAdapter.sort(sortComparator);
                returnAdapter.sort(sortComparator);
            }
        });

        airlineInfo = new JSONObject();
        try {
            // A missing or malformed stored list throws JSONException, which the catch below logs,
            // leaving airlineInfo empty or partly filled; replies carrying a code not added here
            // fail later at the name and logo lookup.
            JSONObject listJson = new JSONObject(prefs.get("PREF_TIKET_AIPORT2"));
            JSONArray list = listJson.getJSONArray("airline");
            for(int i = 0; i < list.length(); i++) {
                JSONObject airline = list.getJSONObject(i);
                // A code that appears twice keeps its last entry, since put replaces the value of
                // an existing key.
                airlineInfo.put(airline.getString("ac"), airline);
                System.out.println(airlineInfo.getString(airline.getString("ac")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        flightList = (ListView) findViewById(R.id.lv_flight);
        filterButton = (Button) findViewById(R.id.btn_filter);


        searchProgress = (ProgressBar) findViewById(R.id.pb_searchairport);
        // With eight codes the bar runs from 0 to 80, ten units per reply.
        searchProgress.setMax(airlineCodes.length * 10);
        searchProgress.setVisibility(View.VISIBLE);


        requestIntent = getIntent();

        departCityText.setText(requestIntent.getStringExtra("dep_city"));
        arrivalCityText.setText(requestIntent.getStringExtra("arr_city"));

        dateText.setText(requestIntent.getStringExtra("tgl_berangkat"));

        // Both extras must be numeric strings, since Integer.parseInt throws NumberFormatException
        // otherwise. Infants are left out, so a search for 2 adults, 1 child and 1 infant only
        // accepts fares with at least 3 seats.
        passengerCount = Integer.parseInt(requestIntent.getStringExtra("dewasa")) + Integer.parseInt(requestIntent.getStringExtra("anak"));

        // The header counts infants too, so the same 2 + 1 + 1 search displays 4 passengers.
        passengerText.setText(String.format(getString(R.string.penumpangs), Integer.parseInt(requestIntent.getStringExtra("dewasa")) + Integer.parseInt(requestIntent.getStringExtra("anak"))+Integer.parseInt(requestIntent.getStringExtra("bayi"))));
        flightSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher);
        slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.move_left_in);
        slideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.move_left_out);
        flightSwitcher.setInAnimation(slideInAnimation);
        flightSwitcher.setOutAnimation(slideOutAnimation);
        // Animates from the current progress to pendingRequests * 10, which is 10 before any
        // reply.
        ProgressAnimation anim = new ProgressAnimation(searchProgress, searchProgress.getProgress(), pendingRequests * 10);
        anim.setDuration(1000);
        searchProgress.startAnimation(anim);
        // Replaces the raw date set above with the same date converted from the DATE_DEFAULT
        // pattern to DATE_MEDIUM.
        dateText.setText(AppUtils.formatDate(getString(R.string.DATE_DEFAULT), getString(R.string.DATE_MEDIUM), requestIntent.getStringExtra("tgl_berangkat")));

        timeFormat = new SimpleDateFormat("hh:mm");
        // Parses the full ETD and ETA strings when layover minutes are summed; HH reads the hour
        // on a 24-hour clock.
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // Each adapter is bound to a filtered list rather than a full one, so rows appended by the
        // reply handler or rebuilt by filter appear after notifyDataSetChanged.
        departAdapter = new FlightAdapter(context, R.layout.list_flight_schedule, filteredDepartFlights, requestIntent.getBooleanExtra("international", false));
        returnAdapter = new FlightAdapter(context, R.layout.list_flight_schedule, filteredReturnFlights, requestIntent.getBooleanExtra("international", false));
        flightList.setAdapter(departAdapter);

        flightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Gson gson = new Gson();

                // The item comes from whichever adapter is attached, so the same position means a
                // departure in step 1 and a return in step 2.
                FlightItem item = (FlightItem) parent.getItemAtPosition(position);
                // pp 1 marks a round trip; the first pick stores the departure and moves to step 2
                // instead of leaving the screen.
                if (requestIntent.getIntExtra("pp", 0) == 1 && tripStep == 1) {
                    tripStep = 2;
                    departFlight = item;
                    // filter must run after tripStep becomes 2 and departFlight is set, because
                    // its return branch needs both; it also reapplies the dialog's departure
                    // filters and dismisses the dialog.
                    filter(view);
                    flightList.setAdapter(returnAdapter);
                    // The notice stops appearing once the negative button has stored
                    // DIALOG_RETURNFLIGHT; the positive button only closes it.
                    if(!prefs.contains("DIALOG_RETURNFLIGHT")) {
                        dialogHelper.showConfirm("", getString(R.string.dialog_flight_return), getString(R.string.ok), getString(R.string.dont_show_again), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                prefs.put("DIALOG_RETURNFLIGHT", true);
                            }
                        });
                    }

                    // The date line switches to the return date to match the list now shown.
                    dateText.setText(AppUtils.formatDate(getString(R.string.DATE_DEFAULT), getString(R.string.DATE_MEDIUM), requestIntent.getStringExtra("tgl_kembali")));
                    setTitle(getString(R.string.choose_return_flight));
                } else if (requestIntent.getIntExtra("pp", 0) == 1 && tripStep == 2) {
                    System.out.println("Intent : "+requestIntent.getExtras());
                    returnFlight = item;
                    // Both choices travel as Gson JSON together with their airline codes and
                    // comma-joined selected IDs, and the search extras are passed on under the
                    // keys org, des, adt, chd, inf, tgl_dep and tgl_ret, with flight R marking the
                    // round trip.
                    Intent intent = new Intent(context, GetFareActivity.class);
                    intent.putExtra("acDep", departFlight.getAirlineCode());
                    intent.putExtra("acRet", returnFlight.getAirlineCode());
                    intent.putExtra("dep_city", requestIntent.getStringExtra("dep_city"));
                    intent.putExtra("arr_city", requestIntent.getStringExtra("arr_city"));
                    intent.putExtra("tgl_dep", requestIntent.getStringExtra("tgl_berangkat"));
                    intent.putExtra("tgl_ret", requestIntent.getStringExtra("tgl_kembali"));

                    intent.putExtra("org", requestIntent.getStringExtra("depart"));
                    intent.putExtra("des", requestIntent.getStringExtra("arrive"));
                    intent.putExtra("adt", requestIntent.getStringExtra("dewasa"));
                    intent.putExtra("chd", requestIntent.getStringExtra("anak"));
                    intent.putExtra("international", requestIntent.getBooleanExtra("international", false));
                    intent.putExtra("flight", "R");
                    intent.putExtra("inf", requestIntent.getStringExtra("bayi"));
                    intent.putExtra("selIdDep", departFlight.getSelectedId());
                    intent.putExtra("selIdRet", returnFlight.getSelectedId());
                    intent.putExtra("chooseDep", gson.toJson(departFlight));
                    intent.putExtra("chooseRet", gson.toJson(returnFlight));
                    startActivity(intent);
                } else if (requestIntent.getIntExtra("pp", 0) == 0) {
                    departFlight = item;
                    // The placeholder return item has empty strings and a 0.0 price, so acRet and
                    // selIdRet are sent as empty strings and chooseRet holds an empty serialized
                    // item rather than null.
                    returnFlight = new FlightItem("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", 0.0);

                    Intent intent = new Intent(context, GetFareActivity.class);
                    intent.putExtra("acDep", departFlight.getAirlineCode());
                    intent.putExtra("acRet", returnFlight.getAirlineCode());
                    intent.putExtra("org", requestIntent.getStringExtra("depart"));
                    intent.putExtra("des", requestIntent.getStringExtra("arrive"));
                    intent.putExtra("dep_city", requestIntent.getStringExtra("dep_city"));
                    intent.putExtra("arr_city", requestIntent.getStringExtra("arr_city"));
                    intent.putExtra("tgl_dep", requestIntent.getStringExtra("tgl_berangkat"));
                    intent.putExtra("tgl_ret", requestIntent.getStringExtra("tgl_kembali"));
                    intent.putExtra("adt", requestIntent.getStringExtra("dewasa"));
                    intent.putExtra("chd", requestIntent.getStringExtra("anak"));
                    intent.putExtra("international", requestIntent.getBooleanExtra("international", false));
                    intent.putExtra("flight", "O");
                    intent.putExtra("inf", requestIntent.getStringExtra("bayi"));
                    intent.putExtra("selIdDep", departFlight.getSelectedId());
                    intent.putExtra("selIdRet", returnFlight.getSelectedId());
                    intent.putExtra("chooseDep", gson.toJson(departFlight));
                    intent.putExtra("chooseRet", gson.toJson(returnFlight));
                    startActivity(intent);
                }
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is only shown here; its choices take effect when filter runs, which
                // also dismisses it.
                filterDialog.show();
            }
        });

        // one schedule request per airline
        for (int i = 0; i < airlineCodes.length; i++) {
            System.out.println("Tanggal berangkat "+requestIntent.getStringExtra("tgl_berangkat") + "Tanggal kembali "+requestIntent.getStringExtra("tgl_kembali"));
            // Built fresh for each airline, and only ac differs between the requests. A
            // JSONException while filling it is logged, and the request is still sent with
            // whatever keys were already set.
            JSONObject dataSend = new JSONObject();
            try {
                dataSend.put("agenid", prefs.get("PREF_USERID"));
                dataSend.put("token", prefs.get("PREF_TOKEN"));
                dataSend.put("ac", airlineCodes[i]);
                dataSend.put("org", requestIntent.getStringExtra("depart"));
                dataSend.put("des", requestIntent.getStringExtra("arrive"));

                // flight R asks for departure and return schedules in one reply, O for departure
                // only.
                if (requestIntent.getIntExtra("pp", 0) == 1) {
                    dataSend.put("flight", "R");
                } else dataSend.put("flight", "O");
                dataSend.put("tgl_dep", requestIntent.getStringExtra("tgl_berangkat"));
                dataSend.put("tgl_ret", requestIntent.getStringExtra("tgl_kembali"));
                dataSend.put("adt", requestIntent.getStringExtra("dewasa"));
                dataSend.put("chd", requestIntent.getStringExtra("anak"));
                dataSend.put("inf", requestIntent.getStringExtra("bayi"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // executeOnExecutor on the thread pool lets all airline requests run concurrently, so
            // replies arrive in any order and each one appends to the shared lists on its own.
            requestTasks.add(apiClient.post("https://api.example/rtsairline/schedule", dataSend.toString(), "", "", new ApiClient.ApiStartListener() {
                @Override
                public void onStart() {
                }
            }, null, new ApiClient.ApiCallback() {
                @Override
                public void onResult(String output) {
                    // Every reply, successful or not, advances the count. Starting from 1, replies
                    // one to seven animate the bar to 20 through 80, and the eighth raises the
                    // count to 9, which exceeds 8, hides the bar and resets the count to 0.
                    pendingRequests++;
                    Log.d(TAG, "Count "+pendingRequests+output);
                    System.out.println("Count  "+pendingRequests);
                    if (pendingRequests > airlineCodes.length) {
                        searchProgress.setProgress(0);
                        searchProgress.setVisibility(View.GONE);
                        pendingRequests = 0;
                    } else {
                        searchProgress.setVisibility(View.VISIBLE);
                        ProgressAnimation anim = new ProgressAnimation(searchProgress, searchProgress.getProgress(), pendingRequests * 10);
                        anim.setDuration(1000);
                        searchProgress.startAnimation(anim);
                    }
                    try {
                        JSONObject result = new JSONObject(output);

                        // Items are parsed only when the outer rescode and the inner error_code
                        // both signal success; any other reply adds nothing but still reaches the
                        // refresh and sort below.
                        if (result.getString("rescode").equalsIgnoreCase("0000") && result.getJSONObject("result").getString("error_code").equalsIgnoreCase("000")) {
                            String sessionInfo = "";
                            // SessReq is optional: when absent every item from this reply gets an
                            // empty session string, and when present departure and return items of
                            // the reply share it.
                            if (result.getJSONObject("result").has("SessReq")) {
                                sessionInfo = result.getJSONObject("result").getString("SessReq");
                            }
                            // Each departure entry is one itinerary: Flights lists its legs and
                            // Fares holds one array of fare options per segment.
                            JSONArray flightArray = result.getJSONObject("result").getJSONObject("schedule").getJSONArray("departure");
                            for (int i = 0; i < flightArray.length(); i++) {
                                JSONArray flight = flightArray.getJSONObject(i).getJSONArray("Flights");
                                String flights = flight.toString();

                                // Stops are legs minus one as a string, so a direct flight is 0
                                // and three legs give 2; filter compares against these strings.
                                String filter_stops = flight.length() - 1 + "";
                                String selIdDep = "", subClass = "", seatAvb = "";
                                int flightDurationFinal = 0;
                                // total duration: each leg's duration plus the time between legs
                                if (flight.length() > 1) {
                                    int flightDuration = 0;
                                    for (int a = 0; a < flight.length(); a++) {
                                        JSONObject item = flight.getJSONObject(a);
                                        flightDuration += item.getInt("Durasi");
                                        // For every leg but the last, the minutes from this leg's
                                        // ETA to the next leg's ETD are added. With ETA 08:00 and
                                        // a next ETD of 11:30 that adds 210. A parse failure
                                        // leaves stopTime at 0 and adds nothing.
                                        if (a+1 < flight.length()) {
                                            JSONObject nextItem = flight.getJSONObject(a+1);
                                            Date depart = null, next = null;
                                            long stopTime = 0;
                                            try {
                                                next = dateTimeFormat.parse(nextItem.getString("ETD"));
                                                depart = dateTimeFormat.parse(item.getString("ETA"));
                                                stopTime = next.getTime() - depart.getTime();
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                            // toMinutes truncates toward zero, so a gap of 90
                                            // seconds adds 1 minute, and an ETA later than the
                                            // next ETD adds a negative count.
                                            int stopMinute = (int) TimeUnit.MILLISECONDS.toMinutes(stopTime);
                                            flightDuration += stopMinute;
                                        }
                                    }
                                    flightDurationFinal = flightDuration;
                                } else flightDurationFinal = flight.getJSONObject(0).getInt("Durasi");

                                // Sum of the cheapest qualifying fare of each segment; it stays 0
                                // when no segment has a fare with enough seats.
                                double totalFareDep = 0;
                                JSONArray faces = flightArray.getJSONObject(i).getJSONArray("Fares");
                                // per segment, take the cheapest fare with enough seats for all passengers
                                for (int c = 0; c < faces.length(); c++) {
                                    JSONArray itemFare = flightArray.getJSONObject(i).getJSONArray("Fares").getJSONArray(c);
                                    String subClassFinal = "";
                                    double totaFareFinal = 0;
                                    String seatAvbFinal = "";
                                    String selIdDepFinal = "";
                                    for (int d = 0; d < itemFare.length(); d++) {
                                        JSONObject item = itemFare.getJSONObject(d);
                                        // Fares with fewer seats than passengerCount are ignored.
                                        // A chosen fare of 0 means nothing is chosen yet, so the
                                        // first qualifying fare is taken and a later one replaces
                                        // it only when strictly cheaper, ties keeping the earlier.
                                        // With options of 500000 for 5 seats and 450000 for 1 seat
                                        // and 2 passengers, 500000 is chosen.
                                        if (item.getInt("SeatAvb") >= passengerCount) {
                                            if (totaFareFinal == 0) {
                                                totaFareFinal = item.getDouble("TotalFare");
                                                selIdDepFinal = item.getString("selectedIDdep");
                                                subClassFinal = item.getString("SubClass");
                                                seatAvbFinal = item.getString("SeatAvb");
                                            } else if (totaFareFinal > item.getDouble("TotalFare")) {
                                                totaFareFinal = item.getDouble("TotalFare");
                                                selIdDepFinal = item.getString("selectedIDdep");
                                                subClassFinal = item.getString("SubClass");
                                                seatAvbFinal = item.getString("SeatAvb");
                                            }
                                        }
                                    }
                                    // A segment with no qualifying fare adds 0 and contributes an
                                    // empty entry to the joined strings.
                                    totalFareDep += totaFareFinal;
                                    // Values are joined with commas in segment order, so
                                    // subclasses Y and Q give Y,Q, and the same positions line up
                                    // across subClass, seatAvb and selIdDep.
                                    if (c > 0) {
                                        subClass += "," + subClassFinal;
                                        seatAvb += "," + seatAvbFinal;
                                        selIdDep += "," + selIdDepFinal;
                                    } else {
                                        subClass = subClassFinal;
                                        seatAvb = seatAvbFinal;
                                        selIdDep = selIdDepFinal;
                                    }
                                }

                                // ETD and ETA follow the yyyy-MM-dd HH:mm layout, so the text from
                                // index 11 onward is just the HH:mm part.
                                String etd = flight.getJSONObject(0).getString("ETD").substring(11);
                                String eta = flight.getJSONObject(flight.length() - 1).getString("ETA").substring(11);

                                // An itinerary without fare arrays is skipped; its total would be
                                // 0 in any case.
                                if (faces.length() > 0) {

                                    // The airline code comes from the response, not from the
                                    // request. A code absent from airlineInfo throws JSONException
                                    // here, which skips the rest of this response, including the
                                    // sort at the end.
                                    String ac = result.getJSONObject("result").getString("ac");
                                    // Only itineraries with a positive total are listed, so one
                                    // where every segment lacked enough seats is dropped.
                                    if (totalFareDep > 0) {
                                        // formatDuration receives minutes times 60 000, so a
                                        // 150-minute trip becomes 9 000 000 milliseconds. The item
                                        // goes into both the full and the visible list, so it
                                        // shows even while filters are active until filter next
                                        // runs.
                                        departFlights.add(new FlightItem(result.getJSONObject("result").getString("ac"),
                                                airlineInfo.getJSONObject(ac).getString("airline"),
                                                airlineInfo.getJSONObject(ac).getString("logo"),
                                                flight.getJSONObject(0).getString("FlightNo"),
                                                filter_stops + "",
                                                flights,
                                                flight.getJSONObject(0).getString("STD"),
                                                flight.getJSONObject(flight.length() - 1).getString("STA"),
                                                flight.getJSONObject(0).getString("ETD"),
                                                flight.getJSONObject(flight.length() - 1).getString("ETA"),
                                                etd,
                                                eta,
                                                AppUtils.formatDuration(context, flightDurationFinal * 60 * 1000),
                                                subClass,
                                                seatAvb,
                                                selIdDep,
                                                sessionInfo,
                                                faces.toString(),
                                                totalFareDep));
                                        filteredDepartFlights.add(departFlights.get(departFlights.size() - 1));
                                    }

                                }
                            }
                            // Return itineraries are parsed the same way, except that the selected
                            // ID comes from selectedIDret; they are read only for round-trip
                            // searches.
                            if (requestIntent.getIntExtra("pp", 0) == 1) {
                                JSONArray flightReturn = result.getJSONObject("result").getJSONObject("schedule").getJSONArray("return");
                                for (int i = 0; i < flightReturn.length(); i++) {
                                    JSONArray flight = flightReturn.getJSONObject(i).getJSONArray("Flights");
                                    String flights = flight.toString();

                                    String filter_stops = flight.length() - 1 + "";
                                    String selIdRet = "", subClass = "", seatAvb = "0";
                                    int flightDurationFinal = 0;
                                    if (flight.length() > 1) {
                                        int flightDuration = 0;
                                        for (int a = 0; a < flight.length(); a++) {
                                            JSONObject item = flight.getJSONObject(a);
                                            flightDuration += item.getInt("Durasi");
                                            if (a+1 < flight.length()) {
                                                JSONObject nextItem = flight.getJSONObject(a+1);
                                                Date depart = null, next = null;
                                                long stopTime = 0;
                                                try {
                                                    next = dateTimeFormat.parse(nextItem.getString("ETD"));
                                                    depart = dateTimeFormat.parse(item.getString("ETA"));
                                                    stopTime = next.getTime() - depart.getTime();
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                                int stopMinute = (int) TimeUnit.MILLISECONDS.toMinutes(stopTime);
                                                flightDuration += stopMinute;
                                            }
                                        }
                                        flightDurationFinal = flightDuration;
                                    } else flightDurationFinal = flight.getJSONObject(0).getInt("Durasi");

                                    double totalFareRet = 0;
                                    JSONArray faces = flightReturn.getJSONObject(i).getJSONArray("Fares");
                                    for (int c = 0; c < faces.length(); c++) {
                                        JSONArray itemFare = flightReturn.getJSONObject(i).getJSONArray("Fares").getJSONArray(c);
                                        String subClassFinal = "";
                                        double totaFareFinal = 0;
                                        String seatAvbFinal = "";
                                        String selIdReturnFinal = "";
                                        for (int d = 0; d < itemFare.length(); d++) {
                                            JSONObject item = itemFare.getJSONObject(d);
                                            if (item.getInt("SeatAvb") >= passengerCount) {
                                                if (totaFareFinal == 0) {
                                                    totaFareFinal = item.getDouble("TotalFare");
                                                    selIdReturnFinal = item.getString("selectedIDret");
                                                    subClassFinal = item.getString("SubClass");
                                                    seatAvbFinal = item.getString("SeatAvb");
                                                } else if (totaFareFinal > item.getDouble("TotalFare")) {
                                                    totaFareFinal = item.getDouble("TotalFare");
                                                    selIdReturnFinal = item.getString("selectedIDret");
                                                    subClassFinal = item.getString("SubClass");
                                                    seatAvbFinal = item.getString("SeatAvb");
                                                }
                                            }
                                        }
                                        totalFareRet += totaFareFinal;
                                        if (c > 0) {
                                            subClass += "," + subClassFinal;
                                            seatAvb += "," + seatAvbFinal;
                                            selIdRet += "," + selIdReturnFinal;
                                        } else {
                                            subClass = subClassFinal;
                                            seatAvb = seatAvbFinal;
                                            selIdRet = selIdReturnFinal;
                                        }
                                    }

                                    String etd = flight.getJSONObject(0).getString("ETD").substring(11);
                                    String eta = flight.getJSONObject(flight.length() - 1).getString("ETA").substring(11);

                                    if (faces.length() > 0) {

                                        String ac = result.getJSONObject("result").getString("ac");
                                        if (totalFareRet > 0) {
                                            returnFlights.add(new FlightItem(result.getJSONObject("result").getString("ac"),
                                                    airlineInfo.getJSONObject(ac).getString("airline"),
                                                    airlineInfo.getJSONObject(ac).getString("logo"),
                                                    flight.getJSONObject(0).getString("FlightNo"),
                                                    filter_stops + "",
                                                    flights,
                                                    flight.getJSONObject(0).getString("STD"),
                                                    flight.getJSONObject(flight.length() - 1).getString("STA"),
                                                    flight.getJSONObject(0).getString("ETD"),
                                                    flight.getJSONObject(flight.length() - 1).getString("ETA"),
                                                    etd,
                                                    eta,
                                                    AppUtils.formatDuration(context, flightDurationFinal * 60 * 1000),
                                                    subClass,
                                                    seatAvb,
                                                    selIdRet,
                                                    sessionInfo,
                                                    faces.toString(),
                                                    totalFareRet));
                                            filteredReturnFlights.add(returnFlights.get(returnFlights.size()-1));
                                        }

                                    }
                                }
                            }
                        }
                        // Rows are refreshed after appending, then both lists are re-sorted by the
                        // current choice so each new reply merges into the selected order.
                        departAdapter.notifyDataSetChanged();
                        returnAdapter.notifyDataSetChanged();
                        departAdapter.sort(sortComparator);
                        returnAdapter.sort(sortComparator);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        departAdapter.notifyDataSetChanged();
                        returnAdapter.notifyDataSetChanged();
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
        }
    }

    @Override
    public void onBackPressed() {
        if (tripStep == 2) {
            tripStep = 1;
            departAdapter.notifyDataSetChanged();
            flightList.setAdapter(departAdapter);
            setTitle(getString(R.string.choose_depart_flight));
            dateText.setText(AppUtils.formatDate(getString(R.string.DATE_DEFAULT), getString(R.string.DATE_MEDIUM), requestIntent.getStringExtra("tgl_berangkat")));
        } else super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up mirrors onBackPressed but calls finish in step 1; every item still falls through to
        // the superclass.
        if (item.getItemId() == android.R.id.home) {
            if (tripStep == 2) {
                tripStep = 1;
                departAdapter.notifyDataSetChanged();
                flightList.setAdapter(departAdapter);
                dateText.setText(AppUtils.formatDate(getString(R.string.DATE_DEFAULT), getString(R.string.DATE_MEDIUM), requestIntent.getStringExtra("tgl_berangkat")));
                setTitle(getString(R.string.choose_depart_flight));
            } else finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the visible lists from the full lists on each call, so unchecking every box
     * restores all items. A departure passes when the stops list is empty or holds its stops
     * value, and the airline list is empty or holds its code.
     */
    public void filter(View v) {
        filteredReturnFlights.clear();
        filteredDepartFlights.clear();
        ArrayList<String> stopsFilter = new ArrayList<>();
        ArrayList<String> airlineFilters = new ArrayList<>();
        CheckBox directCheck = (CheckBox) filterDialog.findViewById(R.id.checkBox5);
        // Only 0 and 1 can be selected, so once a stops box is checked an itinerary with 2 or more
        // stops never passes.
        if (directCheck.isChecked()) stopsFilter.add("0");
        CheckBox transitCheck = (CheckBox) filterDialog.findViewById(R.id.checkBox6);
        if (transitCheck.isChecked()) stopsFilter.add("1");
        CheckBox airAsia = (CheckBox) filterDialog.findViewById(R.id.checkBox7);
        if (airAsia.isChecked()) airlineFilters.add("QZ");
        CheckBox garuda = (CheckBox) filterDialog.findViewById(R.id.checkBox8);
        if (garuda.isChecked()) airlineFilters.add("QG");
        CheckBox citilink = (CheckBox) filterDialog.findViewById(R.id.checkBox9);
        if (citilink.isChecked()) airlineFilters.add("GA");
        CheckBox batik = (CheckBox) filterDialog.findViewById(R.id.checkBox10);
        if (batik.isChecked()) airlineFilters.add("KD");
        CheckBox lion = (CheckBox) filterDialog.findViewById(R.id.checkBox11);
        if (lion.isChecked()) airlineFilters.add("JT");
        CheckBox sriwijaya = (CheckBox) filterDialog.findViewById(R.id.checkBox12);
        if (sriwijaya.isChecked()) airlineFilters.add("SJ");
        CheckBox musafir = (CheckBox) filterDialog.findViewById(R.id.checkBox13);
        if (musafir.isChecked()) airlineFilters.add("MV");
        CheckBox wings = (CheckBox) filterDialog.findViewById(R.id.checkBox14);
        if (wings.isChecked()) airlineFilters.add("IL");
        // With only the direct box and one airline box checked, a direct flight of that airline
        // passes, a one-stop flight of it does not, and nothing from other airlines passes.
        for (int i = 0; i < departFlights.size(); i++) {
            FlightItem flight = departFlights.get(i);
            if ((stopsFilter.size() == 0 || stopsFilter.contains(flight.getStops())) && (airlineFilters.size() > 0 && airlineFilters.contains(flight.getAirlineCode()) || airlineFilters.size() <= 0)) {
                filteredDepartFlights.add(flight);
                if (airlineFilters.contains(flight.getAirlineCode())) System.out.println("found "+flight.getAirlineCode());
            }
        }
        // return flights are limited to the airline of the chosen departure
        if (requestIntent.getIntExtra("pp", 0) == 1 && tripStep == 2) {
            // Runs only in round-trip step 2, where departFlight is set; the dialog's airline
            // choices are replaced by the departure's airline code.
            airlineFilters.clear();
            airlineFilters.add(departFlight.getAirlineCode());
            System.out.println("Filter return "+ airlineFilters.get(airlineFilters.size()-1));
            for (int i = 0; i < returnFlights.size(); i++) {
                FlightItem flight = returnFlights.get(i);
                // Since the condition ends with && airlineFilters.contains, it holds exactly when
                // the return item's code equals the departure's, whatever the stops boxes say.
                if ((stopsFilter.size() == 0 || stopsFilter.contains(flight.getStops()) && airlineFilters.size() == 0 || airlineFilters.contains(flight.getAirlineCode())) && airlineFilters.contains(flight.getAirlineCode())) {
                    filteredReturnFlights.add(flight);
                }
            }
            // Sorting before notifyDataSetChanged shows the rebuilt list in the chosen order in a
            // single refresh.
            returnAdapter.sort(sortComparator);
            returnAdapter.notifyDataSetChanged();

        }

        departAdapter.sort(sortComparator);
        departAdapter.notifyDataSetChanged();
        // Called from the item click as well, where the dialog is not showing and dismiss has no
        // effect.
        filterDialog.dismiss();
    }

    /**
     * Set when the activity instance is created, before onCreate, so listeners and replies can
     * always use it; it reads sortGroup on each compare, which onCreate assigns before any sort.
     */
    Comparator sortComparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            FlightItem flight1 = (FlightItem) o1, flight2 = (FlightItem) o2;
            // radioButton orders by price, each cast to int before subtracting, so 1500000.9 and
            // 1500000.1 compare equal; radioButton2 to radioButton4 use the natural order of the
            // departure time, arrival time and duration values, and with nothing checked every
            // pair compares equal.
            if (sortGroup.getCheckedRadioButtonId() == R.id.radioButton) {
                return (int) flight1.getPrice() - (int) flight2.getPrice();
            } else if (sortGroup.getCheckedRadioButtonId() == R.id.radioButton2) {
                return flight1.getDepartTime().compareTo(flight2.getDepartTime());
            } else if (sortGroup.getCheckedRadioButtonId() == R.id.radioButton3) {
                return flight1.getArrivalTime().compareTo(flight2.getArrivalTime());
            } else if (sortGroup.getCheckedRadioButtonId() == R.id.radioButton4) {
                return flight1.getDuration().compareTo(flight2.getDuration());
            } else return 0;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("Schedule", "On Destroyy");
        for(int i = 0; i < requestTasks.size(); i++) {
            Log.d("Schedule ", "Status "+requestTasks.get(i).getStatus());
            if (requestTasks.get(i).getStatus() == AsyncTask.Status.PENDING || requestTasks.get(i).getStatus() == AsyncTask.Status.RUNNING) {
                Log.d("Shedule", "Cancel "+i);
                requestTasks.get(i).cancel(true);
            }
        }
    }
}
