/*
 * onCreate sets up the list's tap handler and then loads the routes once. The server's routes
 * array is turned into RuteModel objects with Gson and shown through RouteAdapter. A tap on a
 * selectable row packs the route into a result Intent, sets RESULT_OK and closes the screen.
 * Leaving through Back or the up button sets no result, so the caller gets a canceled result.
 */
package com.prilarel.paytren.Transaksi.Ferry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.prilarel.paytren.R;
import com.prilarel.paytren.UI.PinnedSectionListView;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.adapter.RouteAdapter;
import com.prilarel.paytren.model.DigitSeparator;
import com.prilarel.paytren.model.RuteModel;
import com.prilarel.paytren.model.TransactionRecord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ferry route picker, started for a result by CheckInFerryActivity: loads the routes, lists them
 * by category and returns the tapped route's name, id and the route itself as JSON.
 */
public class SelectRouteActivity extends AppCompatActivity {
    Context context;
    PrefsManager session;
    PinnedSectionListView routeList;
    ArrayList<RuteModel> routes = new ArrayList<>();
    /**
     * The same Gson instance maps each route from JSON and turns the chosen one back into JSON.
     */
    Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_route);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        session = new PrefsManager(this);

        routeList = (PinnedSectionListView) findViewById(R.id.lv_rute);
        routeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RuteModel route = (RuteModel) parent.getItemAtPosition(position);
                // Rows with section 1 can't be chosen: the tap is ignored and the screen stays
                // open.
                if (route.getSection() == 1) {
                    return;
                }
                Intent data = new Intent();
                // The two port names are joined into one text with the separator from
                // DigitSeparator.decode.
                data.putExtra(TransactionRecord.decode(""), route.getPort_from() + DigitSeparator.decode("") + route.getPort_to());
                data.putExtra(DigitSeparator.decode(""), route.getRuteid());
                data.putExtra("", route.getRutes());
                // The whole route also goes back as Gson JSON, which Gson can read back into a
                // RuteModel.
                data.putExtra(TransactionRecord.decode(""), gson.toJson(route));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        loadRoutes();
    }

    void loadRoutes() {
        new ApiClient(context).getFerryRoutes(new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    // A nonzero rescode shows the server's info and sets no adapter, so the list
                    // stays empty.
                    if (result.getInt("rescode") != 0) {
                        new DialogHelper(context).showTextDialog(getString(R.string.info), result.getString("info"));
                        return;
                    }
                    JSONArray array = result.getJSONArray("routes");
                    for (int i = 0; i < array.length(); i++) {
                        // Each element is turned back into a string so Gson can map it to
                        // RuteModel; routes is added to without being cleared first.
                        routes.add(gson.fromJson(array.getJSONObject(i).toString(), RuteModel.class));
                    }
                    routeList.setAdapter(new RouteAdapter(context, routes, R.layout.list_rute));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the up arrow included, closes the screen without setting a result.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
