/*
 * Runs a train ticket search form. Tapping the origin or destination field checks the login flag,
 * opens a full-screen station picker and calls fetchStations. That request stores the server
 * response in PrefsManager, and parseStations then fills allStations and filteredStations from the
 * stored copy. Typing in the picker narrows filteredStations, and tapping a row stores the station
 * in originStation or destinationStation. searchTrains checks those stations, the calendar-picked
 * dates and the spinner passenger counts. It then either shows the first error or starts
 * TrainScheduleActivity with the search as extras.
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
import android.widget.Spinner;
import android.widget.Switch;

import com.prilarel.paytren.LoginActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.adapter.AirportPinnedAdapter;
import com.prilarel.paytren.gcm.StringXorDecoder;
import com.prilarel.paytren.model.ItemRecord;
import com.prilarel.paytren.model.MovieItem;
import com.prilarel.paytren.model.ProductQuantity;
import com.prilarel.paytren.model.RecentNumber;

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
import org.json.JSONTokener;

public class TrainSearchFragment2 extends Fragment {
    Context context;
    Switch roundTripSwitch;
    EditText originInput, destinationInput, departureDateInput, returnDateInput, airportSearchInput;
    Button searchButton;
    List<String> adultOptions = new ArrayList<>();
    List<String> infantOptions = new ArrayList<>();
    Spinner adultSpinner;
    Spinner infantSpinner;
    LinearLayout returnDateLayout, reloadLayout;
    /**
     * Full station list rebuilt by parseStations. The search watcher filters it into
     * filteredStations, which is the list the picker's adapter actually displays.
     */
    ArrayList<ProductQuantity> allStations = new ArrayList();
    ArrayList<ProductQuantity> filteredStations = new ArrayList();
    ListView airportList;
    /**
     * Set only by a tap on a picker row, so it stays null until the user picks one. searchTrains
     * treats null as an empty field even if the text box has content.
     */
    ProductQuantity originStation = null;
    ProductQuantity destinationStation = null;
    /**
     * One dialog serves both station fields. Which field receives the choice is decided by the
     * view captured when the dialog is opened.
     */
    Dialog searchDialog;
    PrefsManager session;
    DialogHelper uiHelper;
    /**
     * A copy of the resource configuration. Its locale drives every DateFormat.LONG parse of the
     * date fields, so the text in those fields has to be in that locale's long date style.
     */
    Configuration configuration;
    /**
     * Turns the parsed departure and return dates into the string form put into the schedule
     * intent.
     */
    DateFormat intentDateFormat;
    DateFormat dateFormat;
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_train,
                container, false);

        context = getActivity();
        uiHelper = new DialogHelper(context);
        session = new PrefsManager(context);
        searchDialog = new Dialog(context);
        configuration = new Configuration(getResources().getConfiguration());
        // A window feature has to be requested before setContentView adds content, so these two
        // calls cannot swap places.
        searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        searchDialog.setContentView(R.layout.dialog_bandara);
        // Sets the size after the content view, stretching the picker to fill the screen.
        searchDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        intentDateFormat = new SimpleDateFormat("");
        dateFormat = new SimpleDateFormat(DialogHelper.decrypt(""));
        originInput = (EditText) rootView.findViewById(R.id.et_kota_asal);
        destinationInput = (EditText) rootView.findViewById(R.id.et_kota_tujuan);
        departureDateInput = (EditText) rootView.findViewById(R.id.et_tanggal_berangkat);
        returnDateInput = (EditText) rootView.findViewById(R.id.et_tanggal_kembali);
        adultSpinner = (Spinner) rootView.findViewById(R.id.sp_dewasa);
        infantSpinner = (Spinner) rootView.findViewById(R.id.sp_bayi);
        roundTripSwitch = (Switch) rootView.findViewById(R.id.switch_pp);
        returnDateLayout = (LinearLayout) rootView.findViewById(R.id.ll_tgl_kembali);
        // Starts hidden because the switch starts unchecked. The listener below keeps visibility
        // in step with the switch.
        returnDateLayout.setVisibility(View.GONE);

        roundTripSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Hiding the row leaves any typed return date in place. searchTrains ignores that
                // value whenever the switch is off.
                if (b==true) {
                    returnDateLayout.setVisibility(View.VISIBLE);
                }
                else{
                    returnDateLayout.setVisibility(View.GONE);
                }
            }
        });

        searchButton = (Button) rootView.findViewById(R.id.btn_cari_tiket);
        // Both station fields share one listener, which uses the clicked view to decide where the
        // chosen station goes.
        originInput.setOnClickListener(fieldClickListener);
        destinationInput.setOnClickListener(fieldClickListener);
        departureDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uiHelper.showCalendarDialog(departureDateInput, 1);
            }
        });
        returnDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uiHelper.showCalendarDialog(returnDateInput, 1);
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchTrains();
            }
        });

        // The lists are fields, and onCreateView can run again on the same fragment instance when
        // its view is recreated, so clearing first stops the spinner options from doubling up.
        adultOptions.clear();
        infantOptions.clear();

        // searchTrains passes the selected spinner item to Integer.parseInt, so every option here
        // must be an integer string or the infant/adult comparison throws NumberFormatException.
        adultOptions.add("");
        adultOptions.add("");
        adultOptions.add("");
        adultOptions.add(MovieItem.decode(""));

        infantOptions.add("");
        infantOptions.add("");
        infantOptions.add("");
        infantOptions.add("");
        infantOptions.add(DialogHelper.decrypt(""));



        ArrayAdapter<String> getAdults = new ArrayAdapter(context, R.layout.list_spinner, adultOptions);
        adultSpinner.setAdapter(getAdults);
        ArrayAdapter<String> getInfants = new ArrayAdapter(context, R.layout.list_spinner, infantOptions);
        infantSpinner.setAdapter(getInfants);

        return rootView;
    }

    /**
     * Every failing check adds a message and clears canContinue, but only the first message is
     * shown. The intent is built only when all checks pass.
     */
    public void searchTrains(){
        Calendar currentDate = Calendar.getInstance();
        Calendar departureDate = Calendar.getInstance();
        boolean canContinue = true;
        ArrayList<String> errors = new ArrayList();
        String origin = originInput.getText().toString();
        String destination = destinationInput.getText().toString();
        String departDateString = departureDateInput.getText().toString();
        String returnDateString = returnDateInput.getText().toString();
        String adults = adultSpinner.getSelectedItem().toString();
        String infants = infantSpinner.getSelectedItem().toString();

        // Needs both the field text and a station object chosen from the picker. Text alone fails
        // this check.
        if(TextUtils.isEmpty(origin) || originStation == null){
            errors.add(originInput.getHint().toString());
            canContinue = false;
        }
        if(TextUtils.isEmpty(destination) || destinationStation == null){
            errors.add(destinationInput.getHint().toString());
            canContinue = false;
        }
        if(TextUtils.isEmpty(departDateString)){
            errors.add(getResources().getString(R.string.err_empty_depart_date));
            canContinue = false;
        }else{

            try {
                // A date-only parse gives local midnight. On ParseException the stack trace is
                // only printed, so an unparseable date skips both range checks below without
                // adding an error.
                departureDate.setTime(DateFormat.getDateInstance(DateFormat.LONG, configuration.locale).parse(departDateString));
                // x is how far the departure lies in the past. Today passes because x is under a
                // day: at 15:00 it is 15 hours. Yesterday at 15:00 gives 39 hours, which is over
                // 24 hours, so it is rejected.
                long x = currentDate.getTimeInMillis() - departureDate.getTimeInMillis();

                if(x > 24 * 60 * 60 * 1000) {
                    errors.add(context.getString(R.string.maaf_tanggal_sudah_lewat));
                    canContinue = false;
                }
                System.out.println(context.getString(R.string.selisih_hari) + ((departureDate.getTimeInMillis() - currentDate.getTimeInMillis()) / 24 / 60 / 60 / 1000));
                // Integer division truncates to whole days. For a departure 90 days out, checked
                // at 10:00 today, the gap is 89 days 14 hours, which truncates to 89, so it is
                // allowed. A departure 91 days out gives 90 and is rejected.
                if (((departureDate.getTimeInMillis()-currentDate.getTimeInMillis())/24/60/60/1000)>=90){
                    errors.add(context.getString(R.string.tanggal_keberangkatan_tidak_lebih_dari_90hari));
                    canContinue = false;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // A return date is required only for a round trip. The next block compares the two dates
        // only when both apply.
        if(TextUtils.isEmpty(returnDateString) && roundTripSwitch.isChecked()){
            errors.add(getResources().getString(R.string.err_empty_return_date));
            canContinue = false;
        }
        if (!TextUtils.isEmpty(returnDateString) && roundTripSwitch.isChecked()) {

            try {
                Date departSch = DateFormat.getDateInstance(DateFormat.LONG, configuration.locale).parse(departDateString);
                Date returnSch = DateFormat.getDateInstance(DateFormat.LONG, configuration.locale).parse(returnDateString);

                System.out.println(context.getString(R.string.selisih_tanggal) + departSch.compareTo(returnSch));
                // compareTo is positive only when departure comes after return, so a same-day
                // return is accepted.
                if (departSch.compareTo(returnSch) > 0) {
                    canContinue = false;
                    errors.add(context.getString(R.string.tangal_pulang_minimal_harus_sama_atau_lebih_besar));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Each infant needs an accompanying adult. For example, 2 infants with 1 adult fails this
        // check.
        if(Integer.parseInt(infants)>Integer.parseInt(adults)){
            errors.add(getResources().getString(R.string.err_adult_infant));
            canContinue = false;
        }

        // Station codes are compared ignoring case. The null guard is needed because the earlier
        // checks only record errors and do not return.
        if(originStation != null && destinationStation != null) if (originStation.getCode().equalsIgnoreCase(destinationStation.getCode())){
            errors.add(context.getString(R.string.stasiun_asal_dif));
            canContinue = false;
        }

        // canContinue is cleared only next to an errors.add call, so errors is non-empty here and
        // get(0) cannot go out of range.
        if(canContinue==false) {
            DialogHelper dialogHelper2 = new DialogHelper(context);
            dialogHelper2.showTextDialog(context.getString(R.string.info), errors.get(0));
            return;
        }

        // Reaching this point means both station checks passed, so originStation and
        // destinationStation are non-null below.
        Intent i = new Intent(context, TrainScheduleActivity.class);
        originStation.getCategory().equalsIgnoreCase(destinationStation.getCategory());
        i.putExtra(DialogHelper.decrypt(""), session.getString2(""));
        i.putExtra(MovieItem.decode(""), originStation.getCode());
        i.putExtra(DialogHelper.decrypt(""), destinationStation.getCode());
        i.putExtra(MovieItem.decode(""), originInput.getText().toString());
        i.putExtra(DialogHelper.decrypt(""), destinationInput.getText().toString());
        try {
            i.putExtra(MovieItem.decode(""), intentDateFormat.format(DateFormat.getDateInstance(DateFormat.LONG, configuration.locale).parse(departDateString)));
            if(roundTripSwitch.isChecked()){
                i.putExtra(DialogHelper.decrypt(""), intentDateFormat.format(DateFormat.getDateInstance(DateFormat.LONG, configuration.locale).parse(returnDateString)));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        i.putExtra(MovieItem.decode(""), adults);
        i.putExtra(DialogHelper.decrypt(""), "");
        i.putExtra(MovieItem.decode(""), infants);
        if(roundTripSwitch.isChecked()) {
            i.putExtra(DialogHelper.decrypt(""), 1);
        }else{
            i.putExtra(MovieItem.decode(""), 0);
        }
        i.putExtra(DialogHelper.decrypt(""), MovieItem.decode(""));
        startActivity(i);

    }

    /**
     * Opening the picker requires the session's login flag. Otherwise a Snackbar offers login,
     * launched on the host activity with request code 300, so the result goes to that activity
     * rather than this fragment.
     */
    View.OnClickListener fieldClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if(!session.getBoolean2("")){
                Snackbar.make(view, R.string.silahkan_login, Snackbar.LENGTH_LONG).setAction(R.string.masuk, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Activity) context).startActivityForResult(new Intent(context, LoginActivity.class), 300);
                    }
                }).show();
                return;
            }
            searchDialog.show();
            airportSearchInput = (EditText) searchDialog.findViewById(R.id.et_cariBandara);
            // Clears the query left over from the previous time the dialog was opened.
            airportSearchInput.setText("");
            airportSearchInput.addTextChangedListener(searchTextWatcher);
            airportList = (ListView) searchDialog.findViewById(R.id.lv_bandara);
            // Registered again on every open because setOnItemClickListener replaces the old
            // listener. The new one captures the field that opened the dialog this time.
            airportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapter, View arg1,
                                        int pos, long arg3) {
                    ProductQuantity item = (ProductQuantity) adapter.getItemAtPosition(pos);
                    // Only rows of item type 0 can be chosen. Tapping any other row leaves the
                    // dialog open and the selection unchanged.
                    if(item.getItemType()==0) {
                        ((EditText) view).setText(item.getName() + RecentNumber.decode("") + item.getCode() + StringXorDecoder.decode(""));
                        // Any field other than the origin field is treated as the destination
                        // field.
                        if(view.getId()==originInput.getId()){
                            originStation = item;
                        }else{
                            destinationStation = item;
                        }
                        searchDialog.dismiss();
                    }
                }
            });
            reloadLayout = (LinearLayout) searchDialog.findViewById(R.id.ll_muatulang);
            // The station list is requested again on every open and filled in asynchronously once
            // the response arrives.
            fetchStations();
        }
    };
    TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Rebuilds filteredStations from allStations on each edit.
            String text = editable.toString();
            int textLength = text.length();
            filteredStations.clear();
            for (ProductQuantity c : allStations) {
                // A station is considered only if its name is at least as long as the query. For
                // example, a 4-letter query skips a station whose name has 3 letters, even when
                // its code or city would match. Candidates then match on name plus code, or else
                // on city, all lowercased.
                if (textLength <= c.getName().length()) {
                    if (c.getName().toLowerCase().concat(ApiClient.decode("")).concat(c.getCode().toLowerCase()).concat(ItemRecord.decode("")).contains(text.toString().toLowerCase())) {
                        filteredStations.add(c);
                    } else if (c.getCity().toLowerCase().contains(text.toString().toLowerCase())) {
                        filteredStations.add(c);
                    }
                }
            }
            // A new adapter is created on every edit instead of notifying the existing one.
            AirportPinnedAdapter apa = new AirportPinnedAdapter(context, filteredStations, R.layout.list_bandara);
            airportList.setAdapter(apa);
        }
    };

    /**
     * Reads the cached server response from session rather than taking it as a parameter. That is
     * why fetchStations stores the response before calling this method. A status mismatch removes
     * the cached preference and leaves the lists untouched.
     */
    void parseStations(){
        try {
            JSONObject jo = new JSONObject(session.getString2(""));
            if(!jo.getString(DialogHelper.decrypt("")).equalsIgnoreCase(MovieItem.decode(""))){
                session.removePref("");
            }else{
                // Both lists are cleared before the payload type is known. If a JSONException
                // occurs later, they stay empty.
                allStations.clear();
                filteredStations.clear();
                String response = jo.getString(DialogHelper.decrypt(""));
                // nextValue only tells whether the payload is an object or an array. The payload
                // itself is then read again from jo with the matching getter.
                final Object stationsJson = new JSONTokener(response).nextValue();
                if (stationsJson instanceof JSONObject) {
                    final JSONObject json = jo
                            .getJSONObject(MovieItem.decode(""));

                    // An object payload is handled as a message from the server and may be shown
                    // in a dialog. No stations are added in this case.
                    if (json!=null && json.getString(DialogHelper.decrypt("")).equalsIgnoreCase("")) {
                        uiHelper.showTextDialog(MovieItem.decode(""),
                                json.getString(DialogHelper.decrypt("")));
                    }
                } else if (stationsJson instanceof JSONArray) {

                    final JSONArray stations = jo
                            .getJSONArray(MovieItem.decode(""));


                    for(int i = 0; i < stations.length(); i++){
                        JSONObject value = stations.getJSONObject(i);
                        // Each array element becomes one ProductQuantity built from three of its
                        // string fields plus a constant.
                        allStations.add(new ProductQuantity(value.getString(DialogHelper.decrypt("")),
                                value.getString(""),
                                value.getString(MovieItem.decode("")),
                                ""));
                    }
                    // An empty array shows the reload row inside the dialog. A non-empty one hides
                    // it.
                    if(allStations.size()==0){
                        reloadLayout.setVisibility(View.VISIBLE);
                    }else{
                        reloadLayout.setVisibility(View.GONE);
                    }
                    // Resets the visible list to every station, so any earlier filter text no
                    // longer applies until the next edit.
                    filteredStations.addAll(allStations);
                    AirportPinnedAdapter apa = new AirportPinnedAdapter(context, filteredStations, R.layout.list_bandara);
                    airportList.setAdapter(apa);


                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the request from session values and posts it through ApiClient2.postEncrypted. The
     * start and finish listeners open and close the wait dialog, and no error listener is passed.
     * A JSONException while building the parameters is only printed, and the request is still
     * sent.
     */
    void fetchStations(){
        JSONObject param = new JSONObject();
        try {
            param.put(DialogHelper.decrypt(""), session.getString2(""));
            param.put(MovieItem.decode(""), session.getString2(""));
            param.put(DialogHelper.decrypt(""), MovieItem.decode(""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient2.postEncrypted(context, "", param.toString(), new ApiClient2.StartListener() {
            @Override
            public void onStart() {

                uiHelper.showWaitDialog();
            }
        }, new ApiClient2.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                // Caches the response before parsing because parseStations reads only from
                // session.
                session.setString("", response);
                parseStations();
            }
        }, null, new ApiClient2.FinishListener(){
            @Override
            public void onFinish(){
                uiHelper.dismissProgress();
            }
        });
    }
}
