/*
 * Shows company contact details fetched from the server. onCreateView creates ApiClient and
 * PrefsManager and binds seven TextViews. onViewCreated then reads a stored preference: if it
 * matches a decoded value it calls fetchAltCompanyInfo, otherwise fetchCompanyInfo. Each callback
 * parses the reply as a JSON object, fills text fields and sets row visibility, so the two
 * branches show different sets of rows. The views are bound in onCreateView, which the fragment
 * lifecycle runs before onViewCreated.
 */
package com.prilarel.paytren.AboutUs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.Utility.XorDecoder94;
import com.prilarel.paytren.model.BalanceKeys;
import com.prilarel.paytren.model.RouteRecord;
import com.prilarel.paytren.model.RuteModel;
import com.prilarel.paytren.model.Session;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyFragment extends Fragment {
    Context context;
    ApiClient apiClient;
    PrefsManager preferences;

    View rootView;
    /**
     * These views are filled only from the network callbacks, so until a reply arrives they show
     * whatever the layout defines.
     */
    TextView nameText, addressText, callCentreText, websiteText, emailText, faxText, locationText;

    public CompanyFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        apiClient = new ApiClient(context);
        preferences = new PrefsManager(context);
        rootView = inflater.inflate(R.layout.fragment_company, container, false);

        nameText = (TextView)rootView.findViewById(R.id.tv_nama);
        addressText = (TextView)rootView.findViewById(R.id.tv_alamat);
        callCentreText = (TextView)rootView.findViewById(R.id.tv_call_centre);
        emailText = (TextView)rootView.findViewById(R.id.tv_email);
        faxText = (TextView)rootView.findViewById(R.id.tv_fax);
        websiteText = (TextView)rootView.findViewById(R.id.tv_website);
        locationText = (TextView)rootView.findViewById(R.id.tv_lokasi);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // contentEquals needs an exact, case-sensitive match between the stored preference and the
        // decoded value, so any other stored value takes the standard branch.
        if (preferences.getString2("").contentEquals(RuteModel.decode(""))){
            apiClient.fetchAltCompanyInfo(new ApiClient.ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject info = new JSONObject(response);
                        // Each getString throws JSONException if its key is missing, which aborts
                        // the rest of this block, including the visibility changes below.
                        nameText.setText(info.getString(BalanceKeys.decode("")));
                        addressText.setText(info.getString(RouteRecord.decode("")));
                        websiteText.setText(info.getString(BalanceKeys.decode("")));
                        callCentreText.setText(info.getString(RouteRecord.decode("")));
                        // In this branch the email and location rows are hidden, and the fax row's
                        // visibility is left as the layout sets it.
                        nameText.setVisibility(View.VISIBLE);
                        addressText.setVisibility(View.VISIBLE);
                        callCentreText.setVisibility(View.VISIBLE);
                        emailText.setVisibility(View.GONE);
                        websiteText.setVisibility(View.VISIBLE);
                        locationText.setVisibility(View.GONE);
                        locationText.setMovementMethod(LinkMovementMethod.getInstance());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }else {
            apiClient.fetchCompanyInfo(new ApiClient.ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject info = new JSONObject(response);
                        // The standard branch fills six fields and leaves locationText with its
                        // layout text; faxText and emailText keep their layout visibility because
                        // none is set here.
                        nameText.setText(info.getString(XorDecoder94.decode("")));
                        addressText.setText(info.getString(Session.decode("")));
                        faxText.setText(info.getString(XorDecoder94.decode("")));
                        emailText.setText(info.getString(Session.decode("")));
                        websiteText.setText(info.getString(XorDecoder94.decode("")));
                        callCentreText.setText(info.getString(Session.decode("")));
                        nameText.setVisibility(View.VISIBLE);
                        addressText.setVisibility(View.VISIBLE);
                        callCentreText.setVisibility(View.VISIBLE);
                        websiteText.setVisibility(View.VISIBLE);
                        locationText.setVisibility(View.VISIBLE);
                        // LinkMovementMethod makes any link spans in the location text respond to
                        // taps.
                        locationText.setMovementMethod(LinkMovementMethod.getInstance());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
