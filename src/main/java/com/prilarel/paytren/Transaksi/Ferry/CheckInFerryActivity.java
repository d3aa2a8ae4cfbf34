/*
 * Collects the search inputs for a ferry trip and opens the schedule screen with them. The inputs
 * are passenger counts per age group, a route, a departure date and an optional return date. The
 * route, the route's JSON model and both switch states are kept in PrefsManager, so a later launch
 * restores the last choices in onCreate. Route picking and searching need the session's logged-in
 * flag; without it LoginActivity opens. searchFerry checks every rule first and starts
 * FerryScheduleActivity only when none failed. The adult spinner drives updateInfantOptions, which
 * keeps the infant spinner's options within the adult count.
 */
package com.prilarel.paytren.Transaksi.Ferry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prilarel.paytren.ApiFieldKeys;
import com.prilarel.paytren.LoginActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.Utility.ApiStrings;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.model.AdditionalItemView;
import com.prilarel.paytren.model.DigitSeparator;
import com.prilarel.paytren.model.RouteRecord;
import com.prilarel.paytren.model.RssItem;
import com.prilarel.paytren.model.RuteModel;
import com.prilarel.paytren.model.TransactionRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CheckInFerryActivity extends AppCompatActivity {

    Spinner adultSpinner, childSpinner, infantSpinner;
    ArrayAdapter<String> infantAdapter;
    /**
     * Backing list of infantAdapter; it starts empty and is refilled in place by
     * updateInfantOptions, so the adapter must be notified after each change.
     */
    ArrayList<String> infantOptions = new ArrayList<>();
    Context context;
    EditText originField;
    EditText departDateField;
    EditText returnDateField;
    TextView routeLabel;
    Switch openTicketSwitch;
    Switch roundTripSwitch;
    LinearLayout returnLayout;
    Button searchButton;

    /**
     * Route code and name come from the stored session on launch or from the route picker's
     * result, and are passed on unchanged by searchFerry.
     */
    String routeCode, routeName;
    /**
     * Parsed from stored JSON; it stays null until a route has been chosen once, and it decides
     * whether the open-ticket switch is offered.
     */
    RuteModel selectedRoute;
    DialogHelper dialogHelper;
    PrefsManager session;
    Gson gson;

    /**
     * Listeners are attached before the saved switch states are applied, so a restored state runs
     * the same handlers as a user tap.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_check_in_ferry);

        dialogHelper = new DialogHelper(this);
        session = new PrefsManager(this);
        context = this;
        gson = new Gson();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        adultSpinner = (Spinner) findViewById(R.id.sp_adult);
        childSpinner = (Spinner) findViewById(R.id.sp_child);
        infantSpinner = (Spinner) findViewById(R.id.sp_infant);
        originField = (EditText) findViewById(R.id.et_origindes);
        departDateField = (EditText) findViewById(R.id.et_departdate);
        returnDateField = (EditText) findViewById(R.id.et_returndate);
        routeLabel = (TextView) findViewById(R.id.tv_rute);
        openTicketSwitch = (Switch) findViewById(R.id.switch_openticket);
        roundTripSwitch = (Switch) findViewById(R.id.sw_roundtrip);
        searchButton = (Button) findViewById(R.id.btn_search);
        returnLayout = (LinearLayout) findViewById(R.id.ll_return);

        // Spinner entries must parse as integers, because the adult listener calls
        // Integer.parseInt on the selected text.
        String[] adult = {"", "", "", DigitSeparator.decode(""), TransactionRecord.decode(""), DigitSeparator.decode(""),
                TransactionRecord.decode(""), DigitSeparator.decode(""), TransactionRecord.decode(""), DigitSeparator.decode("")};
        String[] child = {"", "", "", "", TransactionRecord.decode(""), DigitSeparator.decode(""),
                TransactionRecord.decode(""), DigitSeparator.decode("")};

        ArrayAdapter<String> adultSpinnerAdapter = new ArrayAdapter<String>(
                this, R.layout.list_spinner, adult
        );
        ArrayAdapter<String> childSpinnerAdapter = new ArrayAdapter<String>(
                this, R.layout.list_spinner, child
        );
        infantAdapter = new ArrayAdapter<String>(
                this, R.layout.list_spinner, infantOptions
        );

        adultSpinner.setAdapter(adultSpinnerAdapter);
        childSpinner.setAdapter(childSpinnerAdapter);
        infantSpinner.setAdapter(infantAdapter);

        // Android also fires this for the initial selection, which fills the infant spinner on
        // first layout.
        adultSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                updateInfantOptions(Integer.parseInt(adultSpinner.getSelectedItem().toString()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        departDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelper.showDatePicker(departDateField, AdditionalItemView.decode(""));
            }
        });

        returnDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelper.showDatePicker(returnDateField, ApiFieldKeys.decode(""));
            }
        });

        // Request code 1 is the only one onActivityResult handles; the login result under code 100
        // is ignored, so the user taps again after logging in.
        originField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (session.getBoolean("")) {
                    startActivityForResult(new Intent(CheckInFerryActivity.this, SelectRouteActivity.class), 1);
                } else {
                    startActivityForResult(new Intent(CheckInFerryActivity.this, LoginActivity.class), 100);
                }
            }
        });


        // Defaults are today for departure and tomorrow for return; the same calendar is moved
        // forward one day between the two formats.
        Calendar calendar = Calendar.getInstance();
        departDateField.setText(AppUtils.formatDate(calendar.getTime(), TransactionRecord.decode("")));
        calendar.add(Calendar.DATE, 1);
        returnDateField.setText(AppUtils.formatDate(calendar.getTime(), DigitSeparator.decode("")));
        originField.setText(session.getString(TransactionRecord.decode("")));
        routeCode = session.getString(DigitSeparator.decode(""));
        routeName = session.getString(TransactionRecord.decode(""));
        // Gson returns null here when nothing is stored, so the null check below leaves the switch
        // at its layout visibility.
        selectedRoute = gson.fromJson(session.getString(DigitSeparator.decode("")), RuteModel.class);

        if (selectedRoute != null) {
            // Only routes with category id 1 offer open tickets.
            if (selectedRoute.getCategoryId() == 1) {
                openTicketSwitch.setVisibility(View.VISIBLE);
            } else {
                openTicketSwitch.setVisibility(View.GONE);
            }
        }

        // Checking the switch replaces the return date with a fixed text and locks the field.
        // Unchecking rebuilds it as the departure date plus one day, so departing on the 10th
        // gives a return on the 11th.
        openTicketSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                session.putBoolean(RssItem.decode(""), isChecked);

                if (isChecked) {
                    returnDateField.setText(ApiStrings.decode(""));
                    returnDateField.setEnabled(false);
                } else {
                    returnDateField.setEnabled(true);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(AppUtils.parseDate(RssItem.decode(""), departDateField.getText().toString()));
                    calendar.add(Calendar.DATE, 1);
                    returnDateField.setText(AppUtils.formatDate(calendar.getTime(), ApiStrings.decode("")));
                }
            }
        });
        // setChecked fires the listener only when the value differs from the current one, so a
        // restored false changes nothing.
        openTicketSwitch.setChecked(session.getBoolean(TransactionRecord.decode("")));

        // The round-trip state only shows or hides the return row; the return date field keeps its
        // value either way.
        roundTripSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                session.putBoolean(RouteRecord.decode(""), isChecked);

                if (isChecked) {
                    returnLayout.setVisibility(View.VISIBLE);
                } else {
                    returnLayout.setVisibility(View.GONE);
                }
            }
        });
        roundTripSwitch.setChecked(session.getBoolean(DigitSeparator.decode("")));

        // The login check is repeated here because the session can change after onCreate.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (session.getBoolean("")) {
                    searchFerry();
                } else {
                    startActivityForResult(new Intent(CheckInFerryActivity.this, LoginActivity.class), 100);
                }
            }
        });
    }

    /**
     * Sets error for each failed check instead of returning early, so the date message and the
     * missing-route mark can both appear in one tap.
     */
    void searchFerry() {
        TransactionRecord.decode("");
        Boolean error = false;

        // The bound is now minus one day rather than the start of today, so a departure dated
        // today passes even if its parsed time is earlier than now.
        Calendar minDepartureDate = Calendar.getInstance();
        minDepartureDate.add(Calendar.DATE, -1);
        Date departDate = AppUtils.parseDate(DigitSeparator.decode(""), departDateField.getText().toString());
        if (departDate.before(minDepartureDate.getTime())) {
            error = true;
            dialogHelper.showMessage(TransactionRecord.decode(""), getString(R.string.tanggal_keberangkatan_sudah_lewat));
        }

        if (originField.getText().length() == 0) {
            error = true;
            originField.setError(getString(R.string.pilih_rute));
        }

        // Calendar.DAY_OF_WEEK is 1 for Sunday and 7 for Saturday. The flag becomes true if
        // departure falls on either, or if a round-trip return date does.
        boolean departWeekEnd = false;
        Calendar departureCal = Calendar.getInstance();
        departureCal.setTime(departDate);

        // Sunday or Saturday
        if (departureCal.get(Calendar.DAY_OF_WEEK) == 1 || departureCal.get(Calendar.DAY_OF_WEEK) == 7) {
            departWeekEnd = true;
        }

        // The intent is filled even when a check has failed; it is only discarded at the end.
        Intent intent = new Intent(CheckInFerryActivity.this, FerryScheduleActivity.class);
        intent.putExtra(DigitSeparator.decode(""), departDateField.getText().toString());

        // With an open ticket no return date is parsed or checked, and a fixed value is sent in
        // its place.
        if (openTicketSwitch.isChecked()) {
            intent.putExtra(TransactionRecord.decode(""), DigitSeparator.decode(""));
        } else {
            intent.putExtra(TransactionRecord.decode(""), returnDateField.getText().toString());
            Date returnDate = AppUtils.parseDate(DigitSeparator.decode(""), returnDateField.getText().toString());
            // A return before departure is an error only on a round trip; for one-way trips the
            // field's date is still sent but not judged.
            if (returnDate.before(departDate)) {
                if (roundTripSwitch.isChecked()) {
                    error = true;
                    dialogHelper.showMessage(TransactionRecord.decode(""), getString(R.string.tanggal_kembali_harus_lebih_besar));
                }
            }

            // A return on a weekend marks the trip only when round trip is on, matching the rule
            // for the date check above.
            Calendar returnCalendar = Calendar.getInstance();
            returnCalendar.setTime(returnDate);
            if (roundTripSwitch.isChecked() && (returnCalendar.get(Calendar.DAY_OF_WEEK) == 1 || returnCalendar.get(Calendar.DAY_OF_WEEK) == 7)) {
                departWeekEnd = true;
            }
        }

        intent.putExtra("", routeName);
        intent.putExtra(DigitSeparator.decode(""), routeCode);

        intent.putExtra(TransactionRecord.decode(""), DigitSeparator.decode(""));
        intent.putExtra(TransactionRecord.decode(""), adultSpinner.getSelectedItem().toString());
        intent.putExtra(DigitSeparator.decode(""), childSpinner.getSelectedItem().toString());
        intent.putExtra(TransactionRecord.decode(""), infantSpinner.getSelectedItem().toString());
        // The selected spinner texts are sent as strings, not integers; the receiving screen
        // parses them itself.
        intent.putExtra(DigitSeparator.decode(""), roundTripSwitch.isChecked() ? "" : "");

        intent.putExtra(TransactionRecord.decode(""), departWeekEnd);
        intent.putExtra(DigitSeparator.decode(""), gson.toJson(selectedRoute));

        // Starting the schedule screen is the only effect that depends on error; messages were
        // already shown by the checks.
        if (!error) {
            startActivity(intent);
        }
    }

    // Infant count follows the number of adults, capped at four.
    void updateInfantOptions(int adult) {
        // The cap reads the spinner directly while the loop bound uses the argument. The only
        // caller passes the same spinner value, so both agree. For 3 adults the options are 0 to
        // 3; for 6 they are 0 to 4.
        int numberOfAdult = Integer.parseInt(adultSpinner.getSelectedItem().toString());
        if (numberOfAdult < 5) {
            infantOptions.clear();
            for (int i = 0; i <= adult; i++) {
                infantOptions.add(String.valueOf(i));
            }
            infantAdapter.notifyDataSetChanged();
        } else {
            infantOptions.clear();
            for (int i = 0; i <= 4; i++) {
                infantOptions.add(String.valueOf(i));
            }
            infantAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A route returned from SelectRouteActivity updates the fields and clears the missing-route
     * error. It is also written to the session, which is what onCreate reads on the next launch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == RESULT_OK) {
            originField.setText(data.getStringExtra(TransactionRecord.decode("")));
            originField.setError(null);
            routeCode = data.getStringExtra(DigitSeparator.decode(""));
            routeName = data.getStringExtra("");
            selectedRoute = gson.fromJson(data.getStringExtra(TransactionRecord.decode("")), RuteModel.class);

            session.putString(DigitSeparator.decode(""), data.getStringExtra(TransactionRecord.decode("")));
            session.putString(DigitSeparator.decode(""), data.getStringExtra(TransactionRecord.decode("")));
            session.putString(DigitSeparator.decode(""), routeCode);
            session.putString(TransactionRecord.decode(""), data.getStringExtra(""));

            // selectedRoute is dereferenced without a null check here, so the picker's result must
            // include the route JSON.
            if (selectedRoute.getCategoryId() == 1) {
                openTicketSwitch.setVisibility(View.VISIBLE);
            } else {
                openTicketSwitch.setVisibility(View.GONE);
                // Unchecking fires the open-ticket listener, which unlocks the return field and
                // refills it with departure plus one day.
                openTicketSwitch.setChecked(false);
            }
        }
    }

    /**
     * Any menu item, including the up arrow enabled in onCreate, closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }
}
