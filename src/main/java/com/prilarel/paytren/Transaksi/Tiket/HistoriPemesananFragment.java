/*
 * Loads the user's ticket bookings into a ListView and opens FlightDetailHistoryActivity for a
 * tapped row. onCreateView builds the view and binds the adapter to the shared bookings list, then
 * calls loadHistory. The loadHistory callback refills that same list in place and notifies the
 * adapter. The adapter has to exist before loadHistory runs, because the callback calls
 * adapter.notifyDataSetChanged.
 */
package com.prilarel.paytren.Transaksi.Tiket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Transaksi.Flight.FlightBookingDetails;
import com.prilarel.paytren.Transaksi.Flight.FlightDetailHistoryActivity;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.adapter.FlightHistoryAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Booking history tab: the user's ticket orders; a tap opens the order's detail. */
public class HistoriPemesananFragment extends Fragment {
    Context context;
    PrefsManager session;
    ListView historyList;
    /**
     * Owned by this fragment and given to the adapter by reference. loadHistory clears and refills
     * it in place, so the adapter shows new rows without being rebuilt.
     */
    ArrayList<FlightBookingDetails> bookings = new ArrayList<>();
    FlightHistoryAdapter adapter;

    public HistoriPemesananFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        session = new PrefsManager(context);
        View view = inflater.inflate(R.layout.fragment_histori_pemesanan, container, false);
        historyList = (ListView) view.findViewById(R.id.lv_histori);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition reads through the adapter, so this cast holds only while
                // FlightHistoryAdapter returns the FlightBookingDetails entries of bookings.
                FlightBookingDetails booking = (FlightBookingDetails) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, FlightDetailHistoryActivity.class);
                // The detail screen receives the value of this booking's getOrigin under the
                // "notrx" key.
                intent.putExtra("notrx", booking.getOrigin());
                startActivity(intent);
            }
        });
        adapter = new FlightHistoryAdapter(context, bookings);
        historyList.setAdapter(adapter);
        loadHistory();
        return view;
    }

    void loadHistory() {
        new ApiClient(context).getBookingHistory(new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    // Any nonzero rescode shows the server's info text in a dialog and returns
                    // before the list is touched, so the rows already shown stay.
                    if (result.getInt("rescode") != 0) {
                        new DialogHelper(context).showTextDialog(context.getString(R.string.info), result.getString("info"));
                        return;
                    }
                    JSONArray array = result.getJSONArray("bookings");
                    Gson gson = new Gson();
                    // Cleared only after a zero rescode. Each array element is turned back into a
                    // string and mapped onto FlightBookingDetails by Gson using its field names.
                    bookings.clear();
                    for (int i = 0; i < array.length(); i++) {
                        bookings.add(gson.fromJson(array.getJSONObject(i).toString(), FlightBookingDetails.class));
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
