/*
 * Builds an empty list and its adapter in onCreate, then posts the member's auth payload. Each
 * driver object in the reply's "data" array is appended to that same list. A tap passes the tapped
 * driver's JSON, serialized to a string, to DetailStatusActivity.
 */
package com.prilarel.paytren.Afiliasi.Grab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.Utility.AuthPayload;
import com.prilarel.paytren.adapter.DriverAdapter;
import com.prilarel.paytren.model.BookingInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The drivers the member has registered, with their status (DriverAdapter rows); a tap opens the
 * driver's status page. The partner server's address is blank, as in the other screens of this package.
 */
public class MenuPendaftaranActivity extends AppCompatActivity {
    Context context;
    ListView driverList;
    TextView emptyText;
    DriverAdapter adapter;
    /**
     * Given to the adapter at creation and afterwards only filled in place, never replaced.
     */
    ArrayList<JSONObject> drivers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_pendaftaran);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        emptyText = (TextView) findViewById(R.id.tv_kosong);
        driverList = (ListView) findViewById(R.id.lv_driver);
        adapter = new DriverAdapter(context, R.layout.list_drivers, drivers);
        driverList.setAdapter(adapter);
        driverList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The whole driver object travels as its JSON string, so the next screen receives
                // every field the list received.
                startActivity(new Intent(context, DetailStatusActivity.class)
                        .putExtra(BookingInfo.decode(""), drivers.get(position).toString()));
            }
        });

        // The request body is AuthPayload's string form; the answer is handled in onSuccess.
        ApiClient2.postPlain(context, "", new AuthPayload(context).toString(), null, new ApiClient2.SuccessListener() {
            @Override
            public void onSuccess(String response) throws JSONException {
                // A reply without a "data" array throws JSONException out of onSuccess before the
                // list or the empty text changes.
                JSONArray data = new JSONObject(response).getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    drivers.add(data.getJSONObject(i));
                }
                adapter.notifyDataSetChanged();
                // Decided only after the reply arrives: the empty text shows when "data" held no
                // drivers.
                emptyText.setVisibility(drivers.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }, null, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
