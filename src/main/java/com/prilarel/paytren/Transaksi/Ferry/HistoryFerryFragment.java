/*
 * Lists the user's ferry transactions and splits them between two radio-button views. loadHistory
 * posts an encrypted request built from session values. When the response status matches, the
 * returned items replace allItems and filter runs. filter refills filteredItems, the list the
 * adapter shows, by integer status codes and notifies the adapter; changing the radio selection
 * reruns it locally without a new request. Tapping a row opens ClaimVoucherActivity or
 * DetailHistoryActivity, passing the row as a JSON string.
 */
package com.prilarel.paytren.Transaksi.Ferry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.Utility.XorStringDecoder;
import com.prilarel.paytren.adapter.FerryHistoryAdapter;
import com.prilarel.paytren.model.ExtraKeyNews;
import com.prilarel.paytren.model.Product2;
import com.prilarel.paytren.model.ProductQuantity;
import com.prilarel.paytren.model.TransactionRecord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryFerryFragment extends Fragment {
    Context context;
    PrefsManager session;
    DialogHelper progress;
    ListView historyList;
    RadioGroup filterGroup;
    /**
     * allItems holds the full response; filteredItems is refilled in place from it, so adapters
     * built over it see every change once notified.
     */
    ArrayList<JSONObject> allItems = new ArrayList<>();
    ArrayList<JSONObject> filteredItems = new ArrayList<>();
    FerryHistoryAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        session = new PrefsManager(context);
        progress = new DialogHelper(context);
        View view = inflater.inflate(R.layout.fragment_history_ferry,container,false);
        filterGroup = (RadioGroup) view.findViewById(R.id.rg_history);
        filterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                filter();
            }
        });
        historyList = (ListView) view.findViewById(R.id.lv_histori);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // The first matching check wins; a row matching neither check does nothing when
                // tapped.
                JSONObject arr = (JSONObject) parent.getItemAtPosition(position);
                try {
                    if (arr.getString(TransactionRecord.decode("")).equalsIgnoreCase(Product2.decode(""))){
                        Intent intent = new Intent(context, ClaimVoucherActivity.class);
                        intent.putExtra(TransactionRecord.decode(""), arr.toString());
                        startActivity(intent);
                        return;
                    }
                    if (arr.getString(Product2.decode("")).equalsIgnoreCase(TransactionRecord.decode(""))){

                        Intent intent = new Intent(context, DetailHistoryActivity.class);
                        intent.putExtra(Product2.decode(""), arr.toString());
                        startActivity(intent);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        // The adapter exists before the request returns, so filter() has an adapter to notify even
        // if the radio selection changes first.
        adapter = new FerryHistoryAdapter(context,R.layout.list_history_ferry,filteredItems);
        loadHistory();
        return view;
    }


    void loadHistory(){
        JSONObject jso = new JSONObject();
        try {
            jso.put(PrefsManager.xorString(""), session.getString2(""));
            jso.put(ExtraKeyNews.decode(""), session.getString2(""));
            jso.put(PrefsManager.xorString(""), session.getString2(""));
            jso.put(ExtraKeyNews.decode(""), session.getString2(""));
            jso.put(PrefsManager.xorString(""), session.getString2(""));
            jso.put(ExtraKeyNews.decode(""), PrefsManager.xorString(""));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient2.postEncrypted(context, "", jso.toString(), new ApiClient2.StartListener() {
            @Override
            public void onStart() {
                progress.showWaitDialog();
            }
        }, new ApiClient2.SuccessListener() {
            @Override
            public void onSuccess(String jsonResult) {
                try {
                    JSONObject hasil = new JSONObject(jsonResult);
                    // Items are stored only when this status field equals the expected value;
                    // otherwise the server's message is shown in a dialog.
                    if (hasil.getString(XorStringDecoder.decode("")).equalsIgnoreCase(ProductQuantity.decode(""))){
                        JSONArray array = hasil.getJSONArray(XorStringDecoder.decode(""));
                        // Clearing first makes a reload replace the previous items instead of
                        // adding to them.
                        allItems.clear();
                        for (int i = 0; i < array.length();i++){
                            allItems.add(array.getJSONObject(i));
                        }
                        // A fresh adapter over the same filteredItems list is attached to the
                        // ListView, then filter fills it.
                        adapter = new FerryHistoryAdapter(context,R.layout.list_history_ferry,filteredItems);
                        historyList.setAdapter(adapter);
                        filter();
                    }else {
                        progress.showTextDialog(ProductQuantity.decode(""),hasil.getString(XorStringDecoder.decode("")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, null, new ApiClient2.FinishListener() {
            @Override
            public void onFinish() {
                progress.dismissProgress();

            }
        });
    }

    void filter(){
        filteredItems.clear();
        try {
            // An item without one of the integer fields throws JSONException, which ends the loop
            // early and skips notifyDataSetChanged, leaving filteredItems partly filled.
            for (int i = 0; i < allItems.size();i++){
                // For example, an item with code 3 or 4 appears under the booking-history button,
                // and one with 0, 1 or 2 appears under the other button.
                if (filterGroup.getCheckedRadioButtonId() == R.id.rb_bookinghistory){
                    if (allItems.get(i).getInt(ExtraKeyNews.decode("")) == 3 || allItems.get(i).getInt(PrefsManager.xorString("")) == 4) {
                        filteredItems.add(allItems.get(i));
                        Log.d(ExtraKeyNews.decode(""),PrefsManager.xorString(""));
                    }
                }else {
                    if (allItems.get(i).getInt(ExtraKeyNews.decode("")) == 2 || allItems.get(i).getInt(PrefsManager.xorString("")) == 0 || allItems.get(i).getInt(ExtraKeyNews.decode("")) == 1){
                        filteredItems.add(allItems.get(i));
                        Log.d(PrefsManager.xorString(""),ExtraKeyNews.decode(""));
                    }
                }
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
