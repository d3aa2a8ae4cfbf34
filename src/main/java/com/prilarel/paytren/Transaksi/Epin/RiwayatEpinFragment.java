/*
 * Shows the logged-in user's e-pin purchase history in a list. onCreateView builds the list, or
 * returns a login prompt when the stored login flag is false, and wires a long-press that copies
 * the chosen entry's number to the clipboard. onResume then requests the history from ApiClient
 * with the stored user id and token, rebuilds historyList from the JSON reply and binds a new
 * EpinHistoryAdapter to it. The long-press reads historyList by row position, so it depends on the
 * adapter being built over that same list in the same order.
 */
package com.prilarel.paytren.Transaksi.Epin;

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
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.adapter.EpinHistoryAdapter;
import com.prilarel.paytren.model.BankAccount;
import com.prilarel.paytren.model.ButtonLabels;
import com.prilarel.paytren.model.Category;
import com.prilarel.paytren.model.Delimiter;
import com.prilarel.paytren.model.ItemRecord;
import com.prilarel.paytren.model.KeyValue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RiwayatEpinFragment extends Fragment {
    ApiClient apiHelper;
    PrefsManager prefs;
    DialogHelper dialogs;
    View view;
    Context context;
    ListView listView;
    EpinHistoryAdapter adapter;
    ArrayList<ItemRecord> items = new ArrayList<ItemRecord>();
    /**
     * The adapter displays this list and the long-press indexes into it; it is cleared and
     * refilled on every history response.
     */
    ArrayList<ButtonLabels> historyList = new ArrayList<ButtonLabels>();

    public RiwayatEpinFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        apiHelper = new ApiClient(context);
        prefs = new PrefsManager(context);
        dialogs = new DialogHelper(context);
        // Returning the login prompt leaves view and listView null; onResume checks view before
        // calling the API, so no request is made in that state.
        if(!prefs.getBoolean2("PREF_LOGIN")){
            return ViewFactory.createLoginPrompt(context,inflater,container);
        }

        view = inflater.inflate(R.layout.fragment_riwayat_epin, container, false);
        listView = (ListView) view.findViewById(R.id.lv_riwayat_epin);

        listView.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                ButtonLabels selectedItem = historyList.get(position);
                // res joins id, number, type, date and status with separators from the decode
                // calls; it is only printed to standard output, and only the number goes to the
                // clipboard.
                String res = selectedItem.getId()+ Category.decode("")+selectedItem.getNumber()+ BankAccount.decode("")+selectedItem.getType()+ Category.decode("")+selectedItem.getDate()+ BankAccount.decode("")+selectedItem.getStatus();
                System.out.println(res);
                AppUtils.copyToClipboard(context,selectedItem.getNumber());
                // Returning true consumes the long-press so no further click handling runs for it.
                return true;
            }
        });
        registerForContextMenu(listView);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(prefs.getBoolean2("PREF_LOGIN")) {
            if(view!=null) {
                apiHelper.getEpinHistory(prefs.getString2("PREF_USERID"), prefs.getString2("PREF_TOKEN"), new ApiClient.ResponseCallback() {
                    @Override
                    public void onResponse(String result) {
                        // The list is cleared before parsing, so a failed parse leaves it empty;
                        // the catch then notifies any earlier adapter so the list shows that empty
                        // state before the error dialog appears.
                        historyList.clear();
                        try {
                            JSONObject res = new JSONObject(result);
                            JSONArray jsonItems = res.getJSONArray(Delimiter.decode(""));
                            for (int i = 0; i < jsonItems.length(); i++) {
                                JSONObject jsonItem = jsonItems.getJSONObject(i);
                                // Each array element becomes one ButtonLabels built from six
                                // string fields; a missing field throws JSONException, which skips
                                // that element and every later one.
                                ButtonLabels he = new ButtonLabels(jsonItem.getString(KeyValue.decode("")),jsonItem.getString(Delimiter.decode("")),jsonItem.getString(KeyValue.decode("")),jsonItem.getString(Delimiter.decode("")),jsonItem.getString(KeyValue.decode("")),jsonItem.getString(Delimiter.decode("")));
                                historyList.add(he);
                            }

                            // A new adapter is created on each response rather than updating the
                            // previous one.
                            adapter = new EpinHistoryAdapter(context, R.layout.list_riwayat_pembelian_epin, historyList);
                            listView.setAdapter(adapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if(adapter!=null) adapter.notifyDataSetChanged();
                            dialogs.showTextDialog(context.getString(R.string.terjadi_kesalahan), context.getString(R.string.coba_beberapa_saat_lagi));
                        }
                    }
                });
            }

        }
    }

}
