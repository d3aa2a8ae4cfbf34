/*
 * Shows ferry departures for a route and date, and lets the user pick one to continue booking.
 * onCreate reads a Gson-encoded route and three passenger counts from the launching intent, then
 * writes the header: route direction, formatted date and the passenger total. It then calls
 * loadSchedule, which builds a request from session values and intent extras and posts it
 * encrypted. On success, the returned array is appended to schedules and bound to the list through
 * FerryScheduleAdapter. Tapping a row checks a blocking field and the departure time, then
 * forwards the extras plus the chosen row to FerryPassengersActivity, or starts this activity
 * again.
 */
package com.prilarel.paytren.Transaksi.Ferry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prilarel.paytren.ExtraNames;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.adapter.FerryScheduleAdapter;
import com.prilarel.paytren.model.ActionKeys2;
import com.prilarel.paytren.model.Invoice;
import com.prilarel.paytren.model.LicenseInfo;
import com.prilarel.paytren.model.RuteModel;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FerryScheduleActivity extends AppCompatActivity {
    /**
     * Preferences store whose values fill most of the fields of the schedule request.
     */
    PrefsManager session;
    DialogHelper progress;
    Context context;
    TextView routeText;
    TextView dateText;
    ImageButton backButton;
    Intent intent;
    ListView scheduleList;
    /**
     * Backing list for the adapter; each successful load appends to it rather than replacing it.
     */
    ArrayList<JSONObject> schedules = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ferry_schedule);
        session = new PrefsManager(this);
        progress = new DialogHelper(this);
        context = this;
        intent = getIntent();
        routeText = (TextView) findViewById(R.id.tv_rute);
        dateText = (TextView) findViewById(R.id.tv_tanggal);
        backButton = (ImageButton) findViewById(R.id.ib_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The launching screen must supply the route as a JSON string extra matching RuteModel;
        // its ports fill the header.
        RuteModel rute = new Gson().fromJson(intent.getStringExtra(Invoice.decode("")), RuteModel.class);

        // Total passengers is the sum of three numeric string extras, for example 2 + 1 + 0 gives
        // 3 for n_passengers; a null or non-numeric extra makes Integer.parseInt throw here.
        int nPeople = Integer.parseInt(intent.getStringExtra(RuteModel.decode(""))) +
                Integer.parseInt(intent.getStringExtra(Invoice.decode(""))) +
                Integer.parseInt(intent.getStringExtra(RuteModel.decode("")));

        Calendar calendar = Calendar.getInstance();


        // Picks the header direction from an extra compared with a marker: on a match the ports
        // read from then to; otherwise they are swapped and a different date extra is formatted
        // and parsed.
        if (intent.getStringExtra(Invoice.decode("")).equalsIgnoreCase(RuteModel.decode(""))) {
            routeText.setText(rute.getPort_from() +Invoice.decode("")+rute.getPort_to());
            dateText.setText(""+AppUtils.formatDateWith(RuteModel.decode(""),Invoice.decode(""),intent.getStringExtra(RuteModel.decode("")))+Invoice.decode("")+String.format(getString(R.string.n_passengers),nPeople));
            // calendar takes the parsed date and is read only by the day-of-week check further
            // down.
            calendar.setTime(AppUtils.parseDate(RuteModel.decode(""),intent.getStringExtra(Invoice.decode(""))));

        }else {
            routeText.setText(rute.getPort_to() +RuteModel.decode("")+rute.getPort_from());
            dateText.setText(""+AppUtils.formatDateWith(Invoice.decode(""),RuteModel.decode(""),intent.getStringExtra(Invoice.decode("")))+RuteModel.decode("")+String.format(getString(R.string.n_passengers),nPeople));
            calendar.setTime(AppUtils.parseDate(Invoice.decode(""),intent.getStringExtra(RuteModel.decode(""))));
        }
        scheduleList = (ListView) findViewById(R.id.lv_schedule);
        scheduleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {

                // Each row is one of the JSONObjects that loadSchedule put into schedules.
                JSONObject jadwal = (JSONObject) parent.getItemAtPosition(position);
                // The target starts as this class; the passenger branches retarget it with
                // setClass, while the else branch of the leg check keeps it and reopens this
                // screen.
                final Intent payIntent = new Intent(context,FerryScheduleActivity.class);

                try {
                    // A nonzero value in this schedule field stops the selection and shows a
                    // dialog instead.
                    if (jadwal.getInt(ActionKeys2.decode(""))!=0){
                        progress.showTextDialog(ExtraNames.decode(""),ActionKeys2.decode(""));
                        return;
                    }

                    // departureDate is the current moment; it is compared against the departure
                    // built below from the chosen date plus the row's hour and minute.
                    Calendar departureDate = Calendar.getInstance();
                    // The launching extras are carried forward, and the chosen row's values are
                    // added to them for the next screen.
                    Bundle bundle = intent.getExtras();
                    // When this extra is non-empty, the row goes straight to the passenger screen
                    // and no departure-time check runs.
                    if (!intent.getStringExtra(ExtraNames.decode("")).equalsIgnoreCase("")){
                        payIntent.setClass(context,FerryPassengersActivity.class);
                        try {
                            bundle.putString(ExtraNames.decode(""),jadwal.getString(""));
                            bundle.putString(ActionKeys2.decode(""),jadwal.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        payIntent.putExtras(bundle);
                        startActivity(payIntent);
                        return;
                    }
                    if (intent.getStringExtra(ActionKeys2.decode("")).equalsIgnoreCase(ExtraNames.decode(""))) {
                        Calendar departureTime = Calendar.getInstance();
                        // Starts from the selected travel date; the time of day is then replaced
                        // from the row's departure string.
                        departureTime.setTime(AppUtils.parseDate(ActionKeys2.decode(""),intent.getStringExtra(ExtraNames.decode(""))));
                        String timeDepartureDB = jadwal.getString(ActionKeys2.decode(""));
                        String timeDepStrings[] = timeDepartureDB.split(ExtraNames.decode(""));
                        // The split must give at least two numeric parts: the first is the hour
                        // and the second the minute. Calendar.HOUR is the 12-hour field, and
                        // seconds keep the current time's value.
                        departureTime.set(Calendar.HOUR,Integer.parseInt(timeDepStrings[0]));
                        departureTime.set(Calendar.MINUTE,Integer.parseInt(timeDepStrings[1]));
                        // A departure already in the past shows the passed-departure message and
                        // keeps the user on this list.
                        if (departureDate.after(departureTime)){
                            progress.showTextDialog(ActionKeys2.decode(""),getString(R.string.jam_berangkat_sudah_lewat));
                            return;
                        }

                        // On a match, the chosen row completes the selection and the passenger
                        // screen opens; otherwise this screen is reopened with the first choice
                        // stored in the bundle.
                        if (intent.getStringExtra(ExtraNames.decode("")).equalsIgnoreCase(ActionKeys2.decode(""))){
                            payIntent.setClass(context,FerryPassengersActivity.class);
                            try {
                                bundle.putString(ExtraNames.decode(""),jadwal.getString(""));
                                bundle.putString(ActionKeys2.decode(""),jadwal.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            payIntent.putExtras(bundle);
                            startActivity(payIntent);
                            return;
                        }else {
                            // reopen this screen to pick the other leg of the trip
                            try {
                                // These keys tell the next instance of this screen which schedule
                                // was already chosen.
                                bundle.putString(ExtraNames.decode(""),ActionKeys2.decode(""));
                                bundle.putString(ExtraNames.decode(""),jadwal.getString(""));
                                bundle.putString(ActionKeys2.decode(""),jadwal.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            payIntent.putExtras(bundle);
                            startActivity(payIntent);
                            return;
                        }


                    }else {
                        Calendar departureTime = Calendar.getInstance();
                        // This branch parses a different date extra with a different pattern from
                        // the branch above.
                        departureTime.setTime(AppUtils.parseDate(ExtraNames.decode(""),intent.getStringExtra(ActionKeys2.decode(""))));
                        String timeDepartureDB = jadwal.getString(ExtraNames.decode(""));
                        String timeDepStrings[] = timeDepartureDB.split(ActionKeys2.decode(""));
                        departureTime.set(Calendar.HOUR,Integer.parseInt(timeDepStrings[0]));
                        departureTime.set(Calendar.MINUTE,Integer.parseInt(timeDepStrings[1]));
                        if (departureDate.after(departureTime)){
                            progress.showTextDialog(ExtraNames.decode(""),getString(R.string.jam_berangkat_sudah_lewat));
                            return;
                        }
                        // Writes the chosen row into this activity's own intent, so it is included
                        // in the extras copied on the next line.
                        intent.putExtra(ActionKeys2.decode(""),jadwal.toString());
                        payIntent.setClass(context,FerryPassengersActivity.class);
                        payIntent.putExtras(intent.getExtras());
                        startActivity(payIntent);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
        if (calendar.get(Calendar.DAY_OF_WEEK) != 1){
            calendar.get(Calendar.DAY_OF_WEEK);
        }
        // Arguments are positional: the first two are parsed as dates inside loadSchedule whatever
        // their names say. departureDate and isRoundTrip are also passed on to the adapter; the
        // boolean extra defaults to false.
        loadSchedule(intent.getStringExtra(Invoice.decode("")), intent.getStringExtra(RuteModel.decode("")), intent.getStringExtra(Invoice.decode("")),
                intent.getStringExtra(""), intent.getStringExtra(RuteModel.decode("")), intent.getStringExtra(Invoice.decode("")), intent.getStringExtra(RuteModel.decode("")),
                intent.getBooleanExtra(Invoice.decode(""),false));
    }

    void loadSchedule(String adult, String boys, String infantQty, String idRoute, final String departureDate, String returnDate, String passengerQty, final boolean isRoundTrip) {
        Log.d(RuteModel.decode(""),Invoice.decode("")+idRoute+RuteModel.decode("")+returnDate);
        JSONObject jso = new JSONObject();
        try {
            jso.put(Invoice.decode(""), session.getString2(""));
            jso.put(RuteModel.decode(""),  session.getString2(""));
            jso.put(Invoice.decode(""), session.getString2(""));
            jso.put(RuteModel.decode(""), Invoice.decode(""));
            jso.put(RuteModel.decode(""), session.getString2(""));
            jso.put(Invoice.decode(""), session.getString2(""));
            // Converts the first date argument from one pattern to another by parsing and
            // reformatting it.
            jso.put(RuteModel.decode(""), AppUtils.formatDate(AppUtils.parseDate(Invoice.decode(""),adult),RuteModel.decode("")));
            // When the second date equals the marker value, a fixed value is sent instead of
            // parsing it, so that placeholder never reaches parseDate.
            if (!boys.equalsIgnoreCase(Invoice.decode(""))){
                jso.put(RuteModel.decode(""),AppUtils.formatDate( AppUtils.parseDate(Invoice.decode(""),boys),RuteModel.decode("")));
            }else {
                jso.put(RuteModel.decode(""),Invoice.decode(""));
            }
            jso.put(Invoice.decode(""), infantQty);
            jso.put(RuteModel.decode(""), idRoute);
            jso.put(Invoice.decode(""), departureDate);
            jso.put(RuteModel.decode(""), returnDate);
            jso.put(Invoice.decode(""),passengerQty);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The start callback shows the wait dialog and the finish callback dismisses it; the third
        // listener slot is passed as null.
        ApiClient2.postEncrypted(this, "", jso.toString(), new ApiClient2.StartListener() {
            @Override
            public void onStart() {
                progress.showWaitDialog();
            }
        }, new ApiClient2.SuccessListener() {
            @Override
            public void onSuccess(String jsonResult) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonResult);


                    // A missing array key throws JSONException, which is caught, so the list keeps
                    // its previous contents.
                    JSONArray array = jsonObject.getJSONArray(LicenseInfo.decode(""));
                    for (int i = 0; i < array.length(); i++) {

                        schedules.add(array.getJSONObject(i));

                    }
                    // A new adapter is bound on each success, over the same accumulated schedules
                    // list.
                    FerryScheduleAdapter adapter = new FerryScheduleAdapter(context, R.layout.list_ferry_schedule, schedules,departureDate,isRoundTrip);
                    scheduleList.setAdapter(adapter);

                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }
        }, null, new ApiClient2.FinishListener() {
            @Override
            public void onFinish() {
                progress.dismissProgress();

            }
        });
    }
}
