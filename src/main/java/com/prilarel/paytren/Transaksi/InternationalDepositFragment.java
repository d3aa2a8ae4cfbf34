/*
 * Shows the banks for international deposits to a logged-in user. On view creation it asks
 * ApiClient for the list, turns each element of the response array into a PaymentReceipt and binds
 * them to a ListView through InternationalDepositAdapter. Two buttons open DockActivity hosting
 * either the deposit confirmation fragment or the account-info fragment, each passed by class
 * name. When the preference flag checked is false, a login prompt view replaces the inflated
 * layout.
 */
package com.prilarel.paytren.Transaksi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.prilarel.paytren.DockActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.UI.ViewFactory;
import com.prilarel.paytren.adapter.InternationalDepositAdapter;
import com.prilarel.paytren.model.PaymentReceipt;
import com.prilarel.paytren.model.ProductQuantity;
import com.prilarel.paytren.model.RuteModel;
import com.prilarel.paytren.model.BalanceKeys;
import com.prilarel.paytren.model.StatusRecord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InternationalDepositFragment extends Fragment {
    private String argSecond;
    private String argFirst;

    Context context;
    ListView depositListView;
    Button confirmButton;
    Button infoRekButton;
    PrefsManager prefManager;
    ApiClient apiService;
    DialogHelper dialogHelper;
    InternationalDepositAdapter depositAdapter;
    ArrayList<PaymentReceipt> depositItems = new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional. Without a bundle both fields stay null.
        if (getArguments() != null) {
            argFirst = getArguments().getString("");
            argSecond = getArguments().getString("");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated before the login check and thrown away if the prompt replaces it.
        View rootView = inflater.inflate(R.layout.fragment_isi_deposit_international, container, false);
        context = getActivity();
        apiService = new ApiClient(context);
        prefManager = new PrefsManager(context);
        dialogHelper = new DialogHelper(context);
        if (prefManager.getBoolean2("")) {
            confirmButton = rootView.findViewById(R.id.btn_conf);
            infoRekButton = rootView.findViewById(R.id.btn_inforek);
            depositListView = rootView.findViewById(R.id.lv_rdepomalay);
            // The request is asynchronous, so the list stays empty until the callback sets an
            // adapter.
            apiService.getInternationalDepositBanks(new ApiClient.ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        JSONArray bank = jsonObj.getJSONArray(ProductQuantity.decode(""));
                        // Clearing first makes a repeated response replace the items instead of
                        // appending to them.
                        depositItems.clear();
                        // looping through all banks
                        for (int i = 0; i < bank.length(); i++) {
                            JSONObject c = bank.getJSONObject(i);

                            // Ten strings per bank are passed in the order the PaymentReceipt
                            // constructor takes them. A missing key makes getString throw, which
                            // ends the loop and leaves the adapter unset for that response.
                            depositItems.add(new PaymentReceipt(
                                    c.getString(""),
                                    c.getString(BalanceKeys.decode("")),
                                    c.getString(ProductQuantity.decode("")),
                                    c.getString(BalanceKeys.decode("")),
                                    c.getString(ProductQuantity.decode("")),
                                    c.getString(BalanceKeys.decode("")),
                                    c.getString(ProductQuantity.decode("")),
                                    c.getString(BalanceKeys.decode("")),
                                    c.getString(ProductQuantity.decode("")),
                                    c.getString(BalanceKeys.decode(""))
                            ));
                        }
                        // A new adapter is built over the filled list for each response.
                        depositAdapter = new InternationalDepositAdapter(context, R.layout.list_depointernational, depositItems);
                        depositListView.setAdapter(depositAdapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });


            // The host must be an Activity, because the cast is needed to override its transition
            // after starting DockActivity.
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1) {
                    startActivity(new Intent(context, DockActivity.class).putExtra(RuteModel.decode(""), DepositConfirmationFragment.class.getName()));
                    ((Activity) context).overridePendingTransition(R.anim.move_up, R.anim.fade_out_50);
                }
            });

            infoRekButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1) {
                    startActivity(new Intent(context, DockActivity.class).putExtra(StatusRecord.decode(""), AccountInfoFragment.class.getName()));
                    ((Activity) context).overridePendingTransition(R.anim.move_up, R.anim.fade_out_50);
                }
            });
        }
        else
            rootView = ViewFactory.createLoginPrompt(context, inflater, container);
        return rootView;
    }

}
