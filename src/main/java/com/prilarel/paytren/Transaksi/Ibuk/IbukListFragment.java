/*
 * Shows a grid of records fetched from the server and opens a detail screen for the tapped one.
 * onCreateView wires up the grid, starts an asynchronous fetch through ApiClient and registers a
 * click listener. The fetch callback parses the JSON array into TransferRecord objects in the
 * shared ibuks list, and only then attaches an IbooksAdapter. The click listener reads the same
 * list by position and passes the chosen record to IbukDetailActivity as a Gson JSON string, so
 * list order and grid order must stay the same.
 */
package com.prilarel.paytren.Transaksi.Ibuk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.XorDecoder94;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.JsonKeys;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.adapter.IbooksAdapter;
import com.prilarel.paytren.model.TransferRecord;
import com.prilarel.paytren.model.RecentNumber;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IbukListFragment extends Fragment {

    private String param1;
    private String param2;
    Context context;
    GridView gridView;
    DialogHelper dialog;
    ApiClient api;
    /**
     * Filled only by the fetch callback, in array order; the click handler indexes into it with
     * the grid position.
     */
    ArrayList<TransferRecord> ibuks = new ArrayList<>();
    IbooksAdapter adapter;

    public IbukListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ibuk, container,false);
        context = getActivity();

        gridView = view.findViewById(R.id.gv_ibuks);
        dialog = new DialogHelper(context);

        api = new ApiClient(context);
        // The callback runs after onCreateView has returned, so until a response arrives the grid
        // has no adapter and shows nothing.
        api.fetchIbuks(new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject res = new JSONObject(response);

                    // A missing key or a value that is not an array throws JSONException, which is
                    // caught below and leaves the grid empty.
                    JSONArray result = res.getJSONArray(JsonKeys.decode(""));

                    for (int i = 0; i < result.length(); i++) {
                        JSONObject obj = result.getJSONObject(i);

                        // Every field is read with getString, so one missing key aborts the loop
                        // at that item; records already added stay in the list, but no adapter is
                        // set.
                        ibuks.add(new TransferRecord(
                                obj.getString(XorDecoder94.decode("")),
                                obj.getString(JsonKeys.decode("")),
                                obj.getString(XorDecoder94.decode("")),
                                obj.getString(""),
                                obj.getString(JsonKeys.decode("")),
                                obj.getString(XorDecoder94.decode("")),
                                obj.getString(JsonKeys.decode(""))
                        ));
                    }
                    adapter = new IbooksAdapter(context, R.layout.list_ibooks, ibuks);
                    gridView.setAdapter(adapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The grid position maps straight to an index in ibuks because the adapter was
                // built on this same list.
                TransferRecord ibuk = ibuks.get(i);

                Gson gson = new Gson();

                // The record is sent as a JSON string so that the detail screen can rebuild it
                // with Gson.
                startActivity(new Intent(context, IbukDetailActivity.class)
                        .putExtra(RecentNumber.decode(""), gson.toJson(ibuk))
                );
            }
        });

        return  view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them param1 and param2 stay null.
        if (getArguments() != null) {
            param1 = getArguments().getString("");
            param2 = getArguments().getString("");
        }
    }
}
