/*
 * Fetches the list of inspiration entries from the server, shows them in a RecyclerView, and opens
 * a tapped entry in ReadInspirasiActivity. onCreateView binds the views and the row-click handler.
 * onResume calls loadInspirasi each time the fragment comes to the foreground and takes over the
 * back key. loadInspirasi rebuilds inspirasiList from the JSON response, and that same list is
 * read by the adapter and by the click handler through the row position. A tapped entry is handed
 * to the reading screen as a Gson JSON string in an intent extra.
 */
package com.prilarel.paytren.Inspirasi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.IntentKeys;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.adapter.InspirasiAdapter;
import com.prilarel.paytren.model.CashbackItem;
import com.prilarel.paytren.model.Delimiter;
import com.prilarel.paytren.model.RouteRecord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InspirasiListFragment extends Fragment {
    Context context;
    ApiClient apiClient;
    ListView listView;
    RecyclerView recyclerView;
    PrefsManager prefsManager;
    /**
     * Refilled by loadInspirasi on every response. The click handler indexes it directly by row
     * position, so its order must match the order the rows are shown in.
     */
    ArrayList<RouteRecord> inspirasiList = new ArrayList<>();
    View rootView;
    DialogHelper dialogHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The host activity is kept as the Context for the API client, dialogs, preferences,
        // adapter and intents created below.
        context = getActivity();
        apiClient = new ApiClient(context);
        dialogHelper = new DialogHelper(context);
        prefsManager = new PrefsManager(context);
        rootView = inflater.inflate(R.layout.fragment_inspirasi_uym, container, false);
        listView = rootView.findViewById(R.id.lv_inspirasi);
        recyclerView = rootView.findViewById(R.id.rv);
        // A RecyclerView lays out nothing until it has a layout manager; LinearLayoutManager gives
        // a single vertical column.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                System.out.println(i);
                RouteRecord inspirasi = inspirasiList.get(i);
                Gson gson = new Gson();
                // The whole RouteRecord travels as one JSON string, and ReadInspirasiActivity
                // turns it back into a RouteRecord with Gson.fromJson.
                startActivity(new Intent(context, ReadInspirasiActivity.class)
                        .putExtra(IntentKeys.decode(""), gson.toJson(inspirasi)));
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than in onCreateView re-fetches the list whenever the fragment
        // resumes, for example after returning from the reading screen.
        loadInspirasi();
        // The root view has to be focusable in touch mode and hold focus, or its OnKeyListener
        // never receives the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_UP event is acted on, so one press fires once instead of twice
                // (down and up). Returning true consumes it, and any other key is passed on with
                // false.
                if (event.getAction() == KeyEvent.ACTION_UP
                        && keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().onBackPressed();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The request is asynchronous, so the list and the adapter change only inside onResponse,
     * after the server answers.
     */
    void loadInspirasi() {
        apiClient.getInspirasiList(new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                // Clearing first keeps repeated onResume calls from appending a second copy of the
                // same entries.
                inspirasiList.clear();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray(Delimiter.decode(""));
                    // Each array element becomes one RouteRecord made from eleven strings, read in
                    // the order of the constructor's parameters. A missing key makes getString
                    // throw JSONException, which leaves the loop early and skips installing the
                    // adapter.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObjectItem = jsonArray.getJSONObject(i);
                        inspirasiList.add(new RouteRecord(
                                jsonObjectItem.getString(""),
                                jsonObjectItem.getString(CashbackItem.decode("")),
                                jsonObjectItem.getString(Delimiter.decode("")),
                                jsonObjectItem.getString(CashbackItem.decode("")),
                                jsonObjectItem.getString(Delimiter.decode("")),
                                jsonObjectItem.getString(CashbackItem.decode("")),
                                jsonObjectItem.getString(Delimiter.decode("")),
                                jsonObjectItem.getString(CashbackItem.decode("")),
                                jsonObjectItem.getString(Delimiter.decode("")),
                                jsonObjectItem.getString(CashbackItem.decode("")),
                                jsonObjectItem.getString(Delimiter.decode(""))
                        ));

                    }
                    // A fresh adapter is built on every successful load rather than notifying an
                    // existing one.
                    InspirasiAdapter adapter = new InspirasiAdapter(context, inspirasiList);
                    recyclerView.setAdapter(adapter);
                } catch (JSONException e) {
                    // On malformed JSON only the stack trace is printed. By this point the list
                    // has already been cleared, and the RecyclerView keeps whatever adapter it had
                    // before.
                    e.printStackTrace();
                }
            }
        });
    }

}
