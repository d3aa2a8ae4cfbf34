/*
 * Shows a signed-in user's cashback report for a chosen month and year. When the view is created,
 * a month spinner and a year spinner are filled, set to the current month and the latest year, and
 * used for a first request. The same request runs again whenever the search button is pressed.
 * loadCashback builds a JSON body and posts it through ApiClient2. Its success callback rebuilds
 * the shared cashbackItems list and list adapter, or shows the server's message in a dialog.
 */
package com.prilarel.paytren.Transaksi.deposit;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.Utility.ApiStrings;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.JsonKeys;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.Utility.XorDecoder32Alt;
import com.prilarel.paytren.UI.ViewFactory;
import com.prilarel.paytren.adapter.CashbackAdapter;
import com.prilarel.paytren.adapter.SpinnerAdapter2;
import com.prilarel.paytren.model.CashbackItem;
import com.prilarel.paytren.model.Invoice;
import com.prilarel.paytren.model.KeyValue;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashbackReportFragment extends Fragment {

    Context context;
    DialogHelper alertHelper;
    PrefsManager session;
    ListView listCashback;
    CashbackAdapter cashbackAdapter;

    Spinner spinnerBulan;
    Spinner spinnerTahun;
    Button btnCari;


    /**
     * Shared by every response. It is cleared and refilled on each successful request, and a new
     * CashbackAdapter is built over this same list each time.
     */
    ArrayList<CashbackItem> cashbackItems = new ArrayList<CashbackItem>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_report_cashback, container, false);
        context = getActivity();
        session = new PrefsManager(context);
        alertHelper = new DialogHelper(context);

        // When the session flag is false, a login prompt is returned instead. The views, spinners
        // and click listener are then never set up, and no request is sent.
        if (!session.getBoolean2("")){
            return ViewFactory.createLoginPrompt(context, inflater, container);
        }

        listCashback = (ListView) rootView.findViewById(R.id.lv_reportCashback);
        spinnerBulan = (Spinner) rootView.findViewById(R.id.sp_bulan);
        spinnerTahun = (Spinner) rootView.findViewById(R.id.sp_tahun);
        btnCari = (Button) rootView.findViewById(R.id.btn_cari);


        // The list holds twelve entries in calendar order, so an entry's index matches
        // Calendar.MONTH, and the selection below depends on that.
        ArrayList<KeyValue> bulanitems = new ArrayList<KeyValue>();
        bulanitems.add(new KeyValue("", getString(R.string.januari)));
        bulanitems.add(new KeyValue("", getString(R.string.februari)));
        bulanitems.add(new KeyValue("", getString(R.string.maret)));
        bulanitems.add(new KeyValue(XorDecoder32Alt.decode(""), getString(R.string.april)));
        bulanitems.add(new KeyValue(Invoice.decode(""), getString(R.string.mei)));
        bulanitems.add(new KeyValue(XorDecoder32Alt.decode(""), getString(R.string.juni)));
        bulanitems.add(new KeyValue(Invoice.decode(""), getString(R.string.juli)));
        bulanitems.add(new KeyValue(XorDecoder32Alt.decode(""), getString(R.string.agustus)));
        bulanitems.add(new KeyValue(Invoice.decode(""), getString(R.string.september)));
        bulanitems.add(new KeyValue(XorDecoder32Alt.decode(""), getString(R.string.oktober)));
        bulanitems.add(new KeyValue(Invoice.decode(""), getString(R.string.november)));
        bulanitems.add(new KeyValue(XorDecoder32Alt.decode(""), getString(R.string.desember)));
        SpinnerAdapter2 bulanAdapter = new SpinnerAdapter2(context, R.layout.list_spinner, bulanitems);
        spinnerBulan.setAdapter(bulanAdapter);

        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from zero, so March gives 2 and selects the third entry.
        spinnerBulan.setSelection(calendar.get(Calendar.MONTH));


        ArrayList<KeyValue> tahunItems = new ArrayList<KeyValue>();
        // Years run from 2016 up to the current year, inclusive. For example, in 2018 this gives
        // "2016", "2017" and "2018". The selection below uses size()-1 to pick the last one, which
        // is the current year.
        for (int year = 2016; year <= calendar.get(Calendar.YEAR); year++){
            String tahun = Integer.toString(year);
            tahunItems.add(new KeyValue(tahun, tahun));
        }
        SpinnerAdapter2 tahunAdapter = new SpinnerAdapter2(context, R.layout.list_spinner, tahunItems);
        spinnerTahun.setAdapter(tahunAdapter);
        spinnerTahun.setSelection(tahunItems.size()-1);

        // Loads the report for the default selections right away, so a list appears before the
        // button is pressed.
        loadCashback( ((KeyValue) spinnerBulan.getSelectedItem()).getKey(),
                ((KeyValue) spinnerTahun.getSelectedItem()).getKey(),
                "",
                Invoice.decode(""));

        btnCari.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spinner selections are read at click time, so each search uses whatever
                // month and year are shown then.
                loadCashback(((KeyValue) spinnerBulan.getSelectedItem()).getKey(),
                        ((KeyValue) spinnerTahun.getSelectedItem()).getKey(),
                        "",
                        ViewFactory.xorDecode(""));
            }
        });


        return rootView;
    }

    /**
     * Returns at once, because the response is handled later in the success callback. The bulan
     * and tahun arguments are the spinner keys, and cmd and token are sent in the body as passed.
     */
    void loadCashback(String bulan, String tahun, String cmd, String token){
        JSONObject obj = new JSONObject();
        try {
            obj.put(getString(R.string.cmd),XorDecoder32Alt.decode(""));
            obj.put(Invoice.decode(""),session.getString2(""));
            obj.put(getString(R.string.token),session.getString2(""));
            obj.put(XorDecoder32Alt.decode(""),bulan);
            obj.put(Invoice.decode(""),tahun);
            obj.put(XorDecoder32Alt.decode(""),cmd);
            obj.put(Invoice.decode(""),token);
        } catch (JSONException e) {
            // A JSONException is only printed, and the request below is still sent with whichever
            // fields were already put.
            e.printStackTrace();
        }

        // The start, error and finish listeners are empty, so a failed request changes nothing on
        // screen.
        ApiClient2.postSecure(context, "", obj.toString(), new ApiClient2.StartListener(){
            @Override
            public void onStart() {

            }
        }, new ApiClient2.SuccessListener(){
            @Override
            public void onSuccess(String response) {
                // The response can arrive after the fragment has been detached. Returning here
                // avoids calling getActivity-based helpers or views that no longer belong to an
                // attached fragment.
                if (!isAdded())
                    return;

                try {
                    Log.d(ApiStrings.decode(""), response);
                    JSONObject jObject = new JSONObject(response);
                    String responseCode = jObject.getString(JsonKeys.decode(""));
                    // The response code is compared without regard to case. A match replaces the
                    // list, and anything else shows the response's message text in a dialog.
                    if (responseCode.equalsIgnoreCase(ApiStrings.decode(""))) {
                        // The list is cleared first, so items from an earlier month or year do not
                        // stay in the list.
                        cashbackItems.clear();
                        JSONArray jArray = jObject.getJSONArray(JsonKeys.decode(""));
                        for (int i=0; i<jArray.length(); i++){
                            JSONObject przObj = jArray.getJSONObject(i);
                            // Each array element supplies five string fields in the constructor's
                            // order. getString throws when a field is missing, which stops the
                            // loop early and skips setting the adapter.
                            cashbackItems.add(new CashbackItem(przObj.getString(ApiStrings.decode("")),
                                    przObj.getString(JsonKeys.decode("")),
                                    przObj.getString(ApiStrings.decode("")),
                                    przObj.getString(JsonKeys.decode("")),
                                    przObj.getString(ApiStrings.decode(""))
                                    ));
                        }
                        // A new adapter is created and set on every success, instead of notifying
                        // the old one.
                        cashbackAdapter = new CashbackAdapter(context, R.layout.list_cashback, cashbackItems);
                        listCashback.setAdapter(cashbackAdapter);
                    }else{
                        alertHelper.showTextDialog(JsonKeys.decode(""), jObject.getString(ApiStrings.decode("")));
                    }


                } catch (JSONException e) {
                    // Parse errors are only logged, and the user sees no message.
                    e.printStackTrace();
                }
            }
        }, new ApiClient2.ErrorListener() {
            @Override
            public void onError() {

            }
        }, new ApiClient2.FinishListener() {
            @Override
            public void onFinish() {

            }
        });
    }
}
