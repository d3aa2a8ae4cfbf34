/*
 * Collects the inputs for a flight ticket search (trip type, origin and destination airports,
 * dates, passenger counts and seat class), checks them, and opens FlightSchedule with the values
 * as intent extras. Tapping either airport field shows a full-screen dialog that lists airports.
 * The list comes from a cached preference string or, when that is empty, from a network request;
 * parseAirports fills the shared airports and filteredAirports lists, and a text watcher narrows
 * filteredAirports as the user types. The dialog's views must be looked up before an airport load
 * runs, because parsing writes straight into airportList and noResultLayout.
 */
package com.prilarel.paytren.Transaksi.Flight;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;

import com.prilarel.paytren.LoginActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.UI.TopupDialogHeader;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.Utility.StringDecoder;
import com.prilarel.paytren.Utility.TextDecoder;
import com.prilarel.paytren.adapter.AirportHeaderAdapter;
import com.prilarel.paytren.model.ColumnStrings;
import com.prilarel.paytren.model.ProductQuantity;
import com.prilarel.paytren.model.TextRestorer;
import com.prilarel.paytren.model.TextUnscrambler;
import com.prilarel.paytren.model.TicketUtility;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment state is shared across the anonymous listeners below. The domestic/international flag
 * decides which airport source is loaded and which checks searchFlights applies.
 */
