/*
 * Lists train search results and runs a two-step pick on round trips. The first loadSchedule call
 * uses the outbound extras. On a round trip, the first tap stores that train's raw JSON in
 * departureJson and reloads the same list with the return extras. The next tap, or the only tap on
 * a one-way trip, sends the stored and tapped JSON strings with all the search extras to
 * TrainDetailActivity. trains and trainJsons are filled side by side, so one list position indexes
 * both.
 */
package com.prilarel.paytren.Transaksi.Train;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.adapter.TrainAdapter;
import com.prilarel.paytren.model.BookingModel;
import com.prilarel.paytren.model.StringDecoder;
import com.prilarel.paytren.model.TrainTrip;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Train schedules of the search (TrainSearchFragment): the departures, then on a round trip the
 * returns, in the same list. The chosen trains go to TrainDetailActivity as JSON with the search
 * extras.
 */
public class TrainScheduleActivity extends AppCompatActivity {
    Context context;
    Intent searchIntent;
    TextView routeText, dateText;
    ListView scheduleList;
    ArrayList<BookingModel> trains = new ArrayList<>();
    /**
     * Raw JSON of each row, at the same index as trains. It is forwarded as received rather than
     * re-serialising the model.
     */
    ArrayList<String> trainJsons = new ArrayList<>();
    TrainAdapter adapter;
    /**
     * Null until the outbound train is picked on a round trip. Once set, it switches the click
     * handler to the return step.
     */
    String departureJson;
    boolean roundTrip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_schedule);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        searchIntent = getIntent();
        // Only the value 1 counts as a round trip. A missing extra defaults to 0, which is treated
        // as one-way.
        roundTrip = searchIntent.getIntExtra(TrainTrip.decode(""), 0) == 1;

        routeText = (TextView) findViewById(R.id.tv_rute);
        dateText = (TextView) findViewById(R.id.tv_tanggal);
        scheduleList = (ListView) findViewById(R.id.lv_schedule);
        adapter = new TrainAdapter(context, trains, R.layout.list_train);
        scheduleList.setAdapter(adapter);
        scheduleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // First tap of a round trip keeps the departure and swaps the list to return
                // trains. No screen opens yet.
                if (roundTrip && departureJson == null) {
                    departureJson = trainJsons.get(position);
                    loadSchedule(searchIntent.getStringExtra(StringDecoder.decode("")), searchIntent.getStringExtra(TrainTrip.decode("")),
                            searchIntent.getStringExtra(StringDecoder.decode("")), searchIntent.getStringExtra(TrainTrip.decode("")));
                    return;
                }
                Intent intent = new Intent(context, TrainDetailActivity.class);
                intent.putExtras(searchIntent.getExtras());
                // One-way sends only the tapped train. A round trip sends the saved departure plus
                // the tapped return train.
                if (departureJson == null) {
                    intent.putExtra(TrainTrip.decode(""), trainJsons.get(position));
                } else {
                    intent.putExtra(TrainTrip.decode(""), departureJson);
                    intent.putExtra(StringDecoder.decode(""), trainJsons.get(position));
                }
                startActivity(intent);
            }
        });
        loadSchedule(searchIntent.getStringExtra(TrainTrip.decode("")), searchIntent.getStringExtra(StringDecoder.decode("")),
                searchIntent.getStringExtra(TrainTrip.decode("")), searchIntent.getStringExtra(StringDecoder.decode("")));
    }

    /** Loads the trains from origin to destination on the date; the stations' names head the list. */
    void loadSchedule(String origin, String destination, String date, String routeName) {
        // The headers change before the request is sent, so they already name the new leg while
        // the old rows are still listed.
        routeText.setText(routeName);
        dateText.setText(date);
        new ApiClient2(context).searchTrains(searchIntent.getStringExtra(StringDecoder.decode("")), origin, destination, date, "",
                searchIntent.getStringExtra(StringDecoder.decode("")), "0", searchIntent.getStringExtra(TrainTrip.decode("")), "all", new ApiClient2.ApiCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray array = new JSONObject(response).getJSONObject("departures").getJSONArray("result");
                    Gson gson = new Gson();
                    // Both lists are cleared together and refilled in the same loop, which keeps
                    // their positions aligned for the click handler.
                    trains.clear();
                    trainJsons.clear();
                    for (int i = 0; i < array.length(); i++) {
                        trainJsons.add(array.getJSONObject(i).toString());
                        trains.add(gson.fromJson(array.getJSONObject(i).toString(), BookingModel.class));
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // A bad reply is only logged. The adapter is then not notified, even if rows
                    // were already added.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item closes the screen. departureJson is never reset, so there is no step back
        // from the return list to the departure list.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
