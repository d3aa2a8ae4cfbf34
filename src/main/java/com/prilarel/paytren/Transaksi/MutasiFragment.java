/*
 * Shows a deposit history list filtered by month and year, with three modes picked by a radio
 * group and rows fetched from the server. When a session flag is false, onCreateView returns a
 * login prompt instead; otherwise it fills the spinners, wires the radio group and the search
 * button, and starts the first load at once. fetchHistory fills trxList or epinList through
 * ApiClient.loadHistory and then calls refreshLists to put the matching adapter on the shared
 * ListView. fetchMutasi posts its own JSON request through ApiClient2.postSecure and fills
 * mutasiList behind mutasiAdapter. All modes share one ListView, so the response handled last
 * decides what is shown.
 */
package com.prilarel.paytren.Transaksi;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.prilarel.paytren.R;
import com.prilarel.paytren.ResponseKeys;
import com.prilarel.paytren.UI.ViewFactory;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.Utility.TextCodec;
import com.prilarel.paytren.adapter.MutationAdapter;
import com.prilarel.paytren.adapter.SpinnerAdapter2;
import com.prilarel.paytren.adapter.TransferHistoryAdapter;
import com.prilarel.paytren.adapter.XorText;
import com.prilarel.paytren.model.Airport;
import com.prilarel.paytren.model.ArticleItem;
import com.prilarel.paytren.model.CashbackItem;
import com.prilarel.paytren.model.DepositItem;
import com.prilarel.paytren.model.KeyValue;
import com.prilarel.paytren.model.LocationRecord;
import com.prilarel.paytren.model.MovieItem;
import com.prilarel.paytren.model.RuteModel;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MutasiFragment extends Fragment {
    Spinner monthSpinner, yearSpinner;
    Button searchButton;
    ListView listView;
    RadioButton trxRadio;
    RadioGroup filterGroup;
    TransferHistoryAdapter epinAdapter;
    MutationAdapter mutasiAdapter;

    Context context;
    ApiClient apiClient;
    View rootView;
    PrefsManager session;
    DialogHelper loader;

    ArrayList<LocationRecord> pendingList = new ArrayList<>();

    /**
     * Rows for the rb_dep_trx mode; while this list is non-empty, switching back to that mode
     * reuses the rows without a new request.
     */
    ArrayList<LocationRecord> trxList = new ArrayList<>();
    TransferHistoryAdapter trxAdapter;
    /**
     * Rows for the rb_dep_epin mode, cached the same way as trxList.
     */
    ArrayList<LocationRecord> epinList = new ArrayList<>();
    /**
     * Rows for the rb_put mode; fetchMutasi refills it on every switch to that mode and on every
     * search.
     */
    ArrayList<LocationRecord> mutasiList = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        apiClient = new ApiClient(context);
        session = new PrefsManager(context);
        loader = new DialogHelper(context);


        // Without this session flag no list UI is built, so none of the view fields below are
        // assigned.
        if (!session.getBoolean2("")) {
            return ViewFactory.createLoginPrompt(context, inflater, container);
        }

        rootView = inflater.inflate(R.layout.fragment_mutasi, null, false);
        listView = (ListView) rootView.findViewById(R.id.lv_riwayat_deposit);

        monthSpinner = (Spinner) rootView.findViewById(R.id.sp_bulan);
        yearSpinner = (Spinner) rootView.findViewById(R.id.sp_tahun);
        searchButton = (Button) rootView.findViewById(R.id.btn_cari);
        trxRadio = (RadioButton) rootView.findViewById(R.id.rb_dep_trx);

        // Twelve entries in calendar order, so list index 0–11 lines up with the zero-based
        // Calendar.MONTH used for the selection below; for example, March is MONTH 2 and selects
        // the third entry.
        ArrayList<KeyValue> monthList = new ArrayList<>();
        monthList.add(new KeyValue("", ""));
        monthList.add(new KeyValue("", ""));
        monthList.add(new KeyValue("", ""));
        monthList.add(new KeyValue(TextCodec.decode(""), ArticleItem.decode("")));
        monthList.add(new KeyValue(TextCodec.decode(""), ArticleItem.decode("")));
        monthList.add(new KeyValue(TextCodec.decode(""), ArticleItem.decode("")));
        monthList.add(new KeyValue(TextCodec.decode(""), ArticleItem.decode("")));
        monthList.add(new KeyValue(TextCodec.decode(""), ArticleItem.decode("")));
        monthList.add(new KeyValue(TextCodec.decode(""), ArticleItem.decode("")));
        monthList.add(new KeyValue(TextCodec.decode(""), ArticleItem.decode("")));
        monthList.add(new KeyValue(TextCodec.decode(""), ArticleItem.decode("")));
        monthList.add(new KeyValue(TextCodec.decode(""), ArticleItem.decode("")));
        SpinnerAdapter2 monthAdapter = new SpinnerAdapter2(context, R.layout.list_spinner, monthList);

        monthSpinner.setAdapter(monthAdapter);
        Calendar c = Calendar.getInstance();
        int thisMonth = c.get(Calendar.MONTH);
        monthSpinner.setSelection(thisMonth);

        ArrayList<KeyValue> yearList = new ArrayList<>();
        // Both key and label are the year text, from 2016 through the current year; if the current
        // year is three after 2016, there are four entries and the last is selected.
        for (int i = 2016; i <= c.get(Calendar.YEAR); i++) {
            yearList.add(new KeyValue(Integer.toString(i), Integer.toString(i)));
        }

        SpinnerAdapter2 yearAdapter = new SpinnerAdapter2(context, R.layout.list_spinner, yearList);
        yearSpinner.setAdapter(yearAdapter);
        yearSpinner.setSelection(yearList.size() - 1);

        filterGroup = (RadioGroup) rootView.findViewById(R.id.rg_jenisdep);
        // The trx and epin modes fetch only when their cached list is empty and otherwise just
        // swap the adapter; rb_put always issues a new request.
        filterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_dep_trx) {
                    if (trxList.size() == 0) {
                        // Year and month are the keys of the current spinner selections, so the
                        // request follows whatever the user has picked at that moment.
                        fetchHistory("", ((KeyValue) yearSpinner.getSelectedItem()).getKey(), ((KeyValue) monthSpinner.getSelectedItem()).getKey(), "", RuteModel.decode(""));
                    } else {
                        refreshLists(1);
                    }
                } else if (checkedId == R.id.rb_dep_epin) {
                    if (epinList.size() == 0) {
                        fetchHistory("", ((KeyValue) yearSpinner.getSelectedItem()).getKey(), ((KeyValue) monthSpinner.getSelectedItem()).getKey(), "", DepositItem.decode(""));
                    } else {
                        refreshLists(2);
                    }
                } else if (checkedId == R.id.rb_put) {
                    fetchMutasi(((KeyValue) yearSpinner.getSelectedItem()).getKey(), ((KeyValue) monthSpinner.getSelectedItem()).getKey(), "", RuteModel.decode(""));
                }
            }
        });

        // The adapters wrap the list objects themselves, so adding rows and calling
        // notifyDataSetChanged updates the view without a new adapter.
        trxAdapter = new TransferHistoryAdapter(context, R.layout.list_histori_transferdeposit, trxList);
        epinAdapter = new TransferHistoryAdapter(context, R.layout.list_histori_transferdeposit, epinList);
        mutasiAdapter = new MutationAdapter(context, R.layout.list_mutasi_popay, mutasiList);

        // The first load uses the current month and year, which the spinners were just set to.
        fetchHistory("", ((KeyValue) yearSpinner.getSelectedItem()).getKey(), ((KeyValue) monthSpinner.getSelectedItem()).getKey(), "", TextCodec.decode(""));

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search always refetches the checked mode, even when rows are cached; if no radio
                // button is checked, nothing happens.
                if (filterGroup.getCheckedRadioButtonId() == R.id.rb_dep_trx) {
                    fetchHistory("", ((KeyValue) yearSpinner.getSelectedItem()).getKey(), ((KeyValue) monthSpinner.getSelectedItem()).getKey(), "", PrefsManager.xorString(""));
                } else if (filterGroup.getCheckedRadioButtonId() == R.id.rb_dep_epin) {
                    fetchHistory("", ((KeyValue) yearSpinner.getSelectedItem()).getKey(), ((KeyValue) monthSpinner.getSelectedItem()).getKey(), "", MovieItem.decode(""));
                } else if (filterGroup.getCheckedRadioButtonId() == R.id.rb_put) {
                    fetchMutasi(((KeyValue) yearSpinner.getSelectedItem()).getKey(), ((KeyValue) monthSpinner.getSelectedItem()).getKey(), "", PrefsManager.xorString(""));
                }
            }
        });

        return rootView;
    }

    void fetchMutasi(final String year, final String month, final String pageNumber, final String type) {
        // A JSONException while building the body is only printed, and the request is still sent
        // with whatever fields were added before it.
        JSONObject jsonReq = new JSONObject();

        try {
            jsonReq.put(getString(R.string.cmd), ArticleItem.decode(""));
            jsonReq.put(TextCodec.decode(""), session.getString2(""));
            jsonReq.put(getString(R.string.token), session.getString2(""));
            jsonReq.put(ArticleItem.decode(""), month);
            jsonReq.put(TextCodec.decode(""), year);
            jsonReq.put(ArticleItem.decode(""), pageNumber);
            jsonReq.put(TextCodec.decode(""), type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The wait dialog opens on start and closes in the finish listener.
        ApiClient2.postSecure(context, "", jsonReq.toString(), new ApiClient2.StartListener() {
            @Override
            public void onStart() {
                loader.showWaitDialog();
            }
        }, new ApiClient2.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    Log.d(Airport.decode(""), response);

                    JSONObject json = new JSONObject(response);
                    // The status field is compared case-insensitively; when it does not match, the
                    // list and the ListView stay unchanged.
                    boolean success = json.getString(ResponseKeys.decode("")).equalsIgnoreCase(Airport.decode(""));
                    if (success) {
                        if (pageNumber == "") {
                            mutasiList.clear();
                        }
                        // getString throws on a missing key, which ends the loop with a partly
                        // filled list; the catch below prints it, and setAdapter is then not
                        // reached.
                        JSONArray listJson = json.getJSONArray(ResponseKeys.decode(""));
                        for (int i = 0; i < listJson.length(); i++) {
                            JSONObject data = listJson.getJSONObject(i);
                            mutasiList.add(new LocationRecord(data.getString(Airport.decode("")),
                                    data.getString(ResponseKeys.decode("")),
                                    data.getString(Airport.decode("")),
                                    data.getString(ResponseKeys.decode("")),
                                    data.getString(Airport.decode("")),
                                    data.getString(ResponseKeys.decode(""))));
                        }

                        // Setting the adapter again, rather than only notifying it, switches the
                        // shared ListView to this mode and resets its scroll position.
                        listView.setAdapter(mutasiAdapter);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, null, new ApiClient2.FinishListener() {
            @Override
            public void onFinish() {
                loader.dismissProgress();
            }
        });
    }

    void fetchHistory(final String type, final String year, final String month, final String pageNumber, String callMethod) {
        // callMethod is passed straight to loadHistory; type chooses which cached list receives
        // the rows and which adapter is shown.
        apiClient.loadHistory(type, year, month, pageNumber, callMethod, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                if (type.equalsIgnoreCase("")) {
                    trxList.clear();
                } else if (type.equalsIgnoreCase("")) {
                    epinList.clear();
                }
                try {
                    if (pageNumber.equalsIgnoreCase("")) {
                        trxList.clear();
                        epinList.clear();
                    }
                    // A response that is not JSON or lacks the array is caught below, and
                    // refreshLists is skipped, so the view keeps its previous list.
                    JSONArray jsonArray = new JSONObject(response).getJSONArray(XorText.decode(""));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        if (type.equalsIgnoreCase("")) {
                            trxList.add(new LocationRecord(jo.getString(CashbackItem.decode("")), "",
                                    jo.getString(XorText.decode("")),
                                    jo.getString(CashbackItem.decode("")),
                                    jo.getString(XorText.decode("")),
                                    jo.getString(CashbackItem.decode(""))));
                        } else if (type.equalsIgnoreCase("")) {
                            epinList.add(new LocationRecord(jo.getString(XorText.decode("")), "",
                                    jo.getString(CashbackItem.decode("")),
                                    jo.getString(XorText.decode("")),
                                    jo.getString(CashbackItem.decode("")),
                                    jo.getString(XorText.decode(""))));

                        }
                    }
                    // type is parsed as an int: 1 shows trxAdapter and any other number shows
                    // epinAdapter. A non-numeric type throws NumberFormatException, which the
                    // JSONException catch does not handle.
                    refreshLists(Integer.parseInt(type));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Both history adapters are notified whatever the mode; mutasiAdapter is never touched here.
     */
    void refreshLists(int type) {
        epinAdapter.notifyDataSetChanged();
        trxAdapter.notifyDataSetChanged();
        if (type == 1) {

            listView.setAdapter(trxAdapter);
        } else
            listView.setAdapter(epinAdapter);

    }


}
