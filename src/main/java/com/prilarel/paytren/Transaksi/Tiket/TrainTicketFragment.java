/*
 * The fragment collects a train search: origin and destination stations picked from a full-screen
 * searchable list, a departure date and an optional return date picked from a calendar dialog, and
 * adult and infant counts from two spinners. Station data is loaded only when a station field is
 * tapped, cached as raw JSON through PrefsManager, and filtered in memory as the user types. The
 * search button validates every input, shows the first error found, and otherwise packs the values
 * into an Intent for JadwalKeretaActivity, requesting a token first if none is stored. onResume
 * requests a new token for logged-in users whose stored token is not 40 characters long, and a
 * separate button enqueues a file through DownloadManager.
 */
package com.prilarel.paytren.Transaksi.Tiket;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.CalendarView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import com.prilarel.paytren.LoginActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.UI.ViewUtil;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.ApiStrings;
import com.prilarel.paytren.Utility.AuthPayload;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.adapter.AirportPinnedAdapter;
import com.prilarel.paytren.model.ActionKeys2;
import com.prilarel.paytren.model.BankAccount;
import com.prilarel.paytren.model.BluetoothEntry;
import com.prilarel.paytren.model.City;
import com.prilarel.paytren.model.CodeAmountRecord;
import com.prilarel.paytren.model.Contact;
import com.prilarel.paytren.model.FieldKeys;
import com.prilarel.paytren.model.IndexedLabel;
import com.prilarel.paytren.model.ItemRecord;
import com.prilarel.paytren.model.MenuItem3;
import com.prilarel.paytren.model.ProductQuantity;
import com.prilarel.paytren.model.Quota;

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

public class TrainTicketFragment extends Fragment {
    /**
     * Set from getActivity() in onCreateView before any helper is built; other methods cast it to
     * Activity to get an inflater or to start the login screen.
     */
    Context context;
    EditText originEdit, destinationEdit, departDateEdit, returnDateEdit, searchEdit;
    Spinner adultSpinner, infantSpinner;
    Switch roundTripSwitch;
    LinearLayout returnDateLayout;
    /**
     * Backing lists for the two spinners; searchTrains passes the selected entry of each to
     * Integer.parseInt.
     */
    List<String> adultOptions = new ArrayList<>();
    List<String> infantOptions = new ArrayList<>();

    ListView stationList;
    /**
     * isoDateFormat (yyyy-MM-dd) formats the dates sent to the next screen; displayDateFormat
     * formats what the date fields show and parses their text back.
     */
    DateFormat isoDateFormat, displayDateFormat;
    ApiStrings trainApi;
    ApiClient authApi;
    Button searchButton;

