/*
 * Builds the ProFamily menu screen with a three-item info submenu, a participant list and buttons
 * that start DockActivity with ProFamilyRegistrationFragment. Lifecycle order matters: onAttach
 * requires the host to implement ProFamilyMenuCallback, onCreate caches the host activity as
 * context, and onCreateView uses that context to create the helpers and listeners. onResume then
 * uses apiClient to ask the server for a status and switches between two layouts. When the status
 * is nonzero, a second request fills the participant list. Tapping a participant asks for that
 * participant's detail and shows it in a text dialog.
 */
package com.prilarel.paytren.Afiliasi.ProCare;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.prilarel.paytren.DockActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Transaksi.registration.ProFamilyRegistrationFragment;
import com.prilarel.paytren.UI.ViewFactory;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.JsonKeys;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.adapter.ParticipantAdapter;
import com.prilarel.paytren.model.ApiPath;
import com.prilarel.paytren.model.AqiqahPackage;
import com.prilarel.paytren.model.BalanceKeys;
import com.prilarel.paytren.model.ButtonLabels;
import com.prilarel.paytren.model.ExtraKeyNews;
import com.prilarel.paytren.model.ExtraKeys;
import com.prilarel.paytren.model.LocationRecord;
import com.prilarel.paytren.model.PaymentReceipt;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProFamilyMenuFragment extends Fragment {
    /**
     * Only one of these is visible after a status response in onResume: protenLayout for status 0,
     * statusLayout for any other value.
     */
    LinearLayout statusLayout, protenLayout;
    DialogHelper dialogHelper;
    PrefsManager sessionManager;
    /**
     * Created in onCreateView and used by the click handlers and onResume; the fragment lifecycle
     * runs onCreateView before onResume, so it is set by the time onResume calls it.
     */
    ApiClient apiClient;
    Context context;
    ListView participantList;
    /**
     * The same list object lives across resumes; it is cleared before each refill, so repeated
     * onResume calls do not pile up duplicate participants.
     */
    ArrayList<ApiPath> participants = new ArrayList<>();
    private String argumentOne;
    private String argumentTwo;
    /**
     * Holds the host, cast to ProFamilyMenuCallback, from onAttach until onDetach clears it.
     */
    private ProFamilyMenuCallback callback;

    public ProFamilyMenuFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without a bundle both argument fields stay null.
        if (getArguments() != null) {
            argumentOne = getArguments().getString("");
            argumentTwo = getArguments().getString("");
        }
        // The hosting activity is cached here, before onCreateView needs it for the helpers and
        // adapters; the click handlers later cast it to Activity for transitions.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View RootView = inflater.inflate(R.layout.fragment_menu_pro_family, container, false);

        dialogHelper = new DialogHelper(context);
        apiClient = new ApiClient(context);
        sessionManager = new PrefsManager(context);

        participantList = (ListView) RootView.findViewById(R.id.lv_participant);

        statusLayout = (LinearLayout) RootView.findViewById(R.id.ll_statusprotren);
        protenLayout = (LinearLayout) RootView.findViewById(R.id.ll_proten);

        Button btnRegister = (Button) RootView.findViewById(R.id.btn_daftar);
        Button btnAdd = (Button) RootView.findViewById(R.id.btn_add);
        Button btnHowto = (Button) RootView.findViewById(R.id.btn_caraklaim);
        // The array order fixes the click positions below: index 0 is tentang_profamily, 1 is
        // syaratketentuans, 2 is manfaat_profamily.
        String[] arrSubmenu = {getString(R.string.tentang_profamily),getString(R.string.syaratketentuans),getString(R.string.manfaat_profamily)};
        ListView submenuListView = (ListView)RootView.findViewById(R.id.lv_submenuprofamily);
        System.out.println(ExtraKeys.decode("")+arrSubmenu[0]);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_list_item_1, arrSubmenu);
        submenuListView.setAdapter(adapter);
        submenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each position opens a text dialog whose title is the row text and whose body is
                // the matching description string; there are only three rows, so no other position
                // reaches this handler.
                if (position == 0) {
                    dialogHelper.showTextDialog(getString(R.string.tentang_profamily),
                            getString(R.string.deskprofamily));
                } else if (position == 1) {
                    dialogHelper.showTextDialog(getString(R.string.syaratketentuans),
                            getString(R.string.syaratprofamily));
                } else if (position == 2) {
                    dialogHelper.showTextDialog(getString(R.string.manfaat_profamily),
                            getString(R.string.manfaatprofamily));
                }
                return;
            }
        });

        // Opens a web dialog titled syaratketentuans; the button listener passed in does nothing
        // on click.
        btnHowto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogHelper.showWebDialog(getString(R.string.syaratketentuans),
                        ButtonLabels.decode(""),
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        return;
                    }
                }, ExtraKeyNews.decode(""));
            }
        });

        // Passes the registration fragment's class name as an Intent extra to DockActivity, then
        // applies the slide-up transition.
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, DockActivity.class).putExtra(ExtraKeys.decode(""),
                        ProFamilyRegistrationFragment.class.getName()));
                ((Activity)context).overridePendingTransition(R.anim.move_up, R.anim.fade_out_50);
            }
        });

        participantList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are ApiPath objects placed in participants by onResume; getPath() is the
                // value sent to the detail request.
                final ApiPath participant = (ApiPath) parent.getItemAtPosition(position);
                apiClient.getParticipantDetail(participant.getPath(), new ApiClient.ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        // The response can arrive after the fragment is detached; without this
                        // guard the getString call below would throw IllegalStateException.
                        if (!isAdded())
                            return;
                        try {
                            // Only the first element of the array is used; an empty array makes
                            // getJSONObject(0) throw JSONException, which is caught, so no dialog
                            // appears.
                            JSONArray details = new JSONObject(response).getJSONArray(PrefsManager.xorString(""));
                            JSONObject detail = details.getJSONObject(0);
                            // Fills the placeholders of detail_profamily in order with six string
                            // fields of the detail object; any missing field throws before a
                            // dialog is shown.
                            String text = String.format(getString(R.string.detail_profamily),detail.getString(AqiqahPackage.decode("")),detail.getString(PrefsManager.xorString("")),detail.getString(AqiqahPackage.decode("")),detail.getString(PrefsManager.xorString("")),detail.getString(AqiqahPackage.decode("")),detail.getString(PrefsManager.xorString("")));
                            String nama = detail.getString(AqiqahPackage.decode(""));
                            String id = participant.getPath();
                            dialogHelper.showTextDialog(PrefsManager.xorString(""),text);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }

        });

        // Does the same as btnAdd: it starts DockActivity with ProFamilyRegistrationFragment's
        // class name, though the extra key comes from ViewFactory.
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, DockActivity.class).putExtra(ViewFactory.xorDecode(""),
                        ProFamilyRegistrationFragment.class.getName()));
                ((Activity)context).overridePendingTransition(R.anim.move_up, R.anim.fade_out_50);
            }
        });

        return RootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the detached fragment no longer points at the activity.
        callback = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the registration activity fetches the status
        // again and redraws the list.
        apiClient.getProtrenStatus(new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    int status = obj.getInt(LocationRecord.decode(""));
                    // For example, status 0 shows protenLayout and stops; status 1 shows
                    // statusLayout and starts the participant request below.
                    if (status == 0) {
                        protenLayout.setVisibility(View.VISIBLE);
                        statusLayout.setVisibility(View.GONE);
                    } else {
                        protenLayout.setVisibility(View.GONE);
                        statusLayout.setVisibility(View.VISIBLE);
                        // This chained request runs only for a nonzero status, so the list is
                        // never loaded while protenLayout is shown.
                        apiClient.getParticipants(new ApiClient.ResponseCallback() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    participants.clear();
                                    JSONObject obj = new JSONObject(response);
                                    JSONArray confDetail = obj.getJSONArray(PaymentReceipt.decode(""));
                                    // Each array element becomes one ApiPath built from three
                                    // string fields; the first and third keys both come from
                                    // BalanceKeys.
                                    for (int i = 0; i < confDetail.length(); i++) {
                                        JSONObject report = confDetail.getJSONObject(i);
                                        participants.add(new ApiPath(
                                                report.getString(BalanceKeys.decode("")),
                                                report.getString(PaymentReceipt.decode("")),
                                                report.getString(BalanceKeys.decode("")))
                                        );
                                    }
                                    // A new adapter is set on each load instead of notifying the
                                    // old one, so the list always redraws from the refilled
                                    // participants.
                                    ParticipantAdapter adapter = new ParticipantAdapter(context, R.layout.list_simple, participants);
                                    participantList.setAdapter(adapter);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ProFamilyMenuCallback; any other host makes attach fail
        // with a RuntimeException whose message begins with the host's toString().
        if (context instanceof ProFamilyMenuCallback) {
            callback = (ProFamilyMenuCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + JsonKeys.decode(""));
        }
    }

    public interface ProFamilyMenuCallback {

    }
}
