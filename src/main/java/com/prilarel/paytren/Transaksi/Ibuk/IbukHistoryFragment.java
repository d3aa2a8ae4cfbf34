/*
 * Loads the purchase history list. onCreateView inflates the layout and requests the history
 * through ApiClient. The callback reads a JSON array from the response, turns each element into a
 * CodeAmountRecord from four string fields, and binds the list through IbukHistoryAdapter.
 * onCreate runs before onCreateView and stores two optional arguments.
 */
package com.prilarel.paytren.Transaksi.Ibuk;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.GifDecoder;
import com.prilarel.paytren.adapter.IbukHistoryAdapter;
import com.prilarel.paytren.model.City;
import com.prilarel.paytren.model.CodeAmountRecord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IbukHistoryFragment extends Fragment {
    Context context;
    ListView historyList;
    IbukHistoryAdapter historyAdapter;
    ApiClient apiClient;
    private String argumentFirst;
    private String argumentSecond;

    /**
     * Records are appended on each response and never cleared in this class, so a second response
     * adds to the existing rows.
     */
    ArrayList<CodeAmountRecord> historyItems = new ArrayList<CodeAmountRecord>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_history_ibuk, container, false);
        context = getActivity();
        apiClient = new ApiClient(context);

        historyList = (ListView) v.findViewById(R.id.lHist);

        // The list stays empty until the callback binds an adapter; the view is returned straight
        // away.
        apiClient.fetchHistory(new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                JSONObject json;

                try {
                    json = new JSONObject(response);
                    // A missing array key throws JSONException, so no adapter is set and the list
                    // stays blank.
                    JSONArray peeps = json.getJSONArray(GifDecoder.decodeString(""));


                    for (int i = 0; i < peeps.length(); i++) {

                        JSONObject jo = peeps.getJSONObject(i);
                        // Each element must contain all four keys; one missing key throws and
                        // stops the loop before the adapter is set, so no rows appear at all.
                        historyItems.add(new CodeAmountRecord(jo.getString(City.decode("")), jo.getString(GifDecoder.decodeString("")),
                                jo.getString(City.decode("")), jo.getString(GifDecoder.decodeString(""))));
                    }

                    // The adapter is created only after every element has been parsed.
                    historyAdapter = new IbukHistoryAdapter(context, R.layout.list_histibuk, historyItems);
                    historyList.setAdapter(historyAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them both fields stay null.
        if (getArguments() != null) {
            argumentFirst = getArguments().getString("");
            argumentSecond = getArguments().getString("");
        }
    }

}
