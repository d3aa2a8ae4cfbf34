/*
 * Shows a list of material names fetched from the server. If the preference check fails it shows a
 * login prompt instead, and if the server reports a status other than 1 it shows a registration
 * panel. Tapping a name requests that entry's content by its id and opens MateriSMIActivity with
 * the raw response as an extra. The registration button opens DaftarSMIActivity for a result with
 * request code 1. smiItems and namaList are filled in the same loop, so a list position indexes
 * the same entry in both.
 */
package com.prilarel.paytren.Inspirasi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.UI.ViewFactory;
import com.prilarel.paytren.UI.ViewUtil;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.adapter.StringListAdapter;
import com.prilarel.paytren.model.ContextKeys;
import com.prilarel.paytren.model.Product2;
import com.prilarel.paytren.model.SmiMaterial;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmiFragment extends Fragment {
    View rootView;
    Context context;
    ApiClient apiClient;
    PrefsManager sessionManager;
    Button daftarButton;
    ScrollView smiScroll;
    ListView materiList;

    ArrayList<SmiMaterial> smiItems = new ArrayList<>();
    ArrayList<String> namaList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        apiClient = new ApiClient(context);
        sessionManager = new PrefsManager(context);

        // Returning the prompt early means rootView, the list and the button are never looked up
        // and loadSmiList never runs, so nothing below touches those views.
        if(sessionManager.getBoolean2("") == false){
            return ViewFactory.createLoginPrompt(context, inflater, container);
        }

        rootView = inflater.inflate(R.layout.fragment_smi, container, false);
        smiScroll = (ScrollView) rootView.findViewById(R.id.rl_daftarSMI);
        materiList = (ListView) rootView.findViewById(R.id.lv_materismi);
        daftarButton = (Button) rootView.findViewById(R.id.btn_daftarsmi);
        daftarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(context,DaftarSMIActivity.class),1);
            }
        });
        materiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is built from namaList, which is filled in the same order as
                // smiItems, so the clicked position maps straight to the matching material.
                final String urlName = smiItems.get(position).getId();
                apiClient.getMateri(urlName, new ApiClient.ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        // The response can arrive after the fragment has left its activity, and
                        // starting an activity from a detached fragment throws
                        // IllegalStateException, so late responses are dropped.
                        if (!isAdded())
                            return;
                        Intent intentMateri = new Intent(context,MateriSMIActivity.class);
                        intentMateri.putExtra(ViewUtil.xorDecode(""),response);
                        startActivity(intentMateri);
                    }
                });
            }
        });

        // Runs after the listeners are set; the list fills later, when the callback arrives.
        loadSmiList();
        return rootView;
    }

    void loadSmiList(){
        apiClient.getSmiList(new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                // Clearing both lists together makes a repeated load replace the old entries
                // rather than append, and keeps the two lists the same length.
                namaList.clear();
                smiItems.clear();
                try {
                    JSONObject responseObj = new JSONObject(response);
                    int status = responseObj.getInt(ContextKeys.decode(""));
                    // Status 1 hides the registration panel and fills the list. Any other status
                    // shows the panel, and the cleared lists stay empty.
                    if(status == 1){
                        smiScroll.setVisibility(View.GONE);
                        JSONArray dataSmi = responseObj.getJSONArray(Product2.decode(""));
                        // For example, a data array of three objects yields three SmiMaterial
                        // entries and three names, at positions 0 to 2 in both lists.
                        for (int i=0;i<dataSmi.length();i++){
                            JSONObject smi = dataSmi.getJSONObject(i);
                            // getString throws JSONException when a key is absent. That skips the
                            // rest of the loop and the adapter assignment below, while objects
                            // already parsed remain in both lists.
                            smiItems.add(new SmiMaterial(smi.getString(""),
                                    smi.getString(ContextKeys.decode("")),
                                    smi.getString(Product2.decode("")),
                                    "",
                                    smi.getString(ContextKeys.decode("")),
                                    smi.getString(Product2.decode(""))));
                            namaList.add(smi.getString(ContextKeys.decode("")));
                        }
                        StringListAdapter materiListAdapter = new StringListAdapter(context,R.layout.list_simple,namaList);
                        materiList.setAdapter(materiListAdapter);
                    }else {
                        smiScroll.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged, and the view visibility is left as it
                    // was.
                    e.printStackTrace();
                }
            }
        });
    }
}
