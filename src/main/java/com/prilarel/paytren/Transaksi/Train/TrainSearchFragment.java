/*
 * Lets a signed-in user pick origin and destination stations, travel dates and passenger counts,
 * then checks the input and opens the train schedule screen. onCreateView wires the form. Tapping
 * either station field opens a full-screen list dialog and calls requestAirports, whose success
 * callback saves the server response in preferences and calls loadAirports to parse it into
 * airports and display it. searchTextWatcher narrows that list as the user types, and a tap on a
 * row stores the station in originAirport or destinationAirport. searchTrains collects errors in a
 * fixed order and either shows the first one or sends codes, labels, dates and counts to
 * TrainScheduleActivity.
 */
package com.prilarel.paytren.Transaksi.Train;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import com.prilarel.paytren.LoginActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Transaksi.Flight.FlightBookingDetails;
import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.Utility.AltXorStringDecoder;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.GifDecoder;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.adapter.AirportPinnedAdapter;
import com.prilarel.paytren.model.BookingInfo;
import com.prilarel.paytren.model.Delimiter;
import com.prilarel.paytren.model.ItemRecord;
import com.prilarel.paytren.model.ProductQuantity;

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

public class TrainSearchFragment extends Fragment {
    Context context;
    PrefsManager sessionManager;
    DialogHelper dialogHelper;
    /**
     * One dialog instance is shared by both station fields; each click decides which field a
     * selection fills.
     */
    Dialog searchDialog;
    /**
     * Copy of the resource configuration whose locale is used for every date parse in
     * searchTrains, so the date fields must hold text in that locale's long date style.
     */
    Configuration configuration;

    EditText originField;
    EditText destinationField;
    EditText departDateField;
    EditText returnDateField;
    Spinner adultSpinner;
    Spinner infantSpinner;
    Button searchButton;
    EditText airportSearchField;
    Switch roundTripSwitch;

    LinearLayout returnDateLayout;
    LinearLayout reloadLayout;
    DateFormat displayDateFormat;
    DateFormat isoDateFormat;

    List<String> adultOptions = new ArrayList<>();
    List<String> infantOptions = new ArrayList<>();

