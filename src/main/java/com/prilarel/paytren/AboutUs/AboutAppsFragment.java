/*
 * Builds the about-apps screen: it shows the installed version name and wires four controls. The
 * update button asks ApiClient.checkUpdate for a JSON reply and compares its integer version with
 * AppUtils.getVersionCode. If the reply is newer, a dialog offers to launch an external intent for
 * this package; otherwise DialogHelper shows a plain text dialog. The rate button launches an
 * intent built from the package name, the report button logs AppUtils.getReportData, and the
 * privacy link opens WebViewActivity. Context, ApiClient and DialogHelper are created in
 * onCreateView before any listener can use them.
 */
package com.prilarel.paytren.AboutUs;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.Transaksi.Flight.FlightBookingDetails;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.WebViewActivity;
import com.prilarel.paytren.model.AesStrings;
import com.prilarel.paytren.model.BankItem;
import com.prilarel.paytren.model.BookingInfo;
import com.prilarel.paytren.model.ButtonLabels;
import com.prilarel.paytren.model.MenuItem2;
import com.prilarel.paytren.model.NamedCodeItem;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutAppsFragment extends Fragment {
    Context context;
    TextView versionText;
    ApiClient versionChecker;
    DialogHelper notifier;

    public AboutAppsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The context comes from the hosting activity here, and every listener below uses it, so
        // those listeners only work after onCreateView has run.
        context = getActivity();
        versionChecker = new ApiClient(context);
        notifier = new DialogHelper(context);
        View rootView = inflater.inflate(R.layout.fragment_about_apps, container, false);
        versionText = (TextView) rootView.findViewById(R.id.tv_version);
        String versionInfo = AppUtils.getVersionName(context);
        // The ver resource is a format pattern, and the version name fills its placeholder; a
        // version name of 1.2 is substituted where the pattern has %s.
        versionText.setText(String.format(getString(R.string.ver),versionInfo));

        //Cek update info dari server
        rootView.findViewById(R.id.btn_checkUpdate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                versionChecker.checkUpdate(new ApiClient.ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject info = new JSONObject(response);
                            // getInt throws JSONException if the key is missing or not numeric,
                            // which jumps to the catch below so that neither dialog is shown.
                            int versionCode = info.getInt(BookingInfo.decode(""));
                            // The result is discarded, so this line only matters when the key is
                            // absent or not numeric; in that case the JSONException skips both
                            // dialogs.
                            info.getInt(FlightBookingDetails.xorDecode(""));
                            // An update is offered only when the installed code is strictly lower:
                            // installed 12 against server 13 shows the update dialog, while 13
                            // against 13 shows the up-to-date dialog.
                            if (AppUtils.getVersionCode(context) < versionCode){
                                new AlertDialog.Builder(context)
                                        .setTitle(context.getString(R.string.vtersedia))
                                        .setMessage(info.getString(BookingInfo.decode("")))
                                        .setPositiveButton(context.getString(R.string.update), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The package name is appended to a decoded URI
                                                // prefix, so the launched target identifies this
                                                // app.
                                                final String appPackageName = context.getPackageName();
                                                try {
                                                    // If no installed activity handles this intent,
                                                    // ActivityNotFoundException is caught and a second
                                                    // intent built from another decoded prefix is
                                                    // started instead.
                                                    startActivity(new Intent(ButtonLabels.decode(""), Uri.parse(NamedCodeItem.decode("") + appPackageName)));
                                                } catch (ActivityNotFoundException anfe) {
                                                    startActivity(new Intent(ButtonLabels.decode(""), Uri.parse(NamedCodeItem.decode("") + appPackageName)));
                                                }
                                            }
                                        })
                                        .show();
                            }else {
                                notifier.showTextDialog(context.getString(R.string.vapp),context.getString(R.string.vappsukses));
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only printed, and the user sees no dialog at
                            // all.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        //Button Rate
        rootView.findViewById(R.id.btn_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
                try {
                    // This uses the same fallback pattern as the update dialog: if no activity
                    // handles the first intent, the second one is tried.
                    startActivity(new Intent(MenuItem2.decode(""), Uri.parse(PrefsManager.xorString("") + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(MenuItem2.decode(""), Uri.parse(PrefsManager.xorString("") + appPackageName)));
                }
            }
        });
        //Send Report
        rootView.findViewById(R.id.btn_sendReport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String data = AppUtils.getReportData(context);
                // This handler itself only writes the report data to the log at error level, under
                // a decoded tag.
                Log.e(DialogHelper.decrypt(""),data);
            }
        });
        //PrivacyPolicy
        rootView.findViewById(R.id.tv_privacypolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WebViewActivity receives one extra, and both its key and its value come from
                // decoded strings.
                startActivity(new Intent(context, WebViewActivity.class)
                        .putExtra(BankItem.decode(""), AesStrings.decode("")));
            }
        });
        return rootView;
    }


}