public class FlightFragment extends Fragment {
    public static String logTag = "Flight Fragment";
    Spinner flightSpinner, adultSpinner, childSpinner, infantSpinner, classSpinner;
    EditText originField, destinationField, departureDateField, returnDateField;
    Context context;
    ApiClient httpClient;
    List<String> adultItems = new ArrayList<>();
    List<String> childItems = new ArrayList<>();
    List<String> seatClassItems = new ArrayList<>();
    List<String> classItems = new ArrayList<>();
    PrefsManager prefs;
    Dialog airportDialog;
    EditText airportSearch;
    ListView airportList;
    /**
     * Full airport list from the last parse; the search text filters it into filteredAirports, the
     * list the adapter shows.
     */
    ArrayList<ProductQuantity> airports = new ArrayList<>();
    AirportHeaderAdapter airportAdapter;
    LinearLayout noResultLayout;
    ArrayList<ProductQuantity> filteredAirports = new ArrayList<>();
    /**
     * Set only by picking an item in the airport dialog and cleared when the flight type changes;
     * searchFlights reads their code and price for the extras.
     */
    ProductQuantity originAirport = null, destinationAirport = null;
    Button searchButton;
    ApiClient apiClient;
    /**
     * Starts false, can be set from the "international" argument in onCreate, and is overwritten
     * whenever the flight-type spinner reports a selection.
     */
    boolean isInternational = false;
    DateFormat isoDateFormat, dateFormat;
    /**
     * One in-flight airport request shared by both loaders; while it is non-null, further load
     * calls start nothing. It is reset to null only in the response callbacks.
     */
    ApiClient.ApiTask activeRequest;
    DialogHelper datePicker;
    Switch roundTripSwitch;
    LinearLayout returnDateLayout, classLayout;
    Configuration configuration;
    RadioGroup roundTripGroup, classGroup;
    RadioButton oneWayRadio, returnRadio;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_flight, container, false);
        context = getActivity();
        datePicker = new DialogHelper(context);
        prefs = new PrefsManager(context);
        httpClient = new ApiClient(context);
        airportDialog = new Dialog(context);
        apiClient = new ApiClient(context);
        airportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        airportDialog.setContentView(R.layout.dialog_bandara);
        airportDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Produces the yyyy-MM-dd strings sent as date extras once the displayed long-form dates
        // have been parsed back.
        isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateFormat = new SimpleDateFormat(ApiClient.decode(""));

        originField = (EditText) v.findViewById(R.id.et_kota_asal);
        destinationField = (EditText) v.findViewById(R.id.et_kota_tujuan);
        departureDateField = (EditText) v.findViewById(R.id.et_tanggal_berangkat);
        returnDateField = (EditText) v.findViewById(R.id.et_tanggal_kembali);
        adultSpinner = (Spinner) v.findViewById(R.id.sp_dewasa);
        childSpinner = (Spinner) v.findViewById(R.id.sp_anak);
        infantSpinner = (Spinner) v.findViewById(R.id.sp_bayi);
        classSpinner = (Spinner) v.findViewById(R.id.sp_class);
        flightSpinner = (Spinner) v.findViewById(R.id.sp_flight);
        roundTripSwitch = (Switch) v.findViewById(R.id.switch_pp);
        roundTripGroup = (RadioGroup)v.findViewById(R.id.rg_pp);
        classGroup = (RadioGroup)v.findViewById(R.id.rg_class);
        oneWayRadio = (RadioButton)v.findViewById(R.id.rb_oneway);
        returnRadio = (RadioButton)v.findViewById(R.id.rb_return);
        returnDateLayout = (LinearLayout)v.findViewById(R.id.ll_tgl_kembali);
        // The return-date row starts hidden and is shown only through the radio group or the
        // round-trip switch.
        returnDateLayout.setVisibility(View.GONE);
        classLayout = (LinearLayout)v.findViewById(R.id.ll_class);
        // Uses the flag read in onCreate, which runs before onCreateView, so an international
        // argument shows the class row at once.
        if (isInternational)
            classLayout.setVisibility(View.VISIBLE);
        // Two controls, this group and the switch below, both toggle the return-date row;
        // searchFlights only looks at the switch.
        roundTripGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_oneway)
                    returnDateLayout.setVisibility(View.GONE);
                else
                    returnDateLayout.setVisibility(View.VISIBLE);
            }
        });
        roundTripSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    returnDateLayout.setVisibility(View.VISIBLE);
                } else {
                    returnDateLayout.setVisibility(View.GONE);
                }
            }
        });
        searchButton = (Button) v.findViewById(R.id.btn_cari_tiket);
        originField.setOnClickListener(airportClickListener);
        destinationField.setOnClickListener(airportClickListener);
        departureDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker.showCalendarDialog(departureDateField, 1);
            }
        });
        returnDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker.showCalendarDialog(returnDateField, 1);
            }
        });

        // Switching between domestic and international wipes both airport fields and selections,
        // since airports picked from one list do not belong to the other.
        flightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                originField.setText("");
                destinationField.setText("");
                originAirport = null;
                destinationAirport = null;
                // The choice rests on matching the selected item's text against the domestik
                // string resource; any other text counts as international.
                if (flightSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.domestik))) {
                    isInternational = false;
                    classLayout.setVisibility(View.GONE);
                    classSpinner.setVisibility(View.GONE);
                    classGroup.setVisibility(View.GONE);
                } else {
                    isInternational = true;
                    classLayout.setVisibility(View.VISIBLE);
                    classSpinner.setVisibility(View.GONE);
                    classGroup.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The adapter is bound to filteredAirports, but the dialog's ListView only receives an
        // adapter after parsing or filtering.
        airportAdapter = new AirportHeaderAdapter(context, filteredAirports, R.layout.list_bandara);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchFlights();
            }
        });


        adultItems.clear();
        childItems.clear();
        adultItems.add("");
        adultItems.add("");
        adultItems.add("");
        adultItems.add(TicketUtility.decode(""));
        adultItems.add(ApiClient.decode(""));
        adultItems.add(TicketUtility.decode(""));
        childItems.add("");
        childItems.add("");
        childItems.add("");
        childItems.add("");
        childItems.add(ApiClient.decode(""));
        childItems.add(TicketUtility.decode(""));
        childItems.add(ApiClient.decode(""));
        // Both the child and infant spinners share one adapter, so they offer the same choices;
        // the adult spinner has its own list.
        ArrayAdapter<String> adultSpinAdapter = new ArrayAdapter<String>(context, R.layout.list_spinner, adultItems);
        adultSpinner.setAdapter(adultSpinAdapter);
        ArrayAdapter<String> childAdapter = new ArrayAdapter<String>(context, R.layout.list_spinner, childItems);
        childSpinner.setAdapter(childAdapter);
        infantSpinner.setAdapter(childAdapter);
        // classItems was filled in onCreate, so it already holds the four class labels when this
        // adapter is built.
        classSpinner.setAdapter(new ArrayAdapter(context, R.layout.list_spinner, classItems));

        // Departure defaults to today and return to tomorrow, both in LONG style for the current
        // configuration locale; searchFlights parses these strings back with that same style to
        // build the ISO extras.
        Calendar calendar = Calendar.getInstance();
        configuration = new Configuration(getResources().getConfiguration());
        departureDateField.setText(DateFormat.getDateInstance(DateFormat.LONG, configuration.locale).format(calendar.getTime()));
        calendar.add(Calendar.DATE, 1);
        returnDateField.setText(DateFormat.getDateInstance(DateFormat.LONG, configuration.locale).format(calendar.getTime()));
        // Airlines are fetched only while no airline data is stored under this preference key.
        if(prefs.getString2("PREF_TIKET_AIRLINES").isEmpty()){
            loadAirlines();
        }
        return v;
    }

    /**
     * Shared by the origin and destination fields; the clicked view v later tells which of the two
     * receives the airport.
     */
    View.OnClickListener airportClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Without a login flag the dialog never opens; the Snackbar action starts
            // LoginActivity for a result with request code 300.
            if (!prefs.getBoolean2("PREF_LOGIN")) {
                Snackbar.make(v, R.string.silahkan_login, Snackbar.LENGTH_LONG)
                        .setAction(R.string.masuk, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((Activity) context).startActivityForResult(new Intent(context, LoginActivity.class), 300);
                            }
                        }).show();
                return;
            }
            airportDialog.show();
            airportSearch = (EditText) airportDialog.findViewById(R.id.et_cariBandara);
            airportSearch.setText("");
            // This runs on every open of the dialog, so the same watcher is added again to the
            // same search field each time.
            airportSearch.addTextChangedListener(airportFilterWatcher);
            airportList = (ListView) airportDialog.findViewById(R.id.lv_bandara);
            airportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View cview, int position, long id) {
                    ProductQuantity item = (ProductQuantity) parent.getItemAtPosition(position);
                    // Only items whose count is 0 can be picked; a tap on any other item leaves
                    // the field and the dialog as they are.
                    if (item.getCount() != 0) {
                        return;
                    }
                    ((EditText) v).setText(item.getProductName() + TextUnscrambler.decode("") + item.getProductCode() + TextRestorer.decode(""));
                    // The target is chosen by comparing view ids; any view other than the origin
                    // field is treated as the destination.
                    if (v.getId() == originField.getId()) {
                        originAirport = item;
                    } else {
                        destinationAirport = item;
                    }
                    airportDialog.dismiss();
                }
            });
            // Must be assigned before loading, because parseAirports changes this view's
            // visibility.
            noResultLayout = (LinearLayout) airportDialog.findViewById(R.id.ll_muatulang);
            if (isInternational) {
                loadInternationalAirports();
            } else {
                loadDomesticAirports();
            }
        }
    };
    /**
     * Filtering happens only after each edit; the other two callbacks are left empty.
     */
    TextWatcher airportFilterWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String query = s.toString();
            int textLength = query.length();
            filteredAirports.clear();
            for (ProductQuantity product : airports) {
                // An airport is considered only when its name is at least as long as the query.
                // For example, the query "jakar" (5 characters) can match "Jakarta" (7) but never
                // a 4-character name.
                if (textLength <= product.getProductName().length()) {
                    // The lowercased query is matched against the lowercased name joined with
                    // decoded separators and the code, or against the price field, so a query can
                    // hit the name, the code or the price.
                    if ((product.getProductName().toLowerCase() + StringDecoder.decode("") + product.getProductCode().toLowerCase() + TextDecoder.decode("")).contains(s.toString().toLowerCase()) ||
                            product.getPrice().toLowerCase().contains(s.toString().toLowerCase())) {
                        filteredAirports.add(product);
                    }
                }
            }
            // A new adapter is built on each change rather than the existing one being notified.
            airportAdapter = new AirportHeaderAdapter(context, filteredAirports, R.layout.list_bandara);
            airportList.setAdapter(airportAdapter);
        }
    };

    /**
     * Fills the class labels here because onCreate runs before onCreateView, which binds
     * classSpinner to classItems.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isInternational = getArguments().getBoolean("international");
        }
        // Clearing first keeps the list at four entries if the fragment is created again with the
        // same instance.
        classItems.clear();
        classItems.add(getString(R.string.economy_class));
        classItems.add(getString(R.string.bisnis_class));
        classItems.add(getString(R.string.first_class));
        classItems.add(getString(R.string.promo_class));
    }

    /**
     * Network results arrive asynchronously; a cached string is parsed right away on the calling
     * thread.
     */
    void loadInternationalAirports() {
        Log.d(logTag, ApiClient.decode(""));
        // An empty cached value means no cached list, so a request carrying the user id and token
        // is built.
        if (prefs.getString2("PREF_TIKET_AIRPORTINT").contentEquals("")) {
            JSONObject request = new JSONObject();
            try {
                request.put(TicketUtility.decode(""), prefs.getString2("PREF_USERID"));
                request.put(ApiClient.decode(""), prefs.getString2("PREF_TOKEN"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If a domestic or international request is still running, this call does nothing and
            // the dialog waits for that response.
            if (activeRequest == null) {
                activeRequest = httpClient.createRequest("https://api.example/rtsairline/int/airport", request.toString(), "", "", new ApiClient.ApiCompletionListener() {
                    @Override
                    public void onStart() {
                        // The loading view is looked up in the dialog each time because the
                        // request callbacks hold no reference to it.
                        View loadingView = airportDialog.findViewById(R.id.loading);
                        loadingView.setVisibility(View.VISIBLE);
                    }
                }, null, new ApiClient.ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        View loadingView = airportDialog.findViewById(R.id.loading);
                        loadingView.setVisibility(View.GONE);
                        // The raw response is written to preferences before parsing; parseAirports
                        // then replaces the lists and the adapter.
                        prefs.setString("", response);
                        parseAirports(response);
                        // Clearing the field lets the next dialog open start a new request.
                        activeRequest = null;
                    }
                });
                System.out.println(TicketUtility.decode(""));
                activeRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            // Cached text goes through the same parser as a network response, so status handling
            // and cache clearing apply to it as well.
            parseAirports(prefs.getString2("PREF_TIKET_AIRPORTINT"));
            Log.d(logTag, ApiClient.decode(""));
        }

    }

    /**
     * Mirrors loadInternationalAirports except for the preference key checked and the endpoint
     * used.
     */
    void loadDomesticAirports() {
        Log.d(logTag, TicketUtility.decode(""));
        if (prefs.getString2("PREF_TIKET_AIPORT2").contentEquals("")) {
            JSONObject request = new JSONObject();
            try {
                request.put(ApiClient.decode(""), prefs.getString2("PREF_USERID"));
                request.put(TicketUtility.decode(""), prefs.getString2("PREF_TOKEN"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (activeRequest == null) {
                activeRequest = httpClient.createRequest("https://api.example/rtsairline/airport", request.toString(), "", "", new ApiClient.ApiCompletionListener() {
                    @Override
                    public void onStart() {
                        View loadingView = airportDialog.findViewById(R.id.loading);
                        loadingView.setVisibility(View.VISIBLE);
                    }
                }, null, new ApiClient.ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        View loadingView = airportDialog.findViewById(R.id.loading);
                        loadingView.setVisibility(View.GONE);
                        prefs.setString("", response);
                        parseAirports(response);
                        activeRequest = null;
                    }
                });
                System.out.println(ApiClient.decode(""));
                activeRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            parseAirports(prefs.getString2("PREF_TIKET_AIPORT2"));
            Log.d(logTag, TicketUtility.decode(""));
        }
    }
    /**
     * Fire-and-forget request started from onCreateView; nothing on screen waits for it.
     */
    void loadAirlines() {
        JSONObject request = new JSONObject();
        try {
            request.put(ApiClient.decode(""), prefs.getString2("PREF_USERID"));
            request.put(TicketUtility.decode(""), prefs.getString2("PREF_TOKEN"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Uses the separate ApiClient2 helper with a success callback only; the null arguments
        // pass no other listeners.
        ApiClient2.postPlain(context, "https://api.example/rtsairline/airline", request.toString(), null,new ApiClient2.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    String status = responseObject.getString(TopupDialogHeader.decode(""));
                    // The response is stored only when its status field equals the expected
                    // decoded value; other statuses and malformed JSON are dropped, the latter
                    // after a printed stack trace.
                    if (status.equalsIgnoreCase(ColumnStrings.decode(""))) {
                        prefs.setString("", response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, null, null);
    }

    /**
     * Rebuilds both airport lists from a JSON response. An integer status picks the path: 0 fills
     * the list, 38 clears the cached airport preferences and hands off to the session-expired
     * handler.
     */
    void parseAirports(String response) {
        try {
            // Clearing first means any failure below leaves both lists empty rather than holding
            // stale entries.
            airports.clear();
            filteredAirports.clear();
            JSONObject responseObject = new JSONObject(response);
            JSONObject localAirports = new JSONObject();
            if (responseObject.getInt(TicketUtility.decode("")) == 0) {
                JSONArray airportItems = responseObject.getJSONArray(ApiClient.decode(""));
                for (int i = 0; i < airportItems.length(); i++) {
                    JSONObject airport = airportItems.getJSONObject(i);
                    // Each array element becomes a ProductQuantity from three string fields, an
                    // empty fourth argument and an integer field. Their getters drive picking
                    // (getCount), the domestic check (getQuantity), search codes and price extras.
                    airports.add(new ProductQuantity(airport.getString(TicketUtility.decode("")),
                            airport.getString(ApiClient.decode("")),
                            airport.getString(TicketUtility.decode("")),"",airport.getInt(ApiClient.decode(""))));
                    // Alongside the list, each airport's JSON object is collected in an object
                    // keyed by one of its string fields, and the collection is saved to
                    // preferences after the loop.
                    localAirports.put(airport.getString(TicketUtility.decode("")), airport);
                }
                // The no-result panel's visibility is updated only on the status-0 path.
                if (airports.size() == 0) {
                    noResultLayout.setVisibility(View.VISIBLE);
                } else {
                    noResultLayout.setVisibility(View.GONE);
                }
                filteredAirports.addAll(airports);
                airportAdapter = new AirportHeaderAdapter(context, filteredAirports, R.layout.list_bandara);
                airportList.setAdapter(airportAdapter);
                prefs.setString("", localAirports.toString());
            } else if (responseObject.getInt(ApiClient.decode("")) == 38) {
                prefs.removePref("PREF_TIKET_AIRPORTINT");
                prefs.removePref("PREF_TIKET_AIPORT3");
                prefs.removePref("PREF_TIKET_AIPORT2");
                datePicker.handleSessionExpired();
            }
            // Runs after every outcome; an empty list clears all three cached airport preferences,
            // so a bad or empty response is not reused as cache.
            if (airports.size() == 0) {
                prefs.removePref("PREF_TIKET_AIRPORTINT");
                prefs.removePref("PREF_TIKET_AIPORT2");
                prefs.removePref("PREF_TIKET_AIPORT3");
            }
        } catch (JSONException e) {
            prefs.removePref("PREF_TIKET_AIRPORTINT");
            prefs.removePref("PREF_TIKET_AIPORT2");
            prefs.removePref("PREF_TIKET_AIPORT3");
            e.printStackTrace();
        }
    }

    /**
     * Gathers every validation message but shows only the first. The FlightSchedule screen starts
     * only when nothing failed and the user is logged in.
     */
    public void searchFlights() {
        Calendar to3Days = Calendar.getInstance();
        Calendar selected = Calendar.getInstance();
        boolean hasError = false;
        List<String> errorList = new ArrayList<>();
        String origin = originField.getText().toString();
        String destination = destinationField.getText().toString();
        String departureDate = departureDateField.getText().toString();
        String returnDate = returnDateField.getText().toString();
        String adultCount = adultSpinner.getSelectedItem().toString();
        String childCount = childSpinner.getSelectedItem().toString();
        String infantCount = infantSpinner.getSelectedItem().toString();
        // Emptiness of the visible text is checked; the airport objects themselves are tested only
        // in the same-airport check further down.
        if (TextUtils.isEmpty(origin)) {
            errorList.add(getResources().getString(R.string.err_empty_depart));
            hasError = true;
        }
        if (TextUtils.isEmpty(destination)) {
            errorList.add(getResources().getString(R.string.err_empty_arrive));
            hasError = true;
        }
        if (!TextUtils.isEmpty(departureDate)) {
            // departure may not lie before yesterday nor more than 361 days ahead
            try {
                // Parses with the default date instance, not the LONG locale format used to show
                // the text; on a ParseException the trace is printed and both range checks are
                // skipped, with no error added.
                selected.setTime(DateFormat.getDateInstance().parse(departureDate));
                long currentDate = to3Days.getTimeInMillis();
                long selectedDate = selected.getTimeInMillis();
                to3Days.add(Calendar.DATE, -1);
                if (selected.before(to3Days)) {
                    errorList.add(context.getString(R.string.maaf_tanggal_sudah_lewat));
                    hasError = true;
                }
                // Milliseconds converted to days only for the debug print; for example,
                // 172,800,000 ms / 24 / 60 / 60 / 1000 = 2.
                long diff = selectedDate - currentDate;
                System.out.println(TicketUtility.decode("") + diff / 24L / 60L / 60L / 1000L);
                // to3Days was moved back one day above, so adding 362 puts the limit 361 days from
                // now.
                to3Days.add(Calendar.DATE, 362);
                if (to3Days.before(selected)) {
                    errorList.add(context.getString(R.string.tanggal_keberangkatan_tidak_lebih_dari_360hari));
                    hasError = true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            errorList.add(getResources().getString(R.string.err_empty_depart_date));
            hasError = true;
        }
        // The return date matters only when the round-trip switch is on, whatever the radio group
        // shows.
        if (TextUtils.isEmpty(returnDate) && roundTripSwitch.isChecked()) {
            errorList.add(getResources().getString(R.string.err_empty_return_date));
            hasError = true;
        }
        if (!TextUtils.isEmpty(returnDate) && roundTripSwitch.isChecked()) {
            try {
                Date departure = DateFormat.getDateInstance().parse(departureDate);
                Date arrival = DateFormat.getDateInstance().parse(returnDate);
                System.out.println(ApiClient.decode("") + departure.compareTo(arrival));
                // compareTo is positive when departure is after return, so a return on the same
                // day as departure passes.
                if (departure.compareTo(arrival) > 0) {
                    errorList.add(context.getString(R.string.tangal_pulang_minimal_harus_sama_atau_lebih_besar));
                    hasError = true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Spinner values are parsed as integers; for example, 2 infants with 1 adult adds an
        // error, while 1 with 1 does not.
        if (Integer.parseInt(infantCount) > Integer.parseInt(adultCount)) {
            errorList.add(getResources().getString(R.string.err_adult_infant));
            hasError = true;
        }
        // Skipped unless both airports were picked. Equal codes (compared ignoring case) are
        // refused; otherwise domestic trips also fail when either airport's quantity is 1.
        if(originAirport!=null && destinationAirport!=null){
            if (originAirport.getProductCode().equalsIgnoreCase(destinationAirport.getProductCode())) {
                errorList.add(context.getString(R.string.kota_keberangkatan_dan_tujuan_harus_berbeda));
                hasError = true;
            }else{
                if(!isInternational){
                    if(originAirport.getQuantity()==1||destinationAirport.getQuantity()==1){
                        errorList.add(TicketUtility.decode(""));
                        hasError = true;
                    }
                }
            }
        }
        // Only errorList.get(0) is shown, so the user fixes one problem per attempt.
        if (hasError) {
            new DialogHelper(context).showTextDialog(ApiClient.decode(""), errorList.get(0));
        } else {
            // The login check comes after validation, so a logged-out user with valid input sees
            // the login Snackbar instead of the schedule screen.
            if (!prefs.getBoolean2("PREF_LOGIN")) {
                Snackbar.make(searchButton, R.string.silahkan_login, Snackbar.LENGTH_LONG)
                        .setAction(R.string.masuk, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((Activity) context).startActivityForResult(new Intent(context, LoginActivity.class), 300);
                            }
                        }).show();
                return;
            }
            Intent nextActivity = new Intent(context, FlightSchedule.class);
            nextActivity.putExtra(TicketUtility.decode(""), prefs.getString2("PREF_TIKET_TOKEN"));
            nextActivity.putExtra(ApiClient.decode(""), originAirport.getProductCode());
            nextActivity.putExtra(TicketUtility.decode(""), destinationAirport.getProductCode());
            nextActivity.putExtra(ApiClient.decode(""), originAirport.getPrice());
            nextActivity.putExtra(TicketUtility.decode(""), destinationAirport.getPrice());
            try {
                // Both dates are turned from the LONG locale text into yyyy-MM-dd. The return date
                // is sent even for one-way trips, where it still holds its default or last picked
                // value.
                nextActivity.putExtra(ApiClient.decode(""), isoDateFormat.format(DateFormat.getDateInstance(DateFormat.LONG, configuration.locale).parse(departureDate)));
                nextActivity.putExtra(TicketUtility.decode(""), isoDateFormat.format(DateFormat.getDateInstance(DateFormat.LONG, configuration.locale).parse(returnDate)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            nextActivity.putExtra(ApiClient.decode(""), adultCount);
            nextActivity.putExtra(TicketUtility.decode(""), childCount);
            nextActivity.putExtra(ApiClient.decode(""), infantCount);
            nextActivity.putExtra("international", isInternational);
            // The seat-class spinner value goes under one of two keys chosen by the international
            // flag, even though the spinner stays hidden in both modes.
            if (isInternational) {
                nextActivity.putExtra(TicketUtility.decode(""), classSpinner.getSelectedItem().toString());
            } else
                nextActivity.putExtra(ApiClient.decode(""), classSpinner.getSelectedItem().toString());
            // The trip type is sent as 1 for round trip and 0 for one way, again following only
            // the switch.
            if (roundTripSwitch.isChecked()) {
                nextActivity.putExtra(TicketUtility.decode(""), 1);
            } else {
                nextActivity.putExtra(ApiClient.decode(""), 0);
            }
            // A second class extra comes from the radio group and depends on whether the economy
            // button is checked.
            if(classGroup.getCheckedRadioButtonId()==R.id.rb_economy)
                nextActivity.putExtra(TicketUtility.decode(""),ApiClient.decode(""));
            else
                nextActivity.putExtra(TicketUtility.decode(""),ApiClient.decode(""));
            startActivity(nextActivity);
        }
    }

}
