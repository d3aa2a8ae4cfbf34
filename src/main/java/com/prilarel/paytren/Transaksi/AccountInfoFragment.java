/*
 * Creates a list adapter over a field list, fetches the accounts asynchronously, and rebuilds that
 * list in the callback before notifying the adapter.
 */
package com.prilarel.paytren.Transaksi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The accounts a deposit is transferred to: bank, account number and holder of each. */
public class AccountInfoFragment extends Fragment {

    /**
     * Being a field, the list outlives the view: when the view is recreated, the old entries are
     * still here.
     */
    ArrayList<String> accounts = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info_rekening, container, false);
        // The adapter is given this list itself, so clearing and adding to accounts is what
        // changes the rows.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, accounts);
        ((ListView) view.findViewById(R.id.lv_rekening)).setAdapter(adapter);

        new ApiClient(getActivity()).getBankAccounts(new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                // Clearing first stops a second response, such as one after the view is rebuilt,
                // from doubling the entries.
                accounts.clear();
                try {
                    JSONArray data = new JSONObject(response).getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject account = data.getJSONObject(i);
                        accounts.add(account.getString("bank") + "\n" + account.getString("number") + "\n" + account.getString("name"));
                    }
                } catch (JSONException e) {
                    // A parse error keeps the rows built so far, and the adapter is still notified
                    // below.
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
            }
        });
        return view;
    }
}
