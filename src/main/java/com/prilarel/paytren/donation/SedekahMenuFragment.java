/*
 * Shows the donation submenu as a list and opens the matching screen when a row is tapped.
 * onCreateView builds the entries, adding the national entry only for a logged-in user. The click
 * handler matches the tapped title against string resources and loads a fragment through
 * MainActivity; the national entry first asks the server and starts an activity only on a matching
 * status. onAttach requires the host to implement SedekahMenuListener, and onResume routes the
 * back key to the activity.
 */
package com.prilarel.paytren.donation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prilarel.paytren.Afiliasi.BulanSedekah.SedekahNasionalActivity;
import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Transaksi.SedekahFragment2;
import com.prilarel.paytren.Transaksi.AqiqahFragment;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.GifDecoder;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.adapter.SubmenuAdapter;
import com.prilarel.paytren.model.FavoriteModel;
import com.prilarel.paytren.model.MenuItem2;
import com.prilarel.paytren.model.ResponseStrings;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SedekahMenuFragment extends Fragment{
    private String paramOne;
    private String paramTwo;
    private SedekahMenuListener listener;
    Context context;
    ListView listView;
    /**
     * Cleared at the start of each onCreateView, so recreating the view does not duplicate
     * entries.
     */
    ArrayList<MenuItem2> menuItems = new ArrayList<>();
    PrefsManager prefs;
    DialogHelper storage;
    ApiClient requestHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            paramOne = getArguments().getString("param1");
            paramTwo = getArguments().getString("param2");
        }
        // Holds the hosting activity; the click handler casts it to MainActivity, so the fragment
        // must be hosted there.
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_sedekah2, container, false);
        prefs = new PrefsManager(context);
        storage = new DialogHelper(context);
        requestHelper = new ApiClient(context);
        listView = (ListView) view.findViewById(R.id.lv_submenu);
        menuItems.clear();
        menuItems.add(new MenuItem2(R.drawable.ic_sedekah_umum, context.getString(R.string.sedekah_umum), "", ""));
        menuItems.add(new MenuItem2(R.drawable.ic_sedekah_harian, getString(R.string.sedekah_harian), "", ""));
        menuItems.add(new MenuItem2(R.drawable.ic_sedekah_umum, getString(R.string.sedekah_masjid_almansur), "", ""));
        // The national entry exists only when logged in, which shifts the positions of every later
        // entry.
        if (prefs.getBoolean2("PREF_LOGIN")) {
            menuItems.add(new MenuItem2(R.drawable.ic_sedekah_harian, getString(R.string.sedekah_nasional), "", ""));
        }
        menuItems.add(new MenuItem2(R.drawable.selector_sedekah, context.getString(R.string.sedekah_produktif), "", ""));
        menuItems.add(new MenuItem2(R.drawable.ic_sedekah_harian, getString(R.string.sedekah_lain_lain), "", ""));
        menuItems.add(new MenuItem2(R.drawable.ic_aqiqah, context.getString(R.string.aqiqah), "", ""));
        menuItems.add(new MenuItem2(R.drawable.ic_aqiqah, getString(R.string.qurban), "", ""));
        SubmenuAdapter submenuAdapter = new SubmenuAdapter(context, R.layout.list_submenu, menuItems);
        listView.setAdapter(submenuAdapter);
        // Open the screen matching the tapped menu title
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dispatch compares titles rather than positions because positions move when the
                // national entry is absent; if two titles matched, the first branch would win.
                if (menuItems.get(position).getTitle().equalsIgnoreCase(context.getString(R.string.sedekah_umum))) {
                    ((MainActivity) context).loadFragment(new DonationFragment());
                } else if (menuItems.get(position).getTitle().equalsIgnoreCase(context.getString(R.string.sedekah_harian))) {
                    ((MainActivity) context).loadFragment(new SedekahFragment2());
                } else if (menuItems.get(position).getTitle().equalsIgnoreCase(getString(R.string.sedekah_masjid_almansur))) {
                    ((MainActivity) context).loadFragment(new MosqueDonationFragment());
                } else if (menuItems.get(position).getTitle().equalsIgnoreCase(context.getString(R.string.sedekah_nasional))) {
                    // Asynchronous server check; the screen opens only from the callback, after
                    // the response arrives.
                    requestHelper.checkSedekahNasional(new ApiClient.ResponseCallback() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jResponse = new JSONObject(response);
                                // When the status field matches the expected value the national
                                // activity starts; otherwise the server's message is shown in a
                                // dialog.
                                if (jResponse.getString(FavoriteModel.decode("")).equalsIgnoreCase(ResponseStrings.decode(""))) {
                                    startActivity(new Intent(context, SedekahNasionalActivity.class));
                                }else {
                                    storage.showTextDialog(FavoriteModel.decode(""), jResponse.getString(ResponseStrings.decode("")));
                                }
                            } catch (JSONException e) {
                                // An unparsable response is logged and nothing is shown to the
                                // user.
                                e.printStackTrace();
                            }
                        }
                    });
                } else if (menuItems.get(position).getTitle().equalsIgnoreCase(context.getString(R.string.sedekah_produktif))) {
                    ((MainActivity) context).loadFragment(new ProductiveDonationFragment());
                } else if (menuItems.get(position).getTitle().equalsIgnoreCase(context.getString(R.string.aqiqah))) {
                    ((MainActivity) context).loadFragment(new AqiqahFragment());
                } else if (menuItems.get(position).getTitle().equalsIgnoreCase(context.getString(R.string.qurban))) {
                    ((MainActivity) context).loadFragment(new DetailListener());
                } else if (menuItems.get(position).getTitle().equalsIgnoreCase(context.getString(R.string.sedekah_lain_lain))) {
                    ((MainActivity) context).loadFragment(new OtherDonationFragment());
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        View view = getView();
        // The root view must be focusable and focused to receive key events such as Back.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP is handled, so one Back press triggers once rather than on both
                // down and up; returning true consumes the event.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().onBackPressed();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the fragment does not keep a detached activity.
        listener = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement SedekahMenuListener; otherwise attaching throws with the
        // context's text plus a decoded suffix.
        if (context instanceof SedekahMenuListener) {
            listener = (SedekahMenuListener) context;
        } else {
            throw new RuntimeException(new StringBuilder().insert(0, context.toString())
                    .append(GifDecoder.decodeString("")
                    ).toString());
        }
    }

    /**
     * Declares no methods; it only marks a valid host.
     */
    public interface SedekahMenuListener {
    }
}
