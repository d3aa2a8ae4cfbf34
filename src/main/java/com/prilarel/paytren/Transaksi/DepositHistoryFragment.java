/*
 * Builds the list with its adapter over an empty list, then fills that shared list from one
 * history request and tells the adapter to redraw.
 */
package com.prilarel.paytren.Transaksi;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.adapter.DepositHistoryAdapter;
import com.prilarel.paytren.model.DepositItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The member's deposit requests (top-ups): date, amount, bank and deposit type of each. */
public class DepositHistoryFragment extends Fragment {

    /**
     * The adapter holds this same list, so clearing and adding here change what it shows once
     * notifyDataSetChanged runs.
     */
    ArrayList<DepositItem> deposits = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        View view = inflater.inflate(R.layout.fragment_histori_deposit, container, false);
        final BaseAdapter adapter = new DepositHistoryAdapter(context, deposits);
        ((ListView) view.findViewById(R.id.lv_riwayat_deposit)).setAdapter(adapter);

        // No date or keyword: every request
        new ApiClient(context).fetchDepositHistory("", "", new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                // Cleared first, so a response replaces the rows rather than adding to them.
                deposits.clear();
                try {
                    JSONArray data = new JSONObject(response).getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject row = data.getJSONObject(i);
                        // The constructor takes date, type, status, amount and bank, in that
                        // order.
                        deposits.add(new DepositItem(row.getString("date"), row.getString("type"), row.getString("status"),
                                row.getString("amount"), row.getString("bank")));
                    }
                } catch (JSONException e) {
                    // On a parse error the rows read before it are kept, and the adapter is still
                    // refreshed below with them.
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
            }
        });
        return view;
    }
}
