/*
 * Collects a flight search (origin, destination, departure and optional return date, passenger
 * counts) and launches JadwalPenerbanganActivity with the validated values as intent extras.
 * Tapping an airport field opens a full-screen picker that loadAirports fills from cached or
 * freshly fetched JSON, filtered live by airportSearchWatcher. Tapping a date field opens a
 * CalendarView dialog whose selection is kept in shared fields until the positive button copies it
 * into the field. searchFlights reads the chosen airports, checks dates and counts, and makes sure
 * a ticket token is stored, fetching one first when it is missing.
 */
package com.prilarel.paytren.Transaksi.Tiket;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import com.prilarel.paytren.LoginActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.ApiStrings;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.Utility.XorDecoder32;
import com.prilarel.paytren.adapter.AirportPinnedAdapter;
import com.prilarel.paytren.gcm.StringXorDecoder;
import com.prilarel.paytren.model.ActionKeys2;
import com.prilarel.paytren.model.ArticleFieldKeys;
import com.prilarel.paytren.model.BankAccount;
import com.prilarel.paytren.model.BankKeys;
import com.prilarel.paytren.model.BookingKeys;
import com.prilarel.paytren.model.ColumnStrings;
import com.prilarel.paytren.model.ExtraKeyNews;
import com.prilarel.paytren.model.PlainTextCodec;
import com.prilarel.paytren.model.ProductQuantity;
import com.prilarel.paytren.model.TitledCodeRecord;
import com.prilarel.paytren.model.TransferRecord;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlightSearchFragment extends Fragment {
    Context context;
    EditText originEditText;
    EditText destinationEditText;
    EditText departureDateEditText;
    EditText returnDateEditText;

    Spinner adultSpinner;
    Spinner childSpinner;
    Spinner infantSpinner;

    Switch roundTripSwitch;
    LinearLayout returnDateLayout;
    Button searchButton;
    LinearLayout  reloadLayout;
    Button reloadButton;


    /**
     * Dates are shown and typed in displayDateFormat, and searchFlights re-renders them in
     * apiDateFormat (yyyy-MM-dd) for the extras.
     */
    DateFormat apiDateFormat;
    DateFormat displayDateFormat;

    DialogHelper dialogHelper;
    ApiStrings ticketApi;
    ApiClient tokenApi;
    PrefsManager prefs;

    List<String> adultOptions = new ArrayList<>();
    List<String> childOptions = new ArrayList<>();

    /**
     * calendarDialog is created by createDateDialog, and the two selection fields are written by
     * dateClickListener and its date-change listener. The positive button reads selectedDateText,
     * so these fields carry the pick from the calendar to the EditText.
     */
    private AlertDialog calendarDialog;
    private CalendarView calendarView;
    private String selectedDateText;
    private Long selectedDateMillis;

    /**
     * airports is filled by loadAirports and filteredAirports by airportSearchWatcher.
     * originAirport and destinationAirport are set only by a tap in the picker list, and
     * searchFlights reads them.
     */
    ArrayList<ProductQuantity> airports = new ArrayList<>();
    ArrayList<ProductQuantity> filteredAirports = new ArrayList<>();
    ProductQuantity originAirport = null;
    ProductQuantity destinationAirport = null;


    /**
     * Reassigned each time a picker dialog opens, so loadAirports and the search watcher always
     * work on the most recently shown dialog.
     */
    EditText airportSearchEditText;
    ListView airportListView;

    public FlightSearchFragment() {
        // Required empty public constructor
    }



    /**
     * Binds the views, wires the click listeners, creates the helpers and fills the spinner
     * adapters. prefs and tokenApi are created here, and onResume and the listeners depend on
     * them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pesawat, container, false);

        context = getActivity();

        dialogHelper = new DialogHelper(context);
        apiDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        displayDateFormat = new SimpleDateFormat(ActionKeys2.a(""));

        originEditText = (EditText) view.findViewById(R.id.et_kota_asal);
        destinationEditText = (EditText) view.findViewById(R.id.et_kota_tujuan);
        departureDateEditText = (EditText) view.findViewById(R.id.et_tanggal_berangkat);
        returnDateEditText = (EditText) view.findViewById(R.id.et_tanggal_kembali);

        adultSpinner = (Spinner) view.findViewById(R.id.sp_dewasa);
        childSpinner = (Spinner) view.findViewById(R.id.sp_anak);
        infantSpinner = (Spinner) view.findViewById(R.id.sp_bayi);

        roundTripSwitch = (Switch) view.findViewById(R.id.switch_pp);
        returnDateLayout = (LinearLayout) view.findViewById(R.id.ll_tgl_kembali);
        // The return-date row starts hidden and is shown only while the round-trip switch is on.
        returnDateLayout.setVisibility(View.GONE);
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

        searchButton = (Button) view.findViewById(R.id.btn_cari_tiket);

        originEditText.setOnClickListener(airportClickListener);
        destinationEditText.setOnClickListener(airportClickListener);

        departureDateEditText.setOnClickListener(dateClickListener);
        returnDateEditText.setOnClickListener(dateClickListener);

        ticketApi =  new ApiStrings(context);
        prefs = new PrefsManager(context);
        tokenApi = new ApiClient(context);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchFlights();
            }
        });

        // The option lists are fields that outlive the view, so they are cleared first. If
        // onCreateView runs again on the same instance, the entries would otherwise be appended
        // twice.
        childOptions.clear();
        adultOptions.clear();

        adultOptions.add("");
        adultOptions.add("");
        adultOptions.add("");
        adultOptions.add(ColumnStrings.a(""));
        adultOptions.add(ActionKeys2.a(""));
        adultOptions.add(ColumnStrings.a(""));
        childOptions.add("");
        childOptions.add("");
        childOptions.add("");
        childOptions.add("");
        childOptions.add(ActionKeys2.a(""));
        childOptions.add(ColumnStrings.a(""));
        childOptions.add(ActionKeys2.a(""));

        ArrayAdapter<String> dataAdapterForAdult = new ArrayAdapter<String>(context, R.layout.list_spinner, adultOptions);
        adultSpinner .setAdapter(dataAdapterForAdult);

        // The child and infant spinners share one adapter and therefore the same option list.
        dataAdapterForAdult = new ArrayAdapter<String>(context, R.layout.list_spinner, childOptions);
        childSpinner .setAdapter(dataAdapterForAdult);
        infantSpinner .setAdapter(dataAdapterForAdult);

        return view;
    }

    /**
     * Runs every check and collects the error messages, shows only the first message if any check
     * fails, and otherwise builds the intent. Before launching, it makes sure a ticket token
     * exists.
     */
    public void searchFlights() {
        Calendar currentDate = Calendar.getInstance();
        Calendar date = Calendar.getInstance();
        ArrayList<String> errors = new ArrayList<>();
        String origin = originEditText.getText().toString();
        String destination = destinationEditText.getText().toString();
        String departureDate = departureDateEditText.getText().toString();
        String returnDate = returnDateEditText.getText().toString();
        String adult = adultSpinner.getSelectedItem().toString();
        String child = childSpinner.getSelectedItem().toString();
        String infant = infantSpinner.getSelectedItem().toString();

        // Checks do not stop at the first failure. Their order here decides which message
        // errors.get(0) shows.
        boolean isError = false;

        if (TextUtils.isEmpty(origin)) {
            errors.add(getResources().getString(R.string.err_empty_depart));
            isError = true;
        }

        if (TextUtils.isEmpty(destination)) {
            errors.add(getResources().getString(R.string.err_empty_arrive));
            isError = true;
        }

        if (TextUtils.isEmpty(departureDate)) {
            errors.add(getResources().getString(R.string.err_empty_depart_date));
            isError = true;
        } else {
            try {
                // A departure more than one day (DAY_IN_MILLIS) in the past is rejected. For
                // example, a date entered as earlier today gives a difference below one day and
                // passes, while yesterday minus a few hours exceeds it and fails. A date that
                // cannot be parsed is only logged and adds no error.
                date.setTime(displayDateFormat.parse(departureDate));
                long A = currentDate.getTimeInMillis();
                long B = date.getTimeInMillis();
                long difference = (A - B);
                if (difference > DateUtils.DAY_IN_MILLIS) {
                    errors.add(ActionKeys2.a(""));
                    isError = true;
                }
                System.out.println(ColumnStrings.a("")+(B - A)/24/60/60/1000);
                // Whole days ahead use integer division by 86,400,000 ms. A departure 400 days out
                // gives 400 > 360 and is rejected, and one 360 days out passes.
                long rangeDays = (B - A) / 24 / 60 / 60 / 1000;
                if (rangeDays > 360) {
                    errors.add(ActionKeys2.a(""));
                    isError = true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // A missing return date matters only when round trip is on. With the switch off, any text
        // in the return field is ignored.
        if (TextUtils.isEmpty(returnDate) && roundTripSwitch.isChecked()) {
            errors.add(getResources().getString(R.string.err_empty_return_date));
            isError = true;
        }

        // compareTo > 0 means the departure is strictly after the return, so a return on the same
        // day is allowed.
        if (!TextUtils.isEmpty(returnDate) && roundTripSwitch.isChecked()) {
            try {
                Date dateParse1 = displayDateFormat.parse(departureDate);
                Date dateParse2 = displayDateFormat.parse(returnDate);
                System.out.println(ColumnStrings.a("") + dateParse1.compareTo(dateParse2));
                if (dateParse1.compareTo(dateParse2) > 0) {
                    isError = true;
                    errors.add(ActionKeys2.a(""));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Every spinner selection must parse as an integer. A non-numeric entry throws
        // NumberFormatException here. There may not be more infants than adults.
        if (Integer.parseInt(infant) > Integer.parseInt(adult)) {
            errors.add(getResources().getString(R.string.err_adult_infant));
            isError = true;
        }

        // Rejects the pair when the origin's getPrice string contains the destination's getPrice
        // prefix. The prefix is cut at the first '-' when the contains check passes, otherwise the
        // whole string is used. For example, a destination value "ABC-1" cut at the dash gives
        // "ABC", which an origin value containing "ABC" matches. The check runs only when both
        // airports have been picked.
        if (originAirport != null && destinationAirport != null && originAirport.getPrice().contains(destinationAirport.getPrice().substring(0, destinationAirport.getPrice().contains(ColumnStrings.a("")) ? destinationAirport.getPrice().indexOf('-') : destinationAirport.getPrice().length()))) {
            errors.add(ActionKeys2.a(""));
            isError = true;
        }

        // All messages are collected, but the dialog shows only the first one.
        if (isError) {
            DialogHelper dialogHelper = new DialogHelper(context);
            dialogHelper.showTextDialog(ColumnStrings.a(""), errors.get(0));
            return;
        }

        Intent intentSearch = new Intent(context, JadwalPenerbanganActivity.class);
        // The search counts as international when the two airports' getUnit values differ,
        // ignoring case.
        boolean isInternational = !(originAirport.getUnit().equalsIgnoreCase(destinationAirport.getUnit()));
        intentSearch.putExtra(ActionKeys2.a(""), prefs.getString2("PREF_TIKET_TOKEN"));
        intentSearch.putExtra(ColumnStrings.a(""), originAirport.getProductCode());
        intentSearch.putExtra(ActionKeys2.a(""), destinationAirport.getProductCode());

        // Each date is parsed from the display format and re-formatted for the API. A parse
        // failure leaves that extra unset.
        try {
            intentSearch.putExtra(ColumnStrings.a(""), apiDateFormat.format(displayDateFormat.parse(departureDate)));

            if (roundTripSwitch.isChecked()) {
                intentSearch.putExtra(ActionKeys2.a(""), apiDateFormat.format(displayDateFormat.parse(returnDate)));
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        intentSearch.putExtra(ColumnStrings.a(""), adult);
        intentSearch.putExtra(ActionKeys2.a(""), child);
        intentSearch.putExtra(ColumnStrings.a(""), infant);
        intentSearch.putExtra("international", isInternational);

        // A 1 or a 0 is stored under the key for the round-trip switch state, so the receiver can
        // tell a one-way search from a round trip.
        if (roundTripSwitch.isChecked()) {
            intentSearch.putExtra(ActionKeys2.a(""), 1);
        } else {
            intentSearch.putExtra(ColumnStrings.a(""), 0);
        }

        // The callback needs an effectively final reference to add the fresh token before starting
        // the activity.
        final Intent temp = intentSearch;

        String tikettoken =  prefs.getString2("PREF_TIKET_TOKEN");
        // A stored token that is empty or the text "null" counts as absent. A new token is
        // requested, and the search starts only from the callback after a successful parse. If the
        // JSON fails to parse, nothing is launched.
        if (tikettoken.contentEquals("") || tikettoken.contentEquals("null") || tikettoken == null) {
            tokenApi.requestFlightToken(new ApiClient.ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    JSONObject json;
                    try {
                        json = new JSONObject(response);
                        // The token is saved for later searches and also put on this intent,
                        // replacing the stale value added earlier.
                        prefs.setString("" ,json.getString(BankAccount.decode("")));
                        temp.putExtra(ActionKeys2.a(""), json.getString(BankAccount.decode("")));
                        startActivity(temp);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            startActivity(intentSearch);
        }

    }

    /**
     * Only logs the visibility change. No state is refreshed when the fragment is shown again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            System.out.println(ActionKeys2.a(""));
        } else {
            System.out.println(ColumnStrings.a(""));
        }
    }

    /**
     * Shared by both date fields. Each tap builds a new dialog through createDateDialog, seeds the
     * selection from the field or from today, and keeps the selection updated as the user moves
     * the calendar.
     */
    View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            final EditText edt = (EditText) view;

            // The calendar is looked up after show(), once the dialog's content is in place. The
            // field keeps the new dialog's CalendarView for the change listener below.
            AlertDialog dialog = createDateDialog(edt);
            dialog.show();
            calendarView = (CalendarView)dialog.findViewById(R.id.calendarView);

            // jika kosong/dipilih tanggal mulai
            if (edt.length() == 0) {
                // An empty field defaults the title and the pending selection to today, so
                // pressing the positive button without touching the calendar fills in today's
                // date.
                Calendar calendar = Calendar.getInstance();
                String title = displayDateFormat.format(calendar.getTime());
                calendarDialog.setTitle(title);
                selectedDateText = title;
                selectedDateMillis = calendar.getTimeInMillis();
            } else if(edt.length() > 0) {
                // jika sudah dipilih tanggal mulai
                String editTextDate = edt.getText().toString();

                // Existing text is parsed with the TransferRecord format to position the calendar.
                // On a parse failure the calendar stays on its default, and the selection fields
                // keep their earlier values.
                SimpleDateFormat sdf = new SimpleDateFormat(TransferRecord.decode(""));

                try {
                    long dateInMillis = sdf.parse(editTextDate).getTime();
                    calendarView.setDate(dateInMillis);
                    calendarDialog.setTitle(editTextDate);

                    selectedDateText = editTextDate;
                    selectedDateMillis = dateInMillis;

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }

            //Perbaharui ketika ada perubahan tanggal dari user.
            calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
                @Override
                public void onSelectedDayChange(CalendarView calendarView, int year, int month, int dayOfMonth) {
                    // CalendarView reports year, month and day separately. They are joined with
                    // separators, parsed with the BankKeys format, then re-rendered in
                    // displayDateFormat so the title and the field text match what searchFlights
                    // parses.
                    SimpleDateFormat format = new SimpleDateFormat(BankKeys.a(""));
                    // CalendarView months are zero-based. March arrives as 2 and becomes 3 before
                    // parsing.
                    month = month + 1;
                    String dateString = null;
                    try {
                        Date dateConvert = format.parse("" + dayOfMonth + ArticleFieldKeys.a("") + month + BankKeys.a("") + year);
                        dateString = displayDateFormat.format(dateConvert);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Log.d(ArticleFieldKeys.a(""),BankKeys.a("")+dateString);
                    calendarDialog.setTitle(dateString);
                    selectedDateText = dateString;
                    // The parameter shadows the field, so the outer CalendarView is named
                    // explicitly to read the selected time.
                    selectedDateMillis = FlightSearchFragment.this.calendarView.getDate();
                }
            });

        }
    };

    /**
     * Shared by both airport fields. The tapped view decides whether the pick becomes the origin
     * or the destination.
     */
    View.OnClickListener airportClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Without a login, only a Snackbar is shown. Its action starts LoginActivity for a
            // result with request code 300 on the host activity, and no picker opens.
            if(!prefs.getBoolean2("PREF_LOGIN")){
                Snackbar
                        .make(view, R.string.silahkan_login, Snackbar.LENGTH_LONG)
                        .setAction(R.string.masuk, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, LoginActivity.class);
                                ((Activity) context).startActivityForResult(intent, 300);
                            }
                        })
                        .show();
            }else {
                // A fresh full-screen dialog is built on every tap. The fields bound below are
                // overwritten with this dialog's views.
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_bandara);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                dialog.show();

                airportSearchEditText = (EditText) dialog.findViewById(R.id.et_cariBandara);
                airportSearchEditText.addTextChangedListener(airportSearchWatcher);

                airportListView = (ListView) dialog.findViewById(R.id.lv_bandara);
                airportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View itemView, int i, long l) {
                        ProductQuantity airport = ((ProductQuantity) adapterView.getItemAtPosition(i));

                        // Rows with a non-zero getCount are ignored, so tapping them neither fills
                        // the field nor closes the dialog.
                        if (airport.getCount() != 0) return;

                        ((EditText) view).setText(airport.getProductName() + PlainTextCodec.decode("") + airport.getProductCode() + StringXorDecoder.decode(""));

                        // Fields are matched by id, so any view other than the origin field sets
                        // the destination.
                        if (view.getId() == originEditText.getId()) {
                            originAirport = airport;
                        } else {
                            destinationAirport = airport;
                        }
                        dialog.dismiss();
                    }
                });

                reloadLayout = (LinearLayout) dialog.findViewById(R.id.ll_muatulang);
                reloadButton = (Button) reloadLayout.findViewById(R.id.btn_muatulang);
                // Reload refetches the country list, stores the response, then reloads the
                // airports.
                reloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ticketApi.fetchCountries(prefs.getString2("PREF_TIKET_TOKEN"), new ApiStrings.ResponseListener() {
                            @Override
                            public void onResponse(String response) {
                                prefs.setString("", response);
                                loadAirports();
                            }
                        });
                    }
                });

                // The country list is fetched once and cached in preferences. After that, the
                // airports load without waiting on it.
                if(prefs.getString2("PREF_TIKET_COUNTRY").contentEquals("")){
                    ticketApi.fetchCountries(prefs.getString2("PREF_TIKET_TOKEN"), new ApiStrings.ResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            prefs.setString("", response);
                            loadAirports();
                        }
                    });
                }else {
                    loadAirports();
                }

            }
        }
    };


    /**
     * Builds a calendar dialog around a freshly inflated layout and stores it in calendarDialog
     * for the click listener to retitle. The positive button copies the pending selectedDateText
     * into the given EditText. The negative button only closes the dialog.
     */
    private AlertDialog createDateDialog(final EditText editText) {
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        View calendarView = inflater.inflate(R.layout.calendar_view, null);


        calendarDialog = new AlertDialog.Builder(context)
                .setTitle(ColumnStrings.a(""))
                .setView(calendarView)
                .setPositiveButton(ActionKeys2.a(""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        GregorianCalendar calendar = new GregorianCalendar();
                        calendar.add(Calendar.DAY_OF_MONTH, -1);
                        Date date1 = calendar.getTime();

                        long ChooseDate = date1.getTime();

                        // Copies whatever text is pending at the moment of the press. After a
                        // failed parse in the change listener, that text can be null.
                        editText.setText(selectedDateText);
                    }
                })
                .setNegativeButton(ColumnStrings.a(""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();

        return calendarDialog;
    }



    /**
     * While logged in, fetches and stores a ticket token whenever the stored one is empty or
     * "null", so later API calls in this screen have one. It does nothing while logged out.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(prefs.getBoolean2("PREF_LOGIN")){
            String tikettoken =  prefs.getString2("PREF_TIKET_TOKEN");
            if(tikettoken.contentEquals("") || tikettoken.contentEquals("null") || tikettoken == null){
                tokenApi.requestFlightToken(new ApiClient.ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject json;
                        try {
                            json = new JSONObject(response);
                            prefs.setString("" ,json.getString(BookingKeys.a("")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Fills airports and attaches a new adapter to the current dialog's list. It parses the cached
     * JSON when present, otherwise fetches, caches and parses the response. Both paths read a
     * nested object and an array of items, building one ProductQuantity from four string fields
     * each.
     */
    void loadAirports() {
        // An empty cache triggers the network path. Its callback runs later, so it writes to
        // whichever list and reload views are current at that time.
        if(prefs.getString2("PREF_TIKET_AIPORT").contentEquals("")) {
            ticketApi.fetchAirports(prefs.getString2("PREF_TIKET_TOKEN"), new ApiStrings.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    JSONObject json;
                    try {
                        prefs.setString("", response);

                        // A missing key or a malformed response throws JSONException, which is
                        // only logged. The list and the reload row then stay as they were.
                        json = new JSONObject(response).getJSONObject(XorDecoder32.decode(""));
                        JSONArray banks = json.getJSONArray(PrefsManager.xorString(""));

                        ProductQuantity bank;

                        for (int i = 0; i < banks.length(); i++) {
                            JSONObject bankObj = banks.getJSONObject(i);
                            bank = new ProductQuantity(bankObj.getString(XorDecoder32.decode("")),
                                    bankObj.getString(PrefsManager.xorString("")),
                                    bankObj.getString(XorDecoder32.decode("")),
                                    bankObj.getString(PrefsManager.xorString("")));
                            airports.add(bank);
                        }

                        AirportPinnedAdapter adapter = new AirportPinnedAdapter(context,
                                airports, R.layout.list_bandara);
                        airportListView.setAdapter(adapter);

                        // The reload row appears only when parsing yields no airports, giving the
                        // user a way to refetch.
                        if (airports.size() == 0) {
                            reloadLayout.setVisibility(View.VISIBLE);
                        } else {
                            reloadLayout.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }else {
            try {
                // The cached path clears the list first, so reopening the picker does not
                // duplicate entries.
                airports.clear();
                JSONObject json = new JSONObject(prefs.getString2("PREF_TIKET_AIPORT")).getJSONObject(ActionKeys2.a(""));
                JSONArray banks = json.getJSONArray(ColumnStrings.a(""));

                ProductQuantity bank;

                for (int i = 0; i < banks.length(); i++) {
                    JSONObject bankObj = banks.getJSONObject(i);
                    bank = new ProductQuantity(bankObj.getString(ActionKeys2.a("")),
                            bankObj.getString(ColumnStrings.a("")),
                            bankObj.getString(ActionKeys2.a("")),
                            bankObj.getString(ColumnStrings.a("")));
                    airports.add(bank);
                }

                AirportPinnedAdapter adapter = new AirportPinnedAdapter(context, airports, R.layout.list_bandara);
                airportListView.setAdapter(adapter);

                if (airports.size() == 0) {
                    reloadLayout.setVisibility(View.VISIBLE);
                } else {
                    reloadLayout.setVisibility(View.GONE);
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
    }


    /**
     * Rebuilds filteredAirports on every edit and swaps in a new adapter. This replaces the full
     * list shown by loadAirports.
     */
    TextWatcher airportSearchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String text = editable.toString();
            int textlength = text.length();
            // Cleared on each keystroke, so the filter always starts from the full airports list.
            filteredAirports.clear();

            for (ProductQuantity airport : airports) {
                // Airports whose name is shorter than the query are skipped before matching. A
                // 5-character query never matches an airport with a 4-character name, even through
                // its code.
                if (textlength <= airport.getProductName().length()) {
                    String stringAirport = airport.getProductName().toLowerCase() + ExtraKeyNews.a("") + airport.getProductCode().toLowerCase() + TitledCodeRecord.decode("");

                    // Matching ignores case and accepts the query anywhere in the name-plus-code
                    // text or in the getPrice string.
                    if (stringAirport.contains(text.toString().toLowerCase()) ||
                            airport.getPrice().toLowerCase().contains(text.toString().toLowerCase())) {
                        filteredAirports.add(airport);
                    }
                }
            }

            // An empty query keeps every airport. With no matches, the list is empty, and the
            // reload row is not changed here.
            AirportPinnedAdapter adapter = new AirportPinnedAdapter(context, filteredAirports, R.layout.list_bandara);
            airportListView.setAdapter(adapter);
        }
    };

}
