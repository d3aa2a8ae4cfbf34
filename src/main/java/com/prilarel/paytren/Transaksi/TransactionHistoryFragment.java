/*
 * Shows a login prompt when the user is not logged in. Otherwise it requests the transaction
 * history and fills a ListView. The callback maps each row of the reply's "data" array into an
 * ItemRecord. It then refreshes the adapter attached to the list, which works on the same records
 * list.
 */
package com.prilarel.paytren.Transaksi;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.UI.ViewFactory;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.adapter.TransactionHistoryAdapter;
import com.prilarel.paytren.model.ItemRecord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The member's transactions: date, product, destination number and status of each. */
public class TransactionHistoryFragment extends Fragment {

    Context context;
    ListView historyList;
    ArrayList<ItemRecord> records = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // A logged-out user gets the prompt view and no request is sent, so historyList is never
        // set for this instance.
        if (!new PrefsManager(context).getBoolean2("PREF_LOGIN")) {
            return ViewFactory.createLoginPrompt(context, inflater, container);
        }
        View view = inflater.inflate(R.layout.fragment_histori_transaksi, container, false);
        historyList = (ListView) view.findViewById(R.id.lv_histori);
        historyList.setAdapter(new TransactionHistoryAdapter(context, records));

        new ApiClient(context).getTransactionHistory(new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                // Cleared before parsing, so a failed reply leaves an empty or partial list rather
                // than the previous rows.
                records.clear();
                try {
                    JSONArray data = new JSONObject(response).getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject row = data.getJSONObject(i);
                        // The adapter shows title, price and quantity as date, product and number.
                        records.add(new ItemRecord(row.getString("code"), row.getString("date"), row.getString("product"),
                                row.getString("number"), "", "", row.getString("status")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ((TransactionHistoryAdapter) historyList.getAdapter()).notifyDataSetChanged();
            }
        });
        return view;
    }
}
