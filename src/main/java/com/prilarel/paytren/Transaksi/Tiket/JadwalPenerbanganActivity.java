/*
 * Lists the flights found for one leg of a search and lets the user pick one. loadFlights fills
 * the shared flights list from the search response, sorts it with flightComparator by the
 * spinner's choice and binds it to the ListView. After that, pollRunnable asks the server for
 * changes every 10 seconds, and reloadFlights refills the same list when changes are reported.
 * Tapping a flight opens a dialog with the fare breakdown; confirming it opens
 * RincianPenerbanganActivity, or starts another instance of this screen with tripType 2 to choose
 * the second leg. The isActive and pollingStarted flags, set by loading and the lifecycle
 * callbacks, decide whether the polling chain keeps going.
 */
package com.prilarel.paytren.Transaksi.Tiket;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.adapter.FlightSearchAdapter;
import com.prilarel.paytren.model.Flight;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JadwalPenerbanganActivity extends android.support.v7.app.AppCompatActivity{

    ListView flightList;
    /**
     * Last parsed "result" array from a load or reload; it is replaced on every successful
     * response.
     */
    JSONArray flightArray;
    /**
     * Cleared at the start of loadFlights and set once a poll has been posted. While it is false,
     * pollRunnable sends no request and does not post itself again.
     */
    boolean pollingStarted = false;
    /**
     * Cleared in onStop and onDestroy and set again in onResume. When it is false, a pending
     * pollRunnable returns without reposting, which ends the 10 second chain until onResume starts
     * a new one.
     */
    boolean isActive = true;


    TextView routeText,dateText,updateText,unavailableText;
    android.os.Handler handler;
    Spinner sortSpinner;
    DateFormat dateFormat;
    boolean international;
    /**
     * Read from the "pp" extra, default 0. With 0 or 1 the first leg is chosen; 2 marks an
     * instance started for the second leg, which reads the "returns" and "ret_det" parts of the
     * response and checks departure order before showing the dialog.
     */
    int tripType;
    /**
     * diagnostic.unix_timestamp from the latest load or reload, sent with each checkFlightUpdate
     * request.
     */
    String updateTimestamp;
    /**
     * formatted_date from go_det or ret_det, shown both in the action bar and in the detail
     * dialog.
     */
    String displayDate;
    /**
     * flight_infos JSON of the first-leg flight from the "info_dep" extra, passed on again when a
     * second leg is confirmed.
     */
    String token,departureInfo;
    /**
     * Parcelable "berangkat" extra. It is only dereferenced on the tripType 2 path, where the
     * first leg must already have been chosen.
     */
    Flight departureFlight;
    DialogHelper dialogHelper;
    ApiClient2 flightService;
    List<String>sortOptions = new ArrayList<String>();
    /**
     * A single list backs every FlightSearchAdapter built here, so clearing and refilling it in
     * loadFlights or reloadFlights changes what the bound adapter shows once it is sorted or
     * notified.
     */
    ArrayList<Flight>flights = new ArrayList<Flight>();
    FlightSearchAdapter flightAdapter;
    /**
     * Kept as the strings from the intent. They go to the API unchanged and are parsed with
     * Integer.parseInt for fare totals and row visibility, so a null or non-numeric count throws
     * in the click handler.
     */
    String departCode,arriveCode,departureDate,returnDate,adultCount,childCount,infantCount;
    public LinearLayout actionBarLayout;
    /**
     * Builds the detail view for the tapped flight, fills it, and shows it in a dialog whose
     * confirm button decides the next screen from tripType.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final Flight flight = (Flight) parent.getItemAtPosition(position);



                System.out.println(flight.getFlightInfos());
            LayoutInflater inflater = LayoutInflater.from(JadwalPenerbanganActivity.this);
            View v = inflater.inflate(R.layout.rincian_penerbangan,null);
            LinearLayout ll_transit = (LinearLayout)v.findViewById(R.id.ll_transit);
            TextView tv_transit = (TextView) v.findViewById(R.id.tv_transit);
            TextView tv_jumlahtransit = (TextView)v.findViewById(R.id.tv_jumlahTransit);
            TextView tv_namaMaskapai = (TextView)v.findViewById(R.id.tv_nama_maskapai);
            TextView tv_kodePenerbangan = (TextView)v.findViewById(R.id.tv_kodePenerbangan);
            TextView tv_tanggal = (TextView)v.findViewById(R.id.tv_tanggal);
            TextView tv_jam = (TextView)v.findViewById(R.id.tv_jam);
            TextView tv_duration = (TextView)v.findViewById(R.id.tv_duration);
            TextView tv_hargadewasa = (TextView)v.findViewById(R.id.tv_harga_dewasa);
            TextView tv_hargaanak = (TextView)v.findViewById(R.id.tv_harga_anak);
            TextView tv_hargabayi = (TextView)v.findViewById(R.id.tv_harga_bayi);
            TextView tv_subtotal = (TextView)v.findViewById(R.id.tv_subtotal);
            ImageView iv_logo = (ImageView)v.findViewById(R.id.iv_logo);

            try {
                // flight_infos is stored as a JSON string. When its flight_info array has more
                // than one leg, the transit section is made visible and gets one HTML block per
                // leg: the bold flight number, then cities and times. With a single leg,
                // ll_transit keeps the visibility the layout gives it. A parse error is only
                // logged, and the dialog is still shown.
                JSONObject obj = new JSONObject(flight.getFlightInfos());
                JSONArray array = obj.getJSONArray("flight_info");
                if (array.length()>1){
                    ll_transit.setVisibility(View.VISIBLE);
                    String transit = "";
                    for(int i=0;i<array.length();i++){
                        JSONObject transitobj = array.getJSONObject(i);
                        transit  = transit + "<b>"+ transitobj.getString("flight_number")+"</b><br>"+transitobj.getString("departure_city") + "-" + transitobj.getString("arrival_city") + " (" + transitobj.getString("simple_departure_time")+"-"+transitobj.getString("simple_arrival_time")+")"+"<br>";
                    }
                    tv_transit.setText(Html.fromHtml(transit));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // prices carry three trailing characters that are cut off before parsing
            String adultprice = (flight.getPriceAdult()).substring(0,(flight.getPriceAdult()).length()-3);
            String childprice = (flight.getPriceChild()).substring(0,(flight.getPriceChild()).length()-3);
            String infantprice = (flight.getPriceInfant()).substring(0,flight.getPriceInfant().length()-3);

            // A price string such as "850000.00" becomes "850000" after the cut and parses to
            // 850000; a string that still holds non-digits after the cut throws
            // NumberFormatException, which is not caught here.
            int hargadewasa = Integer.parseInt(adultprice);
            int hargaanak = Integer.parseInt(childprice);
            int hargabayi = Integer.parseInt(infantprice);

            // Each total is count times unit price in int arithmetic, e.g. 2 adults at 850000 give
            // 1700000.
            int totaldewasa = Integer.parseInt(adultCount)*hargadewasa;
            int totalanak = Integer.parseInt(childCount)*hargaanak;
            int totalbayi = Integer.parseInt(infantCount)*hargabayi;

            // The German locale groups thousands with dots, so 1700000 is shown as "Rp 1.700.000".
            DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.GERMAN);


            tv_jumlahtransit.setText(flight.getStop());
            tv_namaMaskapai.setText(flight.getAirlinesName());
            tv_kodePenerbangan.setText(flight.getFlightNumber());

            tv_tanggal.setText(displayDate);
            tv_jam.setText(flight.getDepartureTime() + " - " + flight.getArrivalTime());
            tv_duration.setText(flight.getDepartureCity() + " - "+flight.getArrivalCity() + " (" + flight.getDuration() + ")");
            tv_hargadewasa.setText(adultCount +"("+ getString(R.string.dewasa) + ") x Rp " + formatter.format(hargadewasa) + " = Rp " + formatter.format(totaldewasa));
            tv_hargaanak.setText(childCount +"("+getString(R.string.Anak)+ ") x Rp " + formatter.format(hargaanak)+" = Rp "+formatter.format(totalanak));
            tv_hargabayi.setText(infantCount +"("+getString(R.string.bayi)+ ") x Rp " + formatter.format(hargabayi) + " = Rp "+ formatter.format(totalbayi));
            // The subtotal adds all three totals; a passenger type with count 0 adds 0.
            tv_subtotal.setText("Rp "+formatter.format(totalbayi+totalanak+totaldewasa));


            // Rows for zero infants or zero children are hidden. The adult row stays visible
            // whatever its count.
            if (Integer.parseInt(infantCount)==0){
                tv_hargabayi.setVisibility(View.GONE);
            }else{
                tv_hargabayi.setVisibility(View.VISIBLE);
            }
            if (Integer.parseInt(childCount)==0){
                tv_hargaanak.setVisibility(View.GONE);
            }else{
                tv_hargaanak.setVisibility(View.VISIBLE);
            }

            // Loads the airline logo asynchronously and caches it in memory and on disk, so
            // reopening the dialog for the same airline reuses the image.
            ImageLoader.getInstance().displayImage(flight.getImage(),iv_logo,new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                    .build());

            // On the second leg, the dialog is shown only when the chosen first leg departs before
            // this flight. Otherwise an information message is shown instead and nothing is
            // launched.
            if (tripType==2){
                try {
                    // the return flight must depart after the outbound flight
                    if (dateFormat.parse(departureDate + " "+departureFlight.getDepartureTime()).before(dateFormat.parse(returnDate+ " "+flight.getDepartureTime()))){
                        dialogHelper.showViewDialog((tripType==2) ? getString(R.string.rincianPenerbangan_pulang) : getString(R.string.rincian_penerbangan_berangkat),v,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(tripType==0){
                                    Intent intent = new Intent(JadwalPenerbanganActivity.this,RincianPenerbanganActivity.class);
                                    intent.putExtra("berangkat",flight);
                                    intent.putExtra("token",token);
                                    intent.putExtra("depart",departCode);
                                    intent.putExtra("arrive",arriveCode);
                                    intent.putExtra("tgl_berangkat",departureDate);
                                    intent.putExtra("tgl_kembali",returnDate);
                                    intent.putExtra("dewasa",adultCount);
                                    intent.putExtra("anak",childCount);
                                    intent.putExtra("bayi",infantCount);
                                    intent.putExtra("international",international);
                                    intent.putExtra("info_dep",flight.getFlightInfos());
                                    intent.putExtra("pp",0);
                                    startActivity(intent);
                                }else if(tripType==1){
                                    Intent intent = new Intent(JadwalPenerbanganActivity.this,JadwalPenerbanganActivity.class);
                                    intent.putExtra("depart",departCode);
                                    intent.putExtra("arrive",arriveCode);
                                    intent.putExtra("tgl_berangkat",departureDate);
                                    intent.putExtra("tgl_kembali",returnDate);
                                    intent.putExtra("dewasa",adultCount);
                                    intent.putExtra("anak",childCount);
                                    intent.putExtra("bayi",infantCount);
                                    intent.putExtra("token",token);
                                    intent.putExtra("international",international);
                                    intent.putExtra("info_dep",flight.getFlightInfos());
                                    intent.putExtra("pp",2);
                                    intent.putExtra("berangkat",flight);
                                    startActivity(intent);
                                }else{
                                    // Hands both legs to the detail screen: departureFlight and
                                    // departureInfo from this screen's intent, plus the tapped
                                    // flight and its flight_infos as "info_ret".
                                    Intent intent = new Intent(JadwalPenerbanganActivity.this,RincianPenerbanganActivity.class);
                                    intent.putExtra("berangkat",departureFlight);
                                    intent.putExtra("pulang",flight);
                                    intent.putExtra("depart",departCode);
                                    intent.putExtra("arrive",arriveCode);
                                    intent.putExtra("tgl_berangkat",departureDate);
                                    intent.putExtra("tgl_kembali",returnDate);
                                    intent.putExtra("dewasa",adultCount);
                                    intent.putExtra("anak",childCount);
                                    intent.putExtra("bayi",infantCount);
                                    intent.putExtra("international",international);
                                    intent.putExtra("token",token);
                                    intent.putExtra("info_dep",departureInfo);
                                    intent.putExtra("info_ret",flight.getFlightInfos());
                                    intent.putExtra("pp",2);
                                    startActivity(intent);
                                }
                            }
                        },getString(R.string.lanjutkan),getString(R.string.batal));
                    }else{
                        dialogHelper.showMessage(getString(R.string.info),getString(R.string.waktu_pulang_harus_lebih_besar));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }else{
                // For tripType 0 and 1 the dialog opens with no time check. On confirm, 0 opens
                // the detail screen with only the tapped flight and pp 0. 1 starts this activity
                // again with pp 2, the tapped flight as "berangkat" and its flight_infos as
                // "info_dep", so the new instance lists the second leg.
                dialogHelper.showViewDialog((tripType==2) ? getString(R.string.rincian_penerbangan_kembali) : getString(R.string.rincian_penerbangan_berangkat),v,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(tripType==0){
                            Intent intent = new Intent(JadwalPenerbanganActivity.this,RincianPenerbanganActivity.class);
                            intent.putExtra("berangkat",flight);
                            intent.putExtra("depart",departCode);
                            intent.putExtra("arrive",arriveCode);
                            intent.putExtra("tgl_berangkat",departureDate);
                            intent.putExtra("tgl_kembali",returnDate);
                            intent.putExtra("dewasa",adultCount);
                            intent.putExtra("anak",childCount);
                            intent.putExtra("bayi",infantCount);
                            intent.putExtra("token",token);
                            intent.putExtra("international",international);
                            intent.putExtra("info_dep",flight.getFlightInfos());
                            intent.putExtra("pp",0);
                            startActivity(intent);
                        }else if(tripType==1){
                            // startActivity is called without finish(), so this instance stays
                            // underneath and the Up button in the new one returns here.
                            Intent intent = new Intent(JadwalPenerbanganActivity.this,JadwalPenerbanganActivity.class);
                            intent.putExtra("token",token);
                            intent.putExtra("depart",departCode);
                            intent.putExtra("arrive",arriveCode);
                            intent.putExtra("tgl_berangkat",departureDate);
                            intent.putExtra("tgl_kembali",returnDate);
                            intent.putExtra("dewasa",adultCount);
                            intent.putExtra("anak",childCount);
                            intent.putExtra("bayi",infantCount);
                            intent.putExtra("international",international);
                            intent.putExtra("pp",2);
                            intent.putExtra("info_dep",flight.getFlightInfos());
                            intent.putExtra("berangkat",flight);
                            startActivity(intent);
                        }else{
                            Intent intent = new Intent(JadwalPenerbanganActivity.this,RincianPenerbanganActivity.class);
                            intent.putExtra("token",token);
                            intent.putExtra("berangkat",departureFlight);
                            intent.putExtra("pulang",flight);
                            intent.putExtra("depart",departCode);
                            intent.putExtra("arrive",arriveCode);
                            intent.putExtra("tgl_berangkat",departureDate);
                            intent.putExtra("tgl_kembali",returnDate);
                            intent.putExtra("dewasa",adultCount);
                            intent.putExtra("anak",childCount);
                            intent.putExtra("bayi",infantCount);
                            intent.putExtra("international",international);
                            intent.putExtra("info_dep",departureInfo);
                            intent.putExtra("info_ret",flight.getFlightInfos());
                            intent.putExtra("pp",2);
                            startActivity(intent);
                        }
                    }
                },getString(R.string.lanjutkan),getString(R.string.batal));
            }

            // Only logs the airline name; the dialog is already on screen.
            System.out.println(flight.getAirlinesName());
        }
    };
    // checks for schedule updates every 10 seconds while the activity is active
    final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // When pollingStarted is false the runnable also skips the request and does not
            // repost, so the chain stops until loadFlights or onResume posts again.
            if(isActive){
                System.out.println("ruuuunnnn");
                if (pollingStarted){
                    System.out.println("Check Update");
                    flightService.checkFlightUpdate(token, departCode, arriveCode, departureDate, returnDate, adultCount,childCount,infantCount,updateTimestamp, new ApiClient2.ApiCallback() {
                        @Override
                        public void onSuccess(String result) {
                            // The next check is posted before the response is parsed, so a
                            // malformed response is logged and polling still continues.
                            handler.postDelayed(pollRunnable, 10000);
                            JSONObject responseJSON;
                            try {
                                responseJSON = new JSONObject(result);
                                // A positive "update" count triggers a full reload through
                                // reloadFlights; 0 leaves the list unchanged.
                                int updates = responseJSON.getInt("update");
                                if (updates>0) reloadFlights(updates);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
    };
    /**
     * Reads the spinner's selection on every comparison, so sorting follows whatever option is
     * selected when sort is called. A selection matching none of the four names returns 0 for
     * every pair.
     */
    Comparator flightComparator = new Comparator() {
        @Override
        public int compare(Object o, Object t1) {
            Flight flight1 = (Flight) o;
            Flight flight2 = (Flight) t1;
            String selectedSort = sortSpinner.getSelectedItem().toString();
            int sortDirection = 0;
            if (selectedSort.equalsIgnoreCase("Harga")) {
                // Both price_value strings lose their last three characters before parsing; 500000
                // against 750000 gives -250000, so the cheaper flight sorts first.
                sortDirection = Integer.parseInt(flight1.getPriceValue().substring(0,flight1.getPriceValue().length()-3)) - Integer.parseInt(flight2.getPriceValue().substring(0,flight2.getPriceValue().length()-3));
            } else if (selectedSort.equalsIgnoreCase("Maskapai")) {
                // String.compareTo is case-sensitive, so the order follows character codes:
                // uppercase names sort before lowercase ones.
                sortDirection = flight1.getAirlinesName().compareTo(flight2.getAirlinesName());
            } else if (selectedSort.equalsIgnoreCase("Jam")){
                // Arrival times are compared as text, which puts "09:15" before "10:00" when times
                // are zero-padded to HH:mm.
                sortDirection = flight1.getArrivalTime().compareTo(flight2.getArrivalTime());
            }else if (selectedSort.equalsIgnoreCase("Promo")){
                // promo flights first
                sortDirection = ((flight2.isPromo()) ? 1:0) - ((flight1.isPromo()) ? 1:0);
            }
            return sortDirection;
        }
    };

    /**
     * Builds the sort spinner with four options, reads the search parameters from the intent,
     * installs the custom action bar view, and calls loadFlights last so every field and view its
     * callback uses is already set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jadwal_penerbangan);
        flightList = (ListView)findViewById(R.id.lv_penerbangan);
        sortSpinner = (Spinner)findViewById(R.id.sp_sorting);
        sortOptions.add("Harga");
        sortOptions.add("Maskapai");
        sortOptions.add("Jam");
        sortOptions.add("Promo");
        ArrayAdapter spnAdapter = new ArrayAdapter(this, R.layout.list_spinner, sortOptions);
        sortSpinner.setAdapter(spnAdapter);
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection builds a new adapter over the shared flights list and re-sorts
                // it. Android also calls onItemSelected for the initial selection, so this can run
                // before loadFlights returns, when the list is still empty.
                flightAdapter = new FlightSearchAdapter(JadwalPenerbanganActivity.this, flights, R.layout.list_penerbangan);

                // "Tidak Ada" shows the list unsorted; any other option sorts it with
                // flightComparator.
                if(sortSpinner.getSelectedItem().toString().equalsIgnoreCase("Tidak Ada")){
                    flightList.setAdapter(flightAdapter);
                }else{
                    flightAdapter.sort(flightComparator);
                    flightList.setAdapter(flightAdapter);
                }
                flightAdapter.notifyDataSetChanged();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        flightList.setOnItemClickListener(itemClickListener);
        Intent intent = getIntent();
        handler = new android.os.Handler();
        // Used only for the return-after-outbound check. It joins a yyyy-MM-dd date and an HH:mm
        // time with one space.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        dialogHelper = new DialogHelper(this);
        flightService = new ApiClient2(this);
        departCode = intent.getStringExtra("depart");
        // Absent "pp" gives 0, so a launch without it follows the first-leg path.
        tripType = intent.getIntExtra("pp",0);
        arriveCode = intent.getStringExtra("arrive");
        departureDate  = intent.getStringExtra("tgl_berangkat");
        returnDate = intent.getStringExtra("tgl_kembali");
        adultCount = intent.getStringExtra("dewasa");
        childCount = intent.getStringExtra("anak");
        token = intent.getStringExtra("token");
        departureInfo = intent.getStringExtra("info_dep");

        infantCount = intent.getStringExtra("bayi");
        international = intent.getBooleanExtra("international",false);
        departureFlight = (Flight)intent.getParcelableExtra("berangkat");
        actionBarLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.actionbar_penerbangan,null);
        routeText = (TextView)actionBarLayout.findViewById(R.id.tv_penerbangan);
        dateText = (TextView)actionBarLayout.findViewById(R.id.tv_tanggal);
        updateText = (TextView)findViewById(R.id.tv_update);
        unavailableText = (TextView)findViewById(R.id.tv_penerbangantidaktersedia);

        // The inflated action bar view fills the whole bar and holds the route and date texts set
        // in loadFlights.
        android.support.v7.app.ActionBar.LayoutParams layoutParams = new android.support.v7.app.ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setCustomView(actionBarLayout,layoutParams);
        loadFlights();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()){
            // The Up button closes this screen and returns to the one below it.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Runs the initial search. pollingStarted is cleared first so no check fires while the load is
     * pending. On success it clears the list, stores the new timestamp, turns each result entry
     * into a Flight, sets the route and date texts, binds a freshly sorted adapter and starts
     * polling if no chain is running. A JSONException is only logged, and the list may be left
     * empty or partly filled.
     */
    void loadFlights(){
        pollingStarted = false;
        flightService.searchFlights(token,departCode, arriveCode, departureDate, returnDate,adultCount,childCount, infantCount,"3", new ApiClient2.ApiCallback() {
            @Override
            public void onSuccess(String result) {
                JSONObject responseObj;
                try {
                    flights.clear();
                    responseObj = new JSONObject(result);
                    JSONObject diagnosticObj = responseObj.getJSONObject("diagnostic");
                    updateTimestamp = diagnosticObj.getString("unix_timestamp");
                    // The second-leg instance reads the "returns" block and all others read
                    // "departures"; the same choice picks ret_det or go_det below.
                    flightArray = responseObj.getJSONObject((tripType==2)?"returns":"departures").getJSONArray("result");
                    for(int i=0;i<flightArray.length();i++){

                        JSONObject flightObj = flightArray.getJSONObject(i);
                        Flight flight = new Flight(flightObj.getString("flight_id"),flightObj.getString("airlines_name"),flightObj.getString("flight_number"),
                                flightObj.getString("price_value"),flightObj.getString("timestamp"),flightObj.getString("price_adult"),flightObj.getString("price_child")
                                ,flightObj.getString("price_infant"),flightObj.getString("simple_departure_time"),flightObj.getString("simple_arrival_time"),
                                flightObj.getString("stop"),flightObj.getString("long_via"),flightObj.getString("full_via"),flightObj.getString("image"),flightObj.getString("departure_city"),flightObj.getString("arrival_city"),
                                flightObj.getString("departure_city_name"),flightObj.getString("arrival_city_name"),flightObj.getString("duration"),flightObj.getJSONObject("flight_infos").toString(),(flightObj.getInt("is_promo")!=0),(flightObj.getInt("is_promo")!=0));
                        flights.add(flight);
                    }
                    displayDate = responseObj.getJSONObject(((tripType==2) ? "ret_det":"go_det")).getString("formatted_date");

                    routeText.setText(responseObj.getJSONObject(((tripType==2) ? "ret_det":"go_det")).getJSONObject("dep_airport").getString("location_name")+" -> "+responseObj.getJSONObject((tripType==2) ? "ret_det":"go_det").getJSONObject("arr_airport").getString("location_name"));
                    // If either location_name comes back as the text "false", the route shows the
                    // airports' short_name values instead.
                    if (routeText.getText().toString().contains("false")){
                        routeText.setText(responseObj.getJSONObject(((tripType==2) ? "ret_det":"go_det")).getJSONObject("dep_airport").getString("short_name")+
                                " -> "+responseObj.getJSONObject((tripType==2) ? "ret_det":"go_det").getJSONObject("arr_airport").getString("short_name"));
                    }
                    dateText.setText(displayDate);
                    // The "not available" text is hidden only when at least one flight was parsed;
                    // with an empty result it keeps the visibility the layout gives it.
                    if (flights.size()>0){
                        unavailableText.setVisibility(View.GONE);
                    }
                    flightAdapter = new FlightSearchAdapter(JadwalPenerbanganActivity.this, flights, R.layout.list_penerbangan);
                    flightAdapter.sort(flightComparator);
                    flightList.setAdapter(flightAdapter);
                    // If onResume has already set pollingStarted, no second post is made here, so
                    // one chain of polls runs at a time.
                    if (!pollingStarted) {
                        pollingStarted = true;
                        handler.postDelayed(pollRunnable, 10000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Refills the shared list from the updated-flights response in the same way as loadFlights,
     * but keeps the existing adapter, re-sorts and notifies it. The route and date texts are left
     * as they are. The update count is used only in the toast, which is shown only when an adapter
     * has already been bound.
     */
    void reloadFlights(final int update){
        flightService.fetchUpdatedFlights(token,departCode, arriveCode, departureDate, returnDate,adultCount,childCount, infantCount,"3", new ApiClient2.ApiCallback() {
            @Override
            public void onSuccess(String result) {
                JSONObject responseObj;
                try {
                    // The list is cleared before parsing, so a JSONException midway leaves only
                    // the flights parsed so far once the adapter next redraws.
                    flights.clear();
                    responseObj = new JSONObject(result);
                    JSONObject diagnosticObj = responseObj.getJSONObject("diagnostic");
                    updateTimestamp = diagnosticObj.getString("unix_timestamp");
                    flightArray = responseObj.getJSONObject((tripType==2)?"returns":"departures").getJSONArray("result");
                    for(int i=0;i<flightArray.length();i++){
                        JSONObject flightObj = flightArray.getJSONObject(i);
                        Flight flight = new Flight(flightObj.getString("flight_id"),flightObj.getString("airlines_name"),flightObj.getString("flight_number"),
                                flightObj.getString("price_value"),flightObj.getString("timestamp"),flightObj.getString("price_adult"),flightObj.getString("price_child")
                                ,flightObj.getString("price_infant"),flightObj.getString("simple_departure_time"),flightObj.getString("simple_arrival_time"),
                                flightObj.getString("stop"),flightObj.getString("long_via"),flightObj.getString("full_via"),flightObj.getString("image"),flightObj.getString("departure_city"),flightObj.getString("arrival_city"),
                                flightObj.getString("departure_city_name"),flightObj.getString("arrival_city_name"),flightObj.getString("duration"),flightObj.getJSONObject("flight_infos").toString(),(flightObj.getInt("is_promo")!=0),(flightObj.getInt("is_promo")!=0));
                        flights.add(flight);
                    }
                    if (flightAdapter!=null){
                        flightAdapter.sort(flightComparator);
                        flightAdapter.notifyDataSetChanged();
                        Toast.makeText(JadwalPenerbanganActivity.this,update + getString(R.string.date_penerbangan_telah_diperbaharui),Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("Hancurkan");
        // A poll still pending after destruction finds isActive false and stops without reposting.
        isActive = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        System.out.println("Stop");
        // A poll already posted still runs once after the screen stops, but does nothing and does
        // not repost.
        isActive = false;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posts a check while pollingStarted is false or the screen was stopped. isActive is set
        // back to true only in this same branch.
        if (!pollingStarted || !isActive) {
            pollingStarted = true;
            // Removing any pending post first keeps a single chain, so polls are not doubled when
            // the screen resumes while a check is still queued.
            handler.removeCallbacks(pollRunnable);
            handler.postDelayed(pollRunnable, 10000);
            isActive = true;
        }
    }
}
