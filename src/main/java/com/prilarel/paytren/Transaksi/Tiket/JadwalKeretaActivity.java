/*
 * Lists the train schedules returned by a search and lets the user pick one or two trains.
 * onCreate reads the search parameters from the launching Intent, sets up the sort spinner and the
 * custom action bar, then calls loadTrains. The loadTrains callback turns each JSON schedule into
 * a BookingModel, records its position in the response array, and shows the list sorted by
 * sortComparator. Tapping a row opens a fare breakdown dialog, and on confirmation the "pp" value
 * picks the next screen: 0 goes to RincianKeretaActivity, 1 relaunches this activity with pp 2 and
 * the chosen train as "berangkat", and 2 sends both trains to RincianKeretaActivity. The raw JSON
 * of each chosen schedule travels along as "info_dep" or "info_ret".
 */
package com.prilarel.paytren.Transaksi.Tiket;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.adapter.TrainAdapter;
import com.prilarel.paytren.model.BookingModel;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JadwalKeretaActivity extends AppCompatActivity {

    /**
     * Reset to false at the start of every loadTrains call.
     */
    boolean isLoading = false;
    boolean isInternational;
    /**
     * Starts true and is cleared in both onStop and onDestroy; nothing in this class sets it back
     * to true.
     */
    boolean isActive = true;
    /**
     * The departure train picked on the previous screen, read from the "berangkat" extra. It is
     * only set when this activity was started for the return leg, and the pp 2 time check
     * dereferences it.
     */
    BookingModel departTrain;
    /**
     * Dates and passenger counts stay as Strings from the Intent. The counts are parsed with
     * Integer.parseInt on every row tap, so a missing or non-numeric extra throws there rather
     * than in onCreate. departInfo holds the departure schedule JSON handed over by the pp 1
     * screen; this class only forwards it and never parses it.
     */
    String unixTimestamp, searchDate, departStation, arriveStation, departDate, token, returnDate, adultCount, childCount, infantCount, departInfo;
    ArrayList<BookingModel> trains = new ArrayList<>();
    TrainAdapter trainAdapter;
    Context context;
    DialogHelper dialogHelper;
    ApiClient2 trainApi;
    /**
     * Response array of the latest search. Together with scheduleIndex it maps a tapped
     * BookingModel back to the JSON object it was built from.
     */
    JSONArray scheduleArray;
    /**
     * Keyed by object identity rather than equals, so a lookup matches only the exact instance
     * created in loadTrains, whatever BookingModel's equals does. The value is the index i into
     * scheduleArray at parse time.
     */
    Map<BookingModel, Integer> scheduleIndex = new IdentityHashMap<>();
    Handler handler;
    /**
     * Copied from the "pp" extra, defaulting to 0. The value 2 selects the "returns" half of the
     * response and turns on the return-leg time check.
     */
    int tripType;
    ListView trainList;
    TextView routeText, dateText, updateText, unavailableText;
    Spinner sortSpinner;
    public LinearLayout actionBarView;
    /**
     * Parses a date string joined to a departure time for the return-leg ordering check. It uses
     * the device's default locale.
     */
    DateFormat dateFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jadwal_kereta);
        context = this;
        setContentView(R.layout.activity_jadwal_kereta);

        trainList = (ListView)findViewById(R.id.lv_penerbangan);
        sortSpinner = (Spinner)findViewById(R.id.sp_sorting);
        // sortOptions is declared further down the class, but field initialisers run before
        // onCreate, so the list is already non-null here. Position 0, "Harga", is the spinner's
        // initial selection.
        sortOptions.add("Harga");
        sortOptions.add("Maskapai");
        sortOptions.add("Jam");
        sortOptions.add("Promo");

        ArrayAdapter arrayAdapter = new ArrayAdapter<String>(this, R.layout.list_spinner, sortOptions);
        sortSpinner.setAdapter(arrayAdapter);
        // Android delivers onItemSelected when the spinner first lays out its initial selection,
        // so this listener also runs at startup, not only when the user makes a choice.
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection builds a fresh adapter over the shared trains list. None of the
                // four options added above equals "Tidak Ada", so with these options the sort
                // branch is the one taken. The comparator reads the spinner's current item itself.
                trainAdapter = new TrainAdapter(context, trains, R.layout.list_kereta);
                if (sortSpinner.getSelectedItem().toString().equalsIgnoreCase("Tidak Ada")) {
                    trainList.setAdapter(trainAdapter);
                } else {
                    trainAdapter.sort(sortComparator);
                }

                trainAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Row taps go to itemClickListener, which reads the tapped item from the adapter currently
        // attached to the list.
        trainList.setOnItemClickListener(itemClickListener);
        Intent intent = getIntent();
        handler = new Handler();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        dialogHelper = new DialogHelper(this);
        trainApi = new ApiClient2(this);
        // These extra keys must match the ones put by the confirm paths below, because this
        // activity relaunches itself for the return leg with the same keys.
        departStation = intent.getStringExtra("depart");
        tripType = intent.getIntExtra("pp", 0);
        arriveStation = intent.getStringExtra("arrive");
        departDate = intent.getStringExtra("tgl_berangkat");
        returnDate = intent.getStringExtra("tgl_kembali");
        adultCount = intent.getStringExtra("dewasa");
        childCount = intent.getStringExtra("anak");
        token = intent.getStringExtra("token");
        departInfo = intent.getStringExtra("info_dep");
        infantCount = intent.getStringExtra("bayi");
        isInternational = intent.getBooleanExtra("international", false);
        departTrain = (BookingModel) intent.getParcelableExtra("berangkat");
        // Inflated without a parent. Its route and date TextViews stay empty until the loadTrains
        // callback fills them.
        actionBarView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.actionbar_penerbangan, null);
        routeText = (TextView) actionBarView.findViewById(R.id.tv_penerbangan);
        dateText = (TextView) actionBarView.findViewById(R.id.tv_tanggal);
        updateText = (TextView) findViewById(R.id.tv_update);
        unavailableText = (TextView) findViewById(R.id.tv_penerbangantidaktersedia);
        // Visible by default, and hidden only once a response yields at least one train.
        unavailableText.setText(R.string.jadwal_kereta_tidak_tersedia_untuk_rute_ini);

        final ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);

        // These calls dereference getSupportActionBar directly, so the activity's theme must
        // supply an action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        getSupportActionBar().setCustomView(actionBarView, params);

        // The search runs last, after every view and extra it needs has been set up, because its
        // callback writes into routeText, dateText and trainList.
        loadTrains();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home/up button is handled here; it closes this screen, and the event is still
        // passed on to super.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the search with the stored extras and "all" as the last argument, and rebuilds the
     * list inside the callback from whatever string ApiClient2 hands back.
     */
    void loadTrains() {
        isLoading = false;
        trainApi.searchTrains(token,departStation, arriveStation, departDate, returnDate, adultCount, childCount, infantCount, "all", new ApiClient2.ApiCallback() {
            @Override
            public void onResponse(String apiResult) {
                try {
                    // Both collections are cleared before parsing, so the indices in scheduleIndex
                    // always refer to the scheduleArray assigned below. A JSONException part-way
                    // through leaves only the rows added so far, and the list adapter is not
                    // replaced.
                    trains.clear();
                    scheduleIndex.clear();
                    JSONObject jsonObject = new JSONObject(apiResult);
                    // A response without a "diagnostic" block throws JSONException here, before
                    // any row is parsed.
                    unixTimestamp = jsonObject.getJSONObject("diagnostic").getString("unix_timestamp");

                    // Either key being present is enough to enter this block, but the key actually
                    // read depends on tripType. A response that has only the other key throws, and
                    // the exception is caught below with trains left empty.
                    if (jsonObject.has("returns") || jsonObject.has("departures")) {
                        scheduleArray = jsonObject.getJSONObject(tripType == 2 ? "returns":"departures").getJSONArray("result");
                        for(int i = 0; i<scheduleArray.length(); i++) {
                            JSONObject obj = scheduleArray.getJSONObject(i);
                            // Every field is read with a strict getter, so one schedule missing
                            // any field aborts the whole loop. The third argument is always an
                            // empty string.
                            BookingModel trainOption = new BookingModel(
                                    obj.getString("id"),
                                    obj.getString("detail_availability"),
                                    "",
                                    obj.getString("train_id"),
                                    obj.getString("train_name"),
                                    obj.getString("departure_station"),
                                    obj.getString("departure_time"),
                                    obj.getString("departure_timestamp"),
                                    obj.getString("arrival_station"),
                                    obj.getString("arrival_time"),
                                    obj.getString("arrival_timestamp"),
                                    obj.getString("class_name"),
                                    obj.getString("class_name_lang"),
                                    obj.getString("detail_class_name"),
                                    obj.getString("subclass_name"),
                                    obj.getString("is_promo"),
                                    obj.getString("timestamp"),
                                    obj.getJSONObject("time_diff").getString("diff_hour"),
                                    obj.getJSONObject("time_diff").getString("diff_minute"),
                                    obj.getBoolean("can_be_shown"),
                                    obj.getString("formatted_schedule_date"),
                                    obj.getString("price_adult_clean"),
                                    obj.getString("price_adult"),
                                    obj.getString("price_child_clean"),
                                    obj.getString("price_child"),
                                    obj.getString("price_infant_clean"),
                                    obj.getString("price_infant"),
                                    obj.getString("price_total_clean"),
                                    obj.getString("price_total"),
                                    obj.getBoolean("selected_schedule"),
                                    obj.getString("duration"),
                                    obj.getJSONObject("time_diff").getBoolean("is_next_day"),
                                    obj.getBoolean("is_closing")
                            );

                            trains.add(trainOption);
                            // i is this schedule's position in scheduleArray; the click handler
                            // uses it to forward that exact JSON object.
                            scheduleIndex.put(trainOption, i);

                        }
                    }
                    // For the return leg the date comes from "return_date" and the route is
                    // written in reverse, so a search from city A to city B shows "B -> A".
                    searchDate = jsonObject.getJSONObject("search_queries").getString(tripType==2?"return_date":"date");
                    routeText.setText(jsonObject.getJSONObject("search_queries").getString(tripType==2?"arr_city":"dep_city") + " -> " + jsonObject.getJSONObject("search_queries").getString(tripType==2?"dep_city":"arr_city"));
                    // Fall back to station names when the city is not set
                    if(routeText.getText().toString().contains("false")) {
                        routeText.setText(jsonObject.getJSONObject("search_queries").getString(tripType==2?"arr_station":"dep_station") + " -> " + jsonObject.getJSONObject("search_queries").getString(tripType==2?"dep_station":"arr_station"));
                    }
                    dateText.setText(searchDate);

                    // This only hides the message; nothing in this class makes it visible again.
                    if(trains.size()>0) {
                        unavailableText.setVisibility(View.GONE);
                    }

                    // Sorting before setAdapter means the first display already follows the
                    // spinner's current choice. That choice is "Harga" unless the user has changed
                    // it.
                    trainAdapter = new TrainAdapter(JadwalKeretaActivity.this.context, trains, R.layout.list_kereta);
                    trainAdapter.sort(sortComparator);
                    trainList.setAdapter(trainAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the detail dialog for the tapped schedule and starts the next screen on confirmation.
     * The train comes from the adapter at the tapped position, so after sorting, the row order is
     * what counts and not the index in scheduleArray.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            final BookingModel train = (BookingModel) parent.getItemAtPosition(position);
            View dialogView = LayoutInflater.from(JadwalKeretaActivity.this).inflate(R.layout.layout_detail_kereta, null);
            TextView nama = (TextView) dialogView.findViewById(R.id.tv_nama_kereta);
            TextView tanggal = (TextView) dialogView.findViewById(R.id.tv_tanggal);
            TextView jam = (TextView) dialogView.findViewById(R.id.tv_jam);
            TextView durasi = (TextView) dialogView.findViewById(R.id.tv_duration);
            TextView hargaDewasa = (TextView) dialogView.findViewById(R.id.tv_harga_dewasa);
            TextView hargaAnak = (TextView) dialogView.findViewById(R.id.tv_harga_anak);
            TextView hargaBayi = (TextView) dialogView.findViewById(R.id.tv_harga_bayi);
            TextView subtotal = (TextView) dialogView.findViewById(R.id.tv_subtotal);
            ImageView imageView = (ImageView) dialogView.findViewById(R.id.iv_logo);

            nama.setText(train.getTrainName() + " " + train.getNameSuffix());
            // Prices carry a 3-character suffix that is cut off before parsing
            int hargaAdult = Integer.parseInt(train.getAdultPrice().substring(0, train.getAdultPrice().length() - 3));
            int hargaChild = Integer.parseInt(train.getChildPrice().substring(0, train.getChildPrice().length() - 3));
            int hargaInfant = Integer.parseInt(train.getInfantPrice().substring(0, train.getInfantPrice().length() - 3));
            // Worked example: with adultCount "2" and an adult price whose digits before the
            // suffix are 350000, subtotalAdult is 700000. All arithmetic is int. A count that is
            // not a plain integer throws NumberFormatException before any dialog is shown.
            int subtotalAdult = (Integer.parseInt(adultCount) * hargaAdult);
            int subtotalChild = (Integer.parseInt(childCount) * hargaChild);
            int subtotalInfant = (Integer.parseInt(infantCount) * hargaInfant);

            // The German locale groups thousands with dots, so 700000 is shown as "Rp 700.000" and
            // the subtotal line adds the three int subtotals before formatting.
            DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.GERMAN);

            tanggal.setText(train.getScheduleDate());
            jam.setText(train.getDepartureTime() + " - " + train.getArrivalTime() + " (" + train.getTimeNote() + ")");
            durasi.setText(train.getDuration() + " " + train.getDurationDetail());
            hargaDewasa.setText(adultCount + "(" + JadwalKeretaActivity.this.getString(R.string.dewasa) + ") x Rp " + formatter.format(hargaAdult) + " = Rp " + formatter.format(subtotalAdult));
            hargaAnak.setText(childCount + "(" + JadwalKeretaActivity.this.getString(R.string.Anak) + ") x Rp " + formatter.format(hargaChild) + " = Rp " + formatter.format(subtotalChild));
            hargaBayi.setText(infantCount + "(" + JadwalKeretaActivity.this.getString(R.string.bayi) + ") x Rp " + formatter.format(hargaInfant) + " = Rp " + formatter.format(subtotalInfant));
            subtotal.setText("Rp "+formatter.format((subtotalAdult+subtotalChild+subtotalInfant)));

            // The adult line stays visible whatever its count. The child and infant lines are
            // shown only for a non-zero count.
            if (Integer.parseInt(infantCount) == 0) {
                hargaBayi.setVisibility(View.GONE);
            }
            else{
                hargaBayi.setVisibility(View.VISIBLE);
            }

            if (Integer.parseInt(childCount) == 0){
                hargaAnak.setVisibility(View.GONE);
            }
            else{
                hargaAnak.setVisibility(View.VISIBLE);
            }

            // Only the return leg is checked against the departure train; the other legs go
            // straight to the confirm dialog below.
            if (tripType == 2) {
                // Worked example: with equal dates, a departure at 08:00 and a return at 07:30
                // make before() false, so the error message is shown. Equal times are rejected as
                // well, because before() is strict. A time that does not fit the HH:mm pattern
                // throws ParseException, which is only printed, so no dialog appears at all.
                try {
                    // The return train must leave after the chosen departure train
                    if(dateFormat.parse(departDate + " " + departTrain.getDepartureTime()).before(dateFormat.parse(returnDate + " " + train.getDepartureTime()))) {
                        // Inside this branch tripType is 2, so the title always resolves to the
                        // return-leg text, and of the three paths in onClick only the last one
                        // runs.
                        dialogHelper.showConfirmDialog(tripType == 2 ? JadwalKeretaActivity.this.getString(R.string.rincian_kereta_kembali) : JadwalKeretaActivity.this.getString(R.string.rincian_kereta_keberangkatan), dialogView, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (tripType==0){
                                    Intent intent = new Intent(JadwalKeretaActivity.this, RincianKeretaActivity.class);
                                    intent.putExtra("berangkat", train);
                                    intent.putExtra("token", token);
                                    intent.putExtra("depart", departStation);
                                    intent.putExtra("arrive", arriveStation);
                                    intent.putExtra("tgl_berangkat", departDate);
                                    intent.putExtra("tgl_kembali", returnDate);
                                    intent.putExtra("dewasa", adultCount);
                                    intent.putExtra("anak", childCount);
                                    intent.putExtra("bayi", infantCount);
                                    intent.putExtra("international", isInternational);
                                    try {
                                        intent.putExtra("info_dep", scheduleArray.getJSONObject(scheduleIndex.get(train)).toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    intent.putExtra("pp", 0);
                                    startActivity(intent);
                                }
                                else if(tripType==1){
                                    Intent intent = new Intent(JadwalKeretaActivity.this, JadwalKeretaActivity.class);
                                    intent.putExtra("depart", departStation);
                                    intent.putExtra("arrive", arriveStation);
                                    intent.putExtra("tgl_berangkat", departDate);
                                    intent.putExtra("tgl_kembali", returnDate);
                                    intent.putExtra("dewasa", adultCount);
                                    intent.putExtra("anak", childCount);
                                    intent.putExtra("bayi", infantCount);
                                    intent.putExtra("token", token);
                                    intent.putExtra("international", isInternational);
                                    try {
                                        intent.putExtra("info_dep", scheduleArray.getJSONObject(scheduleIndex.get(train)).toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    intent.putExtra("pp", 2);
                                    intent.putExtra("berangkat", train);
                                    startActivity(intent);
                                }
                                else {
                                    Intent intent = new Intent(JadwalKeretaActivity.this, RincianKeretaActivity.class);
                                    // departTrain is the train received from the pp 1 screen; the
                                    // tapped train goes out as "pulang".
                                    intent.putExtra("berangkat", departTrain);
                                    intent.putExtra("pulang", train);
                                    intent.putExtra("depart", departStation);
                                    intent.putExtra("arrive", arriveStation);
                                    intent.putExtra("tgl_berangkat", departDate);
                                    intent.putExtra("tgl_kembali", returnDate);
                                    intent.putExtra("dewasa", adultCount);
                                    intent.putExtra("anak", childCount);
                                    intent.putExtra("bayi", infantCount);
                                    intent.putExtra("international", isInternational);
                                    intent.putExtra("token", token);
                                    intent.putExtra("info_dep", departInfo);
                                    try {
                                        // The return schedule's JSON goes out as "info_ret", and
                                        // "info_dep" is the departure JSON this screen received,
                                        // so RincianKeretaActivity gets one JSON string per chosen
                                        // train.
                                        intent.putExtra("info_ret", scheduleArray.getJSONObject(scheduleIndex.get(train)).toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    intent.putExtra("pp", 2);
                                    startActivity(intent);
                                }
                            }
                        }, JadwalKeretaActivity.this.getString(R.string.lanjutkan), JadwalKeretaActivity.this.getString(R.string.batal));
                    }
                    else
                    {
                        // Reached when the return train does not leave strictly after the
                        // departure train's date and time.
                        dialogHelper.showMessage(JadwalKeretaActivity.this.getString(R.string.kesalahan), JadwalKeretaActivity.this.getString(R.string.waktu_kemabli_melebihi_waktu_keberangkatan));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                // For pp 0 and 1 no ordering check is needed, because no departure train has been
                // chosen yet.
                dialogHelper.showConfirmDialog(tripType == 2 ? JadwalKeretaActivity.this.getString(R.string.rincian_kereta_kembali) : JadwalKeretaActivity.this.getString(R.string.rincian_kereta_keberangkatan), dialogView, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (tripType==0){
                            // Goes straight to the details screen with only the tapped train, and
                            // pp stays 0 for that screen.
                            Intent intent = new Intent(JadwalKeretaActivity.this, RincianKeretaActivity.class);
                            intent.putExtra("berangkat", train);
                            intent.putExtra("depart", departStation);
                            intent.putExtra("arrive", arriveStation);
                            intent.putExtra("tgl_berangkat", departDate);
                            intent.putExtra("tgl_kembali", returnDate);
                            intent.putExtra("dewasa", adultCount);
                            intent.putExtra("anak", childCount);
                            intent.putExtra("bayi", infantCount);
                            intent.putExtra("token", token);
                            intent.putExtra("international", isInternational);
                            try {
                                intent.putExtra("info_dep", scheduleArray.getJSONObject(scheduleIndex.get(train)).toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            intent.putExtra("pp", 0);
                            startActivity(intent);
                        }
                        else if(tripType==1){
                            // Relaunches this activity for the return leg. pp 2 makes the new
                            // instance read "returns" and run the time check, and "berangkat"
                            // carries this train so that the check has a departure to compare
                            // against.
                            Intent intent = new Intent(JadwalKeretaActivity.this, JadwalKeretaActivity.class);
                            intent.putExtra("token", token);
                            intent.putExtra("depart", departStation);
                            intent.putExtra("arrive", arriveStation);
                            intent.putExtra("tgl_berangkat", departDate);
                            intent.putExtra("tgl_kembali", returnDate);
                            intent.putExtra("dewasa", adultCount);
                            intent.putExtra("anak", childCount);
                            intent.putExtra("bayi", infantCount);
                            intent.putExtra("international", isInternational);
                            intent.putExtra("pp", 2);
                            try {
                                // The new instance stores this as departInfo and forwards it
                                // unchanged at the final step.
                                intent.putExtra("info_dep", scheduleArray.getJSONObject(scheduleIndex.get(train)).toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            intent.putExtra("berangkat", train);
                            startActivity(intent);
                        }
                        else {
                            // Final step of a round trip: both trains and both schedule JSON
                            // strings go to the details screen, with pp 2.
                            Intent intent = new Intent(JadwalKeretaActivity.this, RincianKeretaActivity.class);
                            intent.putExtra("token", token);
                            intent.putExtra("berangkat", departTrain);
                            intent.putExtra("pulang", train);
                            intent.putExtra("depart", departStation);
                            intent.putExtra("arrive", arriveStation);
                            intent.putExtra("tgl_berangkat", departDate);
                            intent.putExtra("tgl_kembali", returnDate);
                            intent.putExtra("dewasa", adultCount);
                            intent.putExtra("anak", childCount);
                            intent.putExtra("bayi", infantCount);
                            intent.putExtra("international", isInternational);
                            intent.putExtra("info_dep", departInfo);
                            try {
                                intent.putExtra("info_ret", scheduleArray.getJSONObject(scheduleIndex.get(train)).toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            intent.putExtra("pp", 2);
                            startActivity(intent);
                        }
                    }
                }, JadwalKeretaActivity.this.getString(R.string.lanjutkan), JadwalKeretaActivity.this.getString(R.string.batal));
            }
        }
    };

    /**
     * Filled in onCreate with the four sort labels shown in the spinner.
     */
    List<String> sortOptions = new ArrayList<>();

    // Only sorting by price is applied; every other option keeps the order
    Comparator sortComparator = new Comparator() {
        @Override
        public int compare(Object o, Object t1) {
            // The parameters are cast directly, so the comparator only works on lists that hold
            // BookingModel items.
            BookingModel t1Train = (BookingModel) o;
            BookingModel t2Train = (BookingModel) t1;
            if (sortSpinner.getSelectedItem().toString().equalsIgnoreCase("Harga")) {
                // Worked example: adult prices of 350000 and 275000 before the suffix give 350000
                // - 275000 = 75000, a positive result, so the cheaper train sorts first.
                return Integer.parseInt(t1Train.getAdultPrice().substring(0, t1Train.getAdultPrice().length() - 3)) - Integer.parseInt(t2Train.getAdultPrice().substring(0, t2Train.getAdultPrice().length() - 3));
            } else {
                return 0;
            }
        }
    };


    /**
     * Lifecycle hook: clears isActive after the superclass teardown and prints a marker to
     * standard output.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("Hancurkan");
        isActive = false;
    }

    /**
     * Also runs whenever a later screen started from a row tap covers this one, so isActive stays
     * false after the user comes back.
     */
    @Override
    protected void onStop() {
        super.onStop();
        System.out.println("Stop");
        isActive = false;
    }
}
