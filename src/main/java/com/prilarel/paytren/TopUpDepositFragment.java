/*
 * Shows the deposit top-up menu and hides any method that the server reports as inactive. Four
 * cards each open a deposit screen through MainActivity.openFragment, so the host must be
 * MainActivity. After wiring the cards, the fragment posts an AuthPayload with one string field
 * through ApiClient2.postSecure. The success callback walks a JSON array and hides the bank
 * transfer, virtual account or merchant card for each entry whose status is zero; the start and
 * finish listeners do nothing.
 */
package com.prilarel.paytren;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilarel.paytren.Transaksi.DepositHistoryFragment;
import com.prilarel.paytren.Transaksi.deposit.DepositBankFragment;
import com.prilarel.paytren.Transaksi.deposit.DepositMerchantFragment;
import com.prilarel.paytren.Transaksi.deposit.VirtualAccountFragment;
import com.prilarel.paytren.Utility.AltXorStringDecoder;
import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.Utility.AuthPayload;
import com.prilarel.paytren.adapter.XorStrings;
import com.prilarel.paytren.model.ApiPath;
import com.prilarel.paytren.model.JsonKeyDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopUpDepositFragment extends Fragment {
    Context context;


    public TopUpDepositFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // rootView is final so that the asynchronous success callback can still hide cards after
        // this method has returned.
        final View rootView = inflater.inflate(R.layout.fragment_top_up_deposit, container, false);


        //Button Top Up Transfer Bank
        rootView.findViewById(R.id.cv_transferbank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).openFragment(new DepositBankFragment());
            }
        });

        //Button Top Up VA
        rootView.findViewById(R.id.cv_va).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).openFragment(new VirtualAccountFragment());
            }
        });

        //Button Top Up Merchant
        rootView.findViewById(R.id.cv_merchant).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).openFragment(new DepositMerchantFragment());
            }
        });

        //Histori
        rootView.findViewById(R.id.cv_histori).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).openFragment(new DepositHistoryFragment());
            }
        });

        //Deposit Active
        AuthPayload payload = new AuthPayload(context);
        // The payload carries one entry whose key and value are both decoded strings, and its
        // toString output is sent as the request body.
        payload.putString(ApiPath.decode(""), AltXorStringDecoder.decode(""));
        ApiClient2.postSecure(context, "", payload.toString(), new ApiClient2.StartListener() {
            @Override
            public void onStart() {

            }
        }, new ApiClient2.SuccessListener() {
            @Override
            public void onSuccess(String response) {

                try {
                    // getJSONArray throws if the key is missing, and in that case no card is
                    // hidden.
                    JSONArray items = new JSONObject(response).getJSONArray(JsonKeyDecoder.decode(""));
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        // Only entries whose integer flag is 0 hide a card. The name is compared
                        // case-insensitively with three decoded values in turn, and the first
                        // match decides which card goes. Two flag-0 entries matching bank and
                        // merchant would leave only the virtual account and history cards.
                        if (item.getInt(XorStrings.decode("")) == 0) {
                            if (item.getString(JsonKeyDecoder.decode("")).equalsIgnoreCase(XorStrings.decode(""))) {
                                rootView.findViewById(R.id.cv_transferbank).setVisibility(View.GONE);
                            }else if (item.getString(JsonKeyDecoder.decode("")).equalsIgnoreCase(XorStrings.decode(""))) {
                                rootView.findViewById(R.id.cv_va).setVisibility(View.GONE);
                            } else if (item.getString(JsonKeyDecoder.decode("")).equalsIgnoreCase(XorStrings.decode(""))) {
                                rootView.findViewById(R.id.cv_merchant).setVisibility(View.GONE);
                            }
                        }
                    }

                } catch (JSONException e) {
                    // A parse error stops the loop partway through, and cards already hidden by
                    // earlier entries stay hidden.
                    e.printStackTrace();
                }
            }
        }, null, new ApiClient2.FinishListener() {
            @Override
            public void onFinish() {

            }
        });

        return rootView;
    }

}