    /**
     * stations holds the full list built by loadStations; filteredStations is cleared and rebuilt
     * by searchWatcher on every text change and is what the list shows while a query is typed.
     */
    ArrayList<ProductQuantity> stations = new ArrayList<>();
    ArrayList<ProductQuantity> filteredStations = new ArrayList<>();
    /**
     * Null until the user taps a selectable list entry; searchTrains treats a null station as
     * missing even when its text field holds text.
     */
    ProductQuantity originStation = null, destinationStation = null;
    PrefsManager prefs;
    DialogHelper dialogs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_kereta, container, false);
        // context must be assigned before DialogHelper, ApiStrings, PrefsManager and ApiClient are
        // built from it.
        context = getActivity();
        dialogs = new DialogHelper(context);
        isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        displayDateFormat = new SimpleDateFormat(BluetoothEntry.decode(""));

        originEdit = (EditText) rootView.findViewById(R.id.et_kota_asal);
        destinationEdit = (EditText) rootView.findViewById(R.id.et_kota_tujuan);
        departDateEdit = (EditText) rootView.findViewById(R.id.et_tanggal_berangkat);
        returnDateEdit = (EditText) rootView.findViewById(R.id.et_tanggal_kembali);

        adultSpinner = (Spinner) rootView.findViewById(R.id.sp_dewasa);
        infantSpinner = (Spinner) rootView.findViewById(R.id.sp_bayi);

        roundTripSwitch = (Switch) rootView.findViewById(R.id.switch_pp);
        returnDateLayout = (LinearLayout) rootView.findViewById(R.id.ll_tgl_kembali);
        // The return-date row starts hidden; SwitchButton shows it only while the round-trip
        // switch is on.
        returnDateLayout.setVisibility(View.GONE);
        roundTripSwitch.setOnCheckedChangeListener(new SwitchButton());
        Button button = (Button) rootView.findViewById(R.id.btn_download);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadFile(DialogHelper.decrypt(""));
            }
        });

        searchButton = (Button) rootView.findViewById(R.id.btn_cari_tiket);

        // Both station fields share one listener, which later tells them apart by view id; both
        // date fields share another, which writes into whichever field was tapped.
        originEdit.setOnClickListener(stationClickListener);
        destinationEdit.setOnClickListener(stationClickListener);
        departDateEdit.setOnClickListener(dateClickListener);
        returnDateEdit.setOnClickListener(dateClickListener);

        trainApi = new ApiStrings(context);
        prefs = new PrefsManager(context);
        authApi = new ApiClient(context);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-in users need a level above 1 to search, otherwise they get the upgrade
                // dialog; logged-out users search directly. For example, a logged-in user at level
                // 1 sees the upgrade dialog.
                if (prefs.getBoolean2("PREF_LOGIN")) {
                    if (prefs.getInt2("PREF_LEVEL") > 1) {
                        searchTrains();
                    } else {
                        dialogs.showUpgradeDialog();
                    }
                } else {
                    searchTrains();
                }
            }
        });

        adultOptions.add("");
        adultOptions.add("");
        adultOptions.add("");
        adultOptions.add(City.decode(""));
        infantOptions.add("");
        infantOptions.add("");
        infantOptions.add("");
        infantOptions.add("");
        infantOptions.add(BluetoothEntry.decode(""));

        // Each adapter is built over the option list declared as a field, using the list_spinner
        // row layout.
        ArrayAdapter<String> adultAdapter =
                new ArrayAdapter<String>(context, R.layout.list_spinner, adultOptions);
        adultSpinner.setAdapter(adultAdapter);

        ArrayAdapter<String> infantAdapter =
                new ArrayAdapter<String>(context, R.layout.list_spinner, infantOptions);
        infantSpinner.setAdapter(infantAdapter);

        return rootView;
    }

    /**
     * Checks run in a fixed order and every failure appends a message, but only errmsg.get(0) is
     * shown, so the order decides which message the user sees. For example, with no origin and a
     * past date, only the origin hint appears.
     */
    public void searchTrains() {
        Calendar currentDate = Calendar.getInstance();
        Calendar departDate = Calendar.getInstance();
        boolean errors = false;
        ArrayList<String> errmsg = new ArrayList<>();
        String originText = originEdit.getText().toString();
        String destinationText = destinationEdit.getText().toString();
        String departText = departDateEdit.getText().toString();
        String returnText = returnDateEdit.getText().toString();
        String adultText = adultSpinner.getSelectedItem().toString();
        String infantText = infantSpinner.getSelectedItem().toString();

        // Typed text alone is not enough; a station object must have been chosen from the list.
        if (TextUtils.isEmpty(originText) || originStation == null) {
            errors = true;
            // The field's hint doubles as the error message for a missing station.
            errmsg.add(originEdit.getHint().toString());
        }
        if (TextUtils.isEmpty(destinationText) || destinationStation == null) {
            errors = true;
            errmsg.add(destinationEdit.getHint().toString());
        }


        if (!TextUtils.isEmpty(departText)) {
            try {
                departDate.setTime(displayDateFormat.parse(departText));
                // Positive when the departure lies before the current moment; a gap of more than
                // 86,400,000 ms (one day) is rejected, while a gap of exactly one day passes.
                long selisihDate = currentDate.getTimeInMillis() - departDate.getTimeInMillis();
                long MILLIS_PER_DAY = 1000 * 24 * 60 * 60; //24 hours * 60 minutes * 60 seconds * 1000
                if (selisihDate > MILLIS_PER_DAY) {
                    errors = true;
                    errmsg.add(context.getString(R.string.maaf_tanggal_sudah_lewat));
                }
                System.out.println(context.getString(R.string.selisih_hari) + (departDate.getTimeInMillis() - currentDate.getTimeInMillis()) / 24 / 60 / 60 / 1000);
                // Integer division truncates, so the gap counts in whole days: 89.9 days ahead
                // becomes 89 and passes, while 90.0 days ahead fails.
                if ((departDate.getTimeInMillis() - currentDate.getTimeInMillis()) / 24 / 60 / 60 / 1000 >= 90) {
                    errors = true;
                    errmsg.add(context.getString(R.string.tanggal_keberangkatan_tidak_lebih_dari_90hari));
                }
            } catch (ParseException e) {
                // An unparseable departure text only logs the stack trace here and adds no
                // message.
                e.printStackTrace();
            }
        } else {
            errors = true;
            errmsg.add(this.getResources().getString(R.string.err_empty_depart_date));
        }

        // Taken together, the two conditions add the error only when the switch is on and the
        // return field is empty.
        if (!TextUtils.isEmpty(returnText) || roundTripSwitch.isChecked()) {
            if (TextUtils.isEmpty(returnText)) {
                errors = true;
                errmsg.add(this.getResources().getString(R.string.err_empty_return_date));
            }
        }

        // Dates are compared only for a round trip with a return date; compareTo above zero means
        // departure after return, so a same-day return is allowed.
        if (!TextUtils.isEmpty(returnText) && roundTripSwitch.isChecked()) {
            try {
                Date departDate2 = displayDateFormat.parse(departText);
                Date returnDate2 = displayDateFormat.parse(returnText);
                System.out.println(context.getString(R.string.selisih_tanggal) + departDate2.compareTo(returnDate2));
                if (departDate2.compareTo(returnDate2) > 0) {
                    errors = true;
                    errmsg.add(context.getString(R.string.tangal_pulang_minimal_harus_sama_atau_lebih_besar));
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // The infant count may not exceed the adult count; for example, 2 infants with 1 adult
        // fails.
        if (Integer.parseInt(infantText) > Integer.parseInt(adultText)) {
            errors = true;
            errmsg.add(this.getResources().getString(R.string.err_adult_infant));
        }
        if (originStation != null && destinationStation != null) {
            // Equal product codes, compared ignoring case, mean the same station was picked for
            // both ends.
            if (originStation.getProductCode().equalsIgnoreCase(destinationStation.getProductCode())) {
                errors = true;
                errmsg.add(context.getString(R.string.stasiun_asal_dif));
            }
        }
        if (errors) {
            new DialogHelper(context).showTextDialog(context.getString(R.string.info), errmsg.get(0));
        } else {
            Intent intent = new Intent(context, JadwalKeretaActivity.class);
            boolean international = false;
            // The trip is flagged international when the two stations' unit values differ,
            // compared ignoring case.
            if (!originStation.getUnit().equalsIgnoreCase((destinationStation.getUnit()))) {
                international = true;
            }

            // Extras are keyed by decoded strings; the stored token, both station codes, the
            // counts and the round-trip flag travel with the Intent.
            intent.putExtra(BluetoothEntry.decode(""), prefs.getString2("PREF_TIKET_KAI_TOKEN"));
            intent.putExtra(City.decode(""), originStation.getProductCode());
            intent.putExtra(BluetoothEntry.decode(""), destinationStation.getProductCode());
            try {
                // Dates are reparsed from display format and reformatted as yyyy-MM-dd; the return
                // date is added only while the switch is on, so hidden return text is not sent.
                intent.putExtra(City.decode(""), isoDateFormat.format(displayDateFormat.parse(departText)));
                if (roundTripSwitch.isChecked())
                    intent.putExtra(BluetoothEntry.decode(""), isoDateFormat.format(displayDateFormat.parse(returnText)));

            } catch (ParseException e) {
                e.printStackTrace();
            }

            intent.putExtra(City.decode(""), adultText);
            intent.putExtra(BluetoothEntry.decode(""), "");
            intent.putExtra(City.decode(""), infantText);
            intent.putExtra("international", international);
            // The round-trip flag is sent as the integer 1 or 0.
            if (roundTripSwitch.isChecked())
                intent.putExtra(BluetoothEntry.decode(""), 1);
            else
                intent.putExtra(City.decode(""), 0);

            String ktrain = prefs.getString2("PREF_TIKET_KAI_TOKEN");
            // With an empty or "null" token, a fresh token is requested and the activity starts
            // only after the response parses; on a JSONException the token is not saved and
            // nothing starts.
            if (ktrain.contentEquals("") || ktrain.contentEquals("null") || ktrain == null) {
                authApi.requestKaiToken(new ApiClient.ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject object = null;
                        try {
                            object = new JSONObject(response);
                            prefs.setString("PREF_TIKET_KAI_TOKEN", object.getString(ViewUtil.xorDecode("")));
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                startActivity(intent);
            }
        }
    }

    /**
     * Builds the dialog through createDateDialog, shows it, then seeds the title, selectedDate and
     * selectedMillis either from today or from the field's current text before listening for day
     * changes.
     */
    View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog dialog;
            final EditText field = (EditText) v;
            dialog = createDateDialog(field);
            dialog.show();
            // The CalendarView is looked up on the dialog once it is shown.
            calendarView = (CalendarView) dialog.findViewById(R.id.calendarView);
            // An empty field starts the dialog on today's date, formatted with displayDateFormat.
            if (field.length() == 0) {
                Calendar c = Calendar.getInstance();
                String strDate = displayDateFormat.format(c.getTime());
                dateDialog.setTitle(strDate);
                selectedDate = strDate;
                selectedMillis = c.getTimeInMillis();
            } else if (field.length() > 0) {
                String strDate = field.getText().toString();
                // The field text is parsed with a decoded pattern; if parsing fails, the calendar,
                // title and selection are left as they were.
                SimpleDateFormat formatter = new SimpleDateFormat(IndexedLabel.decode(""));
                try {
                    Date date = (Date) formatter.parse(strDate);
                    long millisecond = date.getTime();
                    calendarView.setDate(millisecond);
                    dateDialog.setTitle(strDate);
                    selectedDate = strDate;
                    selectedMillis = millisecond;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
                @Override
                public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                    // CalendarView months are zero-based, hence month + 1: day 5 of month index 2
                    // is joined with decoded separators as 5, 3 and the year, parsed, then
                    // reformatted with displayDateFormat. On a parse failure, value becomes null
                    // and that null is set as the title and selection.
                    SimpleDateFormat formatter = new SimpleDateFormat(CodeAmountRecord.decode(""));
                    String value;
                    try {
                        Date date = formatter.parse(dayOfMonth + ItemRecord.decode("") + (month + 1) + CodeAmountRecord.decode("") + year);
                        value = displayDateFormat.format(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        value = null;
                    }
                    Log.d(ItemRecord.decode(""), CodeAmountRecord.decode("") + value);
                    dateDialog.setTitle(value);
                    selectedDate = value;
                    // selectedMillis is read back from the CalendarView after the change.
                    selectedMillis = calendarView.getDate();
                }
            });
        }
    };
    /**
     * State shared between dateClickListener and createDateDialog; there is one set, so it always
     * refers to the most recently opened date dialog.
     */
    AlertDialog dateDialog;
    CalendarView calendarView;
    String selectedDate;
    Long selectedMillis;

    /**
     * The positive button copies selectedDate into the field the dialog was opened for; the
     * negative button just closes the dialog and leaves the field unchanged.
     */
    private AlertDialog createDateDialog(final EditText field) {
        LayoutInflater li = ((Activity) context).getLayoutInflater();
        View v = li.inflate(R.layout.calendar_view, null);
        dateDialog = new AlertDialog.Builder(getActivity())
                .setTitle(City.decode(""))
                .setView(v)
                .setPositiveButton(BluetoothEntry.decode(""), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        GregorianCalendar gc = new GregorianCalendar();
                        gc.add(Calendar.DATE, -1);
                        gc.getTime().getTime();
                        // field is the EditText captured when the dialog was built, so each dialog
                        // writes only to the field that opened it.
                        field.setText(selectedDate);
                    }
                })
                .setNegativeButton(City.decode(""), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .create();
        return dateDialog;
    }

    View.OnClickListener stationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Logged-out users get a Snackbar whose action starts LoginActivity for result with
            // request code 300; no station dialog opens.
            if (!prefs.getBoolean2("PREF_LOGIN")) {
                Snackbar.make(v, R.string.silahkan_login, Snackbar.LENGTH_LONG)
                        .setAction(R.string.masuk, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((Activity) context).startActivityForResult(new Intent(context, LoginActivity.class), 300);
                            }
                        })
                        .show();
            } else {
                final Dialog bandaraDialog = new Dialog(context);
                bandaraDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                bandaraDialog.setContentView(R.layout.dialog_bandara);

                Window window = bandaraDialog.getWindow();
                // The station dialog fills the whole window and has no title bar.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                bandaraDialog.show();

                // searchEdit and stationList are reassigned on every open, so searchWatcher and
                // loadStations always work on the dialog opened last.
                searchEdit = (EditText) bandaraDialog.findViewById(R.id.et_cariBandara);
                searchEdit.addTextChangedListener(searchWatcher);
                stationList = (ListView) bandaraDialog.findViewById(R.id.lv_bandara);
                stationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        ProductQuantity station = (ProductQuantity) adapterView.getItemAtPosition(i);

                        // Only entries whose count is 0 can be picked; tapping any other entry
                        // does nothing and leaves the dialog open.
                        if (station.getCount() == 0) {
                            ((EditText) v).setText(station.getProductName() + ActionKeys2.decode("") + station.getProductCode() + AuthPayload.decodeString(""));
                            // The tapped field's id decides whether the pick fills originStation
                            // or destinationStation.
                            if (v.getId() == originEdit.getId()) {
                                originStation = station;
                            } else {
                                destinationStation = station;
                            }

                            bandaraDialog.dismiss();
                        }
                    }
                });

                String country = prefs.getString2("PREF_TIKET_COUNTRY");
                // The country response is fetched only while the cached value is empty; it is
                // stored as-is and not parsed here, and station loading follows in both branches.
                if (!country.contentEquals("")) {
                    loadStations();
                } else {
                    trainApi.fetchCountries(prefs.getString2("PREF_TIKET_KAI_TOKEN"), new ApiStrings.ResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            prefs.setString("PREF_TIKET_COUNTRY", response);
                            loadStations();
                        }
                    });
                }
            }
        }
    };

    /**
     * Only afterTextChanged does work; the other two callbacks are empty.
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            AirportPinnedAdapter adapter = null;
            String text = editable.toString();
            int length = text.length();
            filteredStations.clear();
            for (int i = 0; i < stations.size(); i++) {
                ProductQuantity station = stations.get(i);
                // For example, a 6-letter query skips every station whose name is shorter than 6
                // characters, even if its code would match.
                if (length <= station.getProductName().length()) {
                    if ((station.getProductName().toLowerCase() + BankAccount.decode("") + station.getProductCode().toLowerCase() + MenuItem3.decode("")).contains(text.toString().toLowerCase()) ||
                            station.getPrice().toLowerCase().contains(text.toString().toLowerCase())) {
                        filteredStations.add(station);
                    }
                }
            }

            // A new adapter is built on every keystroke rather than refreshing the old one.
            adapter = new AirportPinnedAdapter(context, filteredStations, R.layout.list_bandara);
            stationList.setAdapter(adapter);
        }
    };

    /**
     * Returns false below SDK 9 or if building or querying the intent throws; otherwise returns
     * true when at least one activity resolves the intent with MATCH_DEFAULT_ONLY.
     */
    public static boolean hasIntentHandler(Context context) {
        int size;
        try {
            if (Build.VERSION.SDK_INT < 9) {
                return false;
            }
            Intent intent = new Intent(BluetoothEntry.decode(""));
            intent.addCategory(City.decode(""));
            intent.setClassName(BluetoothEntry.decode(""), City.decode(""));
            size = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size();
        } catch (Exception e) {
            return false;
        }
        return size > 0;
    }

    /**
     * Shows or hides the return-date row only; it does not clear returnDateEdit, and searchTrains
     * ignores a leftover return date while the switch is off.
     */
    class SwitchButton implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                returnDateLayout.setVisibility(View.VISIBLE);
            } else {
                returnDateLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses the station JSON cached under PREF_TIKET_STATION when present; otherwise fetches it
     * with the stored token. Both branches fill stations and bind it to stationList, so
     * stationList must already come from an open station dialog.
     */
    void loadStations() {
        if (prefs.getString2("PREF_TIKET_STATION").contentEquals("")) {
            trainApi.fetchStations(prefs.getString2("PREF_TIKET_KAI_TOKEN"), new ApiStrings.ResponseListener() {

                @Override
                public void onResponse(String response) {
                    try {
                        // The raw response is saved before parsing, so later calls take the cached
                        // branch even if parsing here fails.
                        prefs.setString("PREF_TIKET_STATION", response);
                        JSONObject object = new JSONObject(response);
                        JSONArray array = object.getJSONObject(FieldKeys.decode("")).getJSONArray(Quota.decode(""));
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject station = array.getJSONObject(i);
                            // Each entry becomes a ProductQuantity from three string fields under
                            // decoded keys, with an empty string as the fourth argument.
                            stations.add(new ProductQuantity(
                                    station.getString(FieldKeys.decode("")),
                                    station.getString(Quota.decode("")),
                                    station.getString(FieldKeys.decode("")), ""));
                        }
                        AirportPinnedAdapter adapter = new AirportPinnedAdapter(context, stations, R.layout.list_bandara);
                        stationList.setAdapter(adapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            JSONObject object = null;
            try {
                // Cleared first, so reopening the dialog rebuilds the list instead of appending to
                // it.
                stations.clear();
                object = new JSONObject(prefs.getString2("PREF_TIKET_STATION"));
                JSONArray jsonArray = object.getJSONObject(BluetoothEntry.decode("")).getJSONArray(City.decode(""));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject station = jsonArray.getJSONObject(i);
                    stations.add(new ProductQuantity(
                            station.getString(BluetoothEntry.decode("")),
                            station.getString(City.decode("")),
                            station.getString(BluetoothEntry.decode("")), ""));
                }
                AirportPinnedAdapter adapter = new AirportPinnedAdapter(context, stations, R.layout.list_bandara);
                stationList.setAdapter(adapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void downloadFile(String uRl) {
        // The download is enqueued only when hasIntentHandler returns true; otherwise a toast is
        // shown instead.
        if (hasIntentHandler(getActivity())) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(uRl));
            request.setDescription(BluetoothEntry.decode(""));
            request.setTitle(City.decode(""));

            // Media scanning and a completion notification are requested only on SDK 11 and above.
            if (Build.VERSION.SDK_INT >= 11) {
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }
            // The file is saved into the public Downloads directory under a decoded file name.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, BluetoothEntry.decode(""));

            // get download service and enqueue file
            DownloadManager manager = (DownloadManager) context.getSystemService(City.decode(""));
            manager.enqueue(request);
            Toast.makeText(context, BluetoothEntry.decode(""), Toast.LENGTH_LONG).show();

        } else {
            Toast.makeText(context, City.decode(""), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // prefs is set in onCreateView, which runs before onResume, so it is available here;
        // logged-out users skip the token check.
        if (prefs.getBoolean2("PREF_LOGIN")) {
            String ktrain = prefs.getString2("PREF_TIKET_KAI_TOKEN");
            // Request a new token when the stored one is missing or malformed
            if (ktrain.contentEquals("") || ktrain.contentEquals("null") || ktrain == null || ktrain.length() != 40) {
                // The new token is stored only when the response parses; nothing else waits on
                // this call.
                authApi.requestKaiToken(new ApiClient.ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject object = null;
                        try {
                            object = new JSONObject(response);
                            prefs.setString("PREF_TIKET_KAI_TOKEN", object.getString(Contact.decode("")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

}