    /**
     * airports holds every station parsed from the stored response; filteredAirports is the subset
     * backing the list adapter and is refilled from airports on each query.
     */
    ArrayList<ProductQuantity> airports = new ArrayList<>();
    ArrayList<ProductQuantity> filteredAirports = new ArrayList<>();
    /**
     * Stay null until the user taps a selectable row in the station dialog; nothing else assigns
     * them.
     */
    ProductQuantity originAirport = null;
    ProductQuantity destinationAirport = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_railink, container, false);
        context = getActivity();
        dialogHelper = new DialogHelper(context);
        sessionManager = new PrefsManager(context);
        searchDialog = new Dialog(context);
        configuration = new Configuration(getResources().getConfiguration());

        // The no-title feature has to be requested before setContentView, or Android throws when
        // the window is built.
        searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        searchDialog.setContentView(R.layout.dialog_bandara);
        searchDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        displayDateFormat = new SimpleDateFormat("");
        isoDateFormat = new SimpleDateFormat(BookingInfo.decode(""));

        originField = (EditText) v.findViewById(R.id.et_kota_asal);
        destinationField = (EditText) v.findViewById(R.id.et_kota_tujuan);
        departDateField = (EditText) v.findViewById(R.id.et_tanggal_berangkat);
        returnDateField = (EditText) v.findViewById(R.id.et_tanggal_kembali);
        adultSpinner = (Spinner) v.findViewById(R.id.sp_dewasa);
        infantSpinner = (Spinner) v.findViewById(R.id.sp_bayi);
        roundTripSwitch = (Switch) v.findViewById(R.id.switch_pp);
        returnDateLayout = (LinearLayout) v.findViewById(R.id.ll_tgl_kembali);

        // Hidden at start to match the unchecked switch; the listener below shows or hides it as
        // the switch changes.
        returnDateLayout.setVisibility(View.GONE);
        roundTripSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) returnDateLayout.setVisibility(View.VISIBLE);
                else returnDateLayout.setVisibility(View.GONE);
            }
        });

        searchButton = (Button) v.findViewById(R.id.btn_cari_tiket);


        // Both fields share one listener, which uses the clicked view to decide whether the pick
        // becomes the origin or the destination.
        originField.setOnClickListener(airportClickListener);
        destinationField.setOnClickListener(airportClickListener);

        departDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogHelper.showCalendarDialog(departDateField, 1);
            }
        });
        returnDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogHelper.showCalendarDialog(returnDateField, 1);
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search runs only when this session flag is true; otherwise the tap does
                // nothing, unlike the station fields, which offer a login prompt.
                if (sessionManager.getBoolean2(""))
                    searchTrains();
            }
        });

        // The option lists are fields that survive view recreation, so they are cleared first or
        // each new onCreateView would append duplicate entries.
        adultOptions.clear();
        infantOptions.clear();

        adultOptions.add("");
        adultOptions.add("");
        adultOptions.add("");
        adultOptions.add(GifDecoder.decode(""));
        infantOptions.add("");
        infantOptions.add("");
        infantOptions.add("");
        infantOptions.add("");
        infantOptions.add(BookingInfo.decode(""));

        // Both spinners show these strings, and the selected entry's text is sent as the passenger
        // count.
        ArrayAdapter adultAdapter = new ArrayAdapter(context, R.layout.list_spinner, adultOptions);
        adultSpinner.setAdapter(adultAdapter);
        ArrayAdapter infantAdapter = new ArrayAdapter(context, R.layout.list_spinner, infantOptions);
        infantSpinner.setAdapter(infantAdapter);
        return v;
    }
    View.OnClickListener airportClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // A false session flag routes to the Snackbar branch instead of opening the dialog.
            if (sessionManager.getBoolean2("")) {
                searchDialog.show();
                airportSearchField = (EditText) searchDialog.findViewById(R.id.et_cariBandara);
                // Clears any query left from the previous opening of the shared dialog.
                airportSearchField.setText("");
                airportSearchField.addTextChangedListener(searchTextWatcher);

                airportList = (ListView) searchDialog.findViewById(R.id.lv_bandara);
                airportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                        final ProductQuantity p = (ProductQuantity) parent.getItemAtPosition(position);
                        // Only rows of item type 0 can be chosen; taps on rows of any other type
                        // are ignored and leave the dialog open.
                        if (p.getItemType() == 0) {
                            // fill the clicked origin/destination field with the chosen station
                            ((EditText)view).setText(new StringBuilder().insert(0, p.getName()).append(FlightBookingDetails.xorDecode("")).append(p.getCode()).append(AltXorStringDecoder.decode("")).toString());
                            // View ids tell the two fields apart, because the same listener
                            // instance serves both.
                            if (view.getId() == originField.getId()) {
                                originAirport = p;
                            } else {
                                destinationAirport = p;
                            }
                            searchDialog.dismiss();
                        }
                    }
                });
                reloadLayout = (LinearLayout) searchDialog.findViewById(R.id.ll_muatulang);
                // The station list is requested again every time the dialog opens, so the reload
                // layout must be looked up first for loadAirports to toggle it.
                requestAirports();
            } else {
                // Request code 300 is passed with the login activity so the hosting activity can
                // recognise the result.
                Snackbar.make(view, R.string.silahkan_login, Snackbar.LENGTH_LONG).setAction(R.string.masuk, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Activity) context).startActivityForResult(new Intent(context, LoginActivity.class), 300);
                    }
                }).show();
            }

        }
    };

    ListView airportList;

    /**
     * Sends a JSON body built from two stored session strings and a constant. The start callback
     * shows a wait dialog and the finish callback dismisses it. A successful response is not
     * parsed here: it is written to preferences and read back by loadAirports.
     */
    void requestAirports() {
        JSONObject params = new JSONObject();
        try {
            params.put(BookingInfo.decode(""), sessionManager.getString2(""));
            params.put(GifDecoder.decode(""), sessionManager.getString2(""));
            params.put(BookingInfo.decode(""), GifDecoder.decode(""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient2.StartListener startListener = new ApiClient2.StartListener() {
            @Override
            public void onStart() {
                dialogHelper.showWaitDialog();
            }
        };
        ApiClient2.SuccessListener successListener = new ApiClient2.SuccessListener() {
            @Override
            public void onSuccess(String encryptedResponse) {
                sessionManager.setString("", encryptedResponse);
                loadAirports();
            }
        };
        ApiClient2.FinishListener finishListener = new ApiClient2.FinishListener() {
            @Override
            public void onFinish() {
                dialogHelper.dismissProgress();
            }
        };
        String url = "";
        ApiClient2.postEncrypted(context, url, params.toString(), startListener, successListener, null, finishListener);
    }

    /**
     * Parses the response saved by requestAirports. When the status field matches, both lists are
     * cleared and the data field is read either as an array of stations or as an object carrying a
     * message. Any other status removes the stored preference and leaves the lists and adapter
     * unchanged. A JSONException only prints its stack trace.
     */
    void loadAirports() {
        try {
            JSONObject jsonObject = new JSONObject(sessionManager.getString2(""));
            if (jsonObject.getString(BookingInfo.decode("")).equalsIgnoreCase(GifDecoder.decode(""))) {
                airports.clear();
                filteredAirports.clear();
                Object result = jsonObject.get(BookingInfo.decode(""));
                if (result instanceof JSONArray) {

                    Log.e(GifDecoder.decode(""), BookingInfo.decode(""));
                    JSONArray airportArray = jsonObject.getJSONArray(GifDecoder.decode(""));
                    for (int i = 0; i < airportArray.length(); i++) {
                        JSONObject airportObject = airportArray.getJSONObject(i);
                        // Each station is built from three string fields of the element plus an
                        // empty fourth value.
                        airports.add(new ProductQuantity(airportObject.getString(BookingInfo.decode("")), airportObject.getString(""), airportObject.getString(GifDecoder.decode("")), ""));
                    }
                } else if (result instanceof JSONObject) {
                    Log.e(BookingInfo.decode(""), GifDecoder.decode(""));
                    JSONObject object = jsonObject.getJSONObject(BookingInfo.decode(""));
                    // The object form adds no stations; it can only show a text dialog when its
                    // flag field matches.
                    if (object.getString(GifDecoder.decode("")).equalsIgnoreCase("")) {
                        dialogHelper.showTextDialog(BookingInfo.decode(""), object.getString(GifDecoder.decode("")));
                    }
                }
                // The reload area is shown whenever no station was added, which includes the
                // object response branch.
                if (airports.size() == 0) {
                    reloadLayout.setVisibility(View.VISIBLE);
                } else {
                    reloadLayout.setVisibility(View.GONE);
                }
                // The filtered list starts as a full copy, so the dialog first shows every
                // station.
                filteredAirports.addAll(airports);
                AirportPinnedAdapter adapter = new AirportPinnedAdapter(context, filteredAirports, R.layout.list_bandara);
                airportList.setAdapter(adapter);
            } else {
                sessionManager.removePref("");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        // Rebuilds filteredAirports from scratch after every edit and replaces the adapter each
        // time.
        @Override
        public void afterTextChanged(Editable editable) {
            String q = editable.toString();
            int textLength = q.length();
            filteredAirports.clear();

            for (ProductQuantity p : airports) {
                // Stations whose name is shorter than the query are skipped before any matching,
                // even if their city would match. For example, a six-character query never matches
                // a station with a five-character name.
                if (textLength <= p.getName().length()) {
                    // The match is a case-insensitive substring test against name, separator, code
                    // and suffix joined together, or against the city. An empty query passes both
                    // checks, so clearing the field restores every station.
                    if ((new StringBuilder().insert(0, p.getName().toLowerCase()).append(Delimiter.getValue("")).append(p.getCode().toLowerCase()).append( ItemRecord.decode("")).toString().contains(q.toString().toLowerCase())) ||
                        p.getCity().toLowerCase().contains(q.toString().toLowerCase()))
                    {
                        filteredAirports.add(p);
                    }
                }
            }
            AirportPinnedAdapter adapter = new AirportPinnedAdapter(context, filteredAirports, R.layout.list_bandara);
            airportList.setAdapter(adapter);
        }
    };

    /**
     * Validates the form in a fixed order, keeping every message but showing only the first. If no
     * error is found, it builds and starts the schedule intent.
     */
    public void searchTrains() {
        Boolean isError = false;
        Calendar calDepart = Calendar.getInstance();
        Calendar calCurrent = Calendar.getInstance();
        ArrayList<String> errors = new ArrayList<>();

        String origin = originField.getText().toString();
        String destination = destinationField.getText().toString();
        String departDate = departDateField.getText().toString();
        String returnDate = returnDateField.getText().toString();
        String adultQty = adultSpinner.getSelectedItem().toString();
        String infantQty = infantSpinner.getSelectedItem().toString();
        // The field's hint text doubles as the error message for an empty station.
        if (TextUtils.isEmpty(origin)) {
            isError = true;
            errors.add(originField.getHint().toString());
        }
        if (TextUtils.isEmpty(destination)) {
            isError = true;
            errors.add(destinationField.getHint().toString());
        }
        if (TextUtils.isEmpty(departDate)) {
            isError = true;
            errors.add(getResources().getString(R.string.err_empty_depart_date));
        } else {
            try {
                // calCurrent receives the parsed departure date at midnight, while calDepart keeps
                // the current time. A ParseException only prints its stack trace and adds no
                // error.
                calCurrent.setTime(DateFormat.getDateInstance(DateFormat.LONG, configuration.locale).parse(departDate));

                // departure date lies more than one day in the past
                if ((calDepart.getTimeInMillis() - calCurrent.getTimeInMillis()) > 86400000) {
                    isError = true;
                    errors.add(context.getString(R.string.maaf_tanggal_sudah_lewat));
                }
                // The day difference is (departure − now) in milliseconds divided down to whole
                // days with truncation. For example, 90 days and 3 hours ahead gives 90 and fails
                // the check below, while 89 days and 23 hours gives 89 and passes. Today's date
                // passes the past-date check because midnight is less than 86,400,000 ms before
                // now.
                System.out.println(context.getString(R.string.selisih_hari)+((calCurrent.getTimeInMillis() - calDepart.getTimeInMillis())/24/60/60/1000));
                if(((calCurrent.getTimeInMillis() - calDepart.getTimeInMillis())/24/60/60/1000)>=90) {
                    isError = true;
                    errors.add(context.getString(R.string.tanggal_keberangkatan_tidak_lebih_dari_90hari));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // A return date is required only when the round-trip switch is on; text in the return
        // field is ignored while the switch is off.
        if (TextUtils.isEmpty(returnDate) && roundTripSwitch.isChecked()) {
            isError = true;
            errors.add(getResources().getString(R.string.err_empty_return_date));
        }
        if (!(TextUtils.isEmpty(returnDate)) && roundTripSwitch.isChecked()) {
            try {
                Date dt1 = DateFormat.getDateInstance(DateFormat.LONG, configuration.locale).parse(departDate);
                Date dt2 = DateFormat.getDateInstance(DateFormat.LONG, configuration.locale).parse(returnDate);
                System.out.println(context.getString(R.string.selisih_tanggal)+dt1.compareTo(dt2));
                // compareTo is positive only when departure is after return, so a same-day return
                // is accepted.
                if (dt1.compareTo(dt2) > 0) {
                    isError = true;
                    errors.add(context.getString(R.string.tangal_pulang_minimal_harus_sama_atau_lebih_besar));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }


        // The same-station check runs only after both stations have been chosen and compares their
        // codes case-insensitively.
        if (originAirport != null && destinationAirport != null) {
            if (originAirport.getCode().equalsIgnoreCase(destinationAirport.getCode())) {
                isError = true;
                errors.add(context.getString(R.string.stasiun_asal_dif));
            }
        }

        if (isError) {
            // Only errors.get(0) is shown, so the check order sets priority: origin, destination,
            // departure date, return date, then same station.
            new DialogHelper(context).showTextDialog(context.getString(R.string.info), errors.get(0));
        } else {
            Intent i = new Intent(context, TrainScheduleActivity.class);

            originAirport.getCategory().equalsIgnoreCase(destinationAirport.getCategory());
            i.putExtra(BookingInfo.decode(""), sessionManager.getString2(""));

            // Station codes come from the stored selections, while the labels below come from the
            // visible field text.
            i.putExtra(GifDecoder.decode(""), originAirport.getCode());
            i.putExtra(BookingInfo.decode(""), destinationAirport.getCode());

            i.putExtra(GifDecoder.decode(""), originField.getText().toString());
            i.putExtra(BookingInfo.decode(""), destinationField.getText().toString());

            try {
                // Dates are parsed again from the locale's long format and re-formatted with
                // displayDateFormat for the next screen. A parse failure skips the remaining date
                // extras but still starts the activity.
                i.putExtra(GifDecoder.decode(""), displayDateFormat.format(DateFormat.getDateInstance(DateFormat.LONG, configuration.locale).parse(departDate)));
                if (roundTripSwitch.isChecked()) {
                    i.putExtra(BookingInfo.decode(""), displayDateFormat.format(DateFormat.getDateInstance(DateFormat.LONG, configuration.locale).parse(returnDate)));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            i.putExtra(GifDecoder.decode(""), adultQty);
            i.putExtra(BookingInfo.decode(""), infantQty);

            i.putExtra(GifDecoder.decode(""), "");
            // The trip type is sent as 1 when the round-trip switch is on and 0 otherwise.
            if (this.roundTripSwitch.isChecked()) {
                i.putExtra(BookingInfo.decode(""), 1);
            } else {
                i.putExtra(GifDecoder.decode(""), 0);
            }
            i.putExtra(BookingInfo.decode(""), GifDecoder.decode(""));
            startActivity(i);
        }
    }
}
