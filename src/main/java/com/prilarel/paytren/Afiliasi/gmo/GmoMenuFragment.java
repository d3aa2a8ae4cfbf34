/*
 * Shows a pull-to-refresh list of GmoItem entries fetched from a server, and opens the tapped
 * entry in WebViewActivity. onCreateView wires the views, the GmoAdapter and the listeners, then
 * calls loadData; each swipe calls loadData again. loadData posts a JSON body through
 * ApiClient2.postPlain, and its start, success, error and finish callbacks toggle the progress
 * bar, the list and the empty text. The items list is shared with the adapter by reference, so
 * onSuccess clears and refills it in place and then notifies the adapter.
 */
package com.prilarel.paytren.Afiliasi.gmo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.WebViewActivity;
import com.prilarel.paytren.model.ActionKeys;
import com.prilarel.paytren.model.AesStrings;
import com.prilarel.paytren.model.BookingInfo;
import com.prilarel.paytren.model.ContextKeys;
import com.prilarel.paytren.model.Dividers;
import com.prilarel.paytren.model.GmoItem;
import com.prilarel.paytren.model.NamedCodeItem;
import com.prilarel.paytren.model.TransferRecord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GmoMenuFragment extends Fragment {
    GmoAdapter adapter;
    ListView listView;
    TextView emptyText;
    ProgressBar progressBar;
    DialogHelper dialogHelper;
    PrefsManager prefs;
    View rootView;
    /**
     * The adapter holds this same list by reference. Change it in place and never reassign it, or
     * the adapter keeps showing the old list.
     */
    ArrayList<GmoItem> items = new ArrayList<>();
    SwipeRefreshLayout swipeRefresh;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = layoutInflater.inflate(R.layout.fragment_gmo, container, false);
        this.prefs = new PrefsManager(this.getContext());
        this.dialogHelper = new DialogHelper(this.getContext());
        this.listView = (ListView) this.rootView.findViewById(R.id.list_gmo);
        this.swipeRefresh = (SwipeRefreshLayout) this.rootView.findViewById(R.id.srl_gmo);
        this.progressBar = (ProgressBar) this.rootView.findViewById(R.id.progress_gmo);
        this.emptyText = (TextView) this.rootView.findViewById(R.id.tv_belumadasurvey);
        this.adapter = new GmoAdapter(GmoMenuFragment.this.getContext(), R.layout.list_gmo, items);
        this.listView.setAdapter(this.adapter);
        this.listView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // Position indexes items directly, which matches the adapter's rows
                        // because both use the same list.
                        GmoItem item = items.get(position);
                        Intent intent = new Intent(getContext(), WebViewActivity.class);
                        // The page URL is baseUrl, then id, then a decoded separator, then token.
                        // For example, baseUrl "B", id "7" and token "T" give "B7", the separator
                        // and "T".
                        intent.putExtra(ContextKeys.decode(""),
                                new StringBuilder().insert(0, item.getBaseUrl()).append(item.getId()).append(ActionKeys.decode(""))
                                .append(item.getToken()).toString());
                        startActivity(intent);
                    }
                });
        this.swipeRefresh.setColorSchemeResources(android.R.color.holo_orange_light, android.R.color.holo_green_light,
                android.R.color.holo_blue_bright, android.R.color.holo_red_light);
        this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is cleared at once, so loading progress is shown only by
                // progressBar through onStart.
                GmoMenuFragment.this.swipeRefresh.setRefreshing(false);
                GmoMenuFragment.this.loadData();
            }
        });
        // Runs on every view creation, so coming back to the fragment fetches the list again.
        this.loadData();
        return this.rootView;
    }

    /**
     * Builds the request from three puts, two of whose values come from prefs.getString2, and
     * posts it as a plain string. Parsed results land in items through onSuccess.
     */
    private void loadData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(AesStrings.decode(""), TransferRecord.decode(""));
            jsonObject.put(AesStrings.decode(""), this.prefs.getString2(""));
            jsonObject.put(TransferRecord.decode(""), this.prefs.getString2(""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient2.postPlain(GmoMenuFragment.this.getContext(),
                AesStrings.decode(""),
                jsonObject.toString(), new ApiClient2.StartListener() {
            @Override
            public void onStart() {
                // Hides both the list and the empty text while the request runs, leaving only the
                // progress bar.
                GmoMenuFragment.this.progressBar.setVisibility(View.VISIBLE);
                GmoMenuFragment.this.listView.setVisibility(View.GONE);
                GmoMenuFragment.this.emptyText.setVisibility(View.GONE);
            }
        }, new ApiClient2.SuccessListener() {
            @Override
            public void onSuccess(String vgdStatus) {
                GmoMenuFragment.this.progressBar.setVisibility(View.GONE);
                GmoMenuFragment.this.listView.setVisibility(View.VISIBLE);
                // Logs the raw response body at error level before it is parsed.
                Log.e(Dividers.decode(""),
                        new StringBuilder().insert(0, NamedCodeItem.decode("")).append(vgdStatus).toString());

                // Cleared before parsing, so a body that fails to parse leaves the list empty
                // instead of showing old rows.
                GmoMenuFragment.this.items.clear();
                try {
                    JSONObject response = new JSONObject(vgdStatus);
                    String dataArrayKey = Dividers.decode("");
                    // getJSONArray throws if the key is missing or is not an array. Control then
                    // jumps to the catch with the list already empty and emptyText still hidden
                    // from onStart.
                    JSONArray dataArray = response.getJSONArray(dataArrayKey);
                    if (dataArray.length() > 0) {
                        for (int i = 0; i < dataArray.length(); ++i) {
                            JSONObject itemJson = dataArray.getJSONObject(i);
                            // Every field is read with getString, which throws on a missing key
                            // and returns a JSON number in string form. One bad element ends the
                            // loop, and the items parsed before it are kept. The argument order
                            // must match GmoItem's constructor.
                            items.add(new GmoItem(itemJson.getString(NamedCodeItem.decode("")),
                                    itemJson.getString(Dividers.decode("")),
                                    itemJson.getString(NamedCodeItem.decode("")),
                                    itemJson.getString(Dividers.decode("")),
                                    itemJson.getString(NamedCodeItem.decode("")),
                                    itemJson.getString(Dividers.decode("")),
                                    itemJson.getString(NamedCodeItem.decode("")),
                                    itemJson.getString(Dividers.decode("")),
                                    itemJson.getString(NamedCodeItem.decode("")),
                                    itemJson.getString(Dividers.decode("")),
                                    itemJson.getString(""),
                                    itemJson.getString(NamedCodeItem.decode("")),
                                    itemJson.getString(Dividers.decode("")),
                                    itemJson.getString(NamedCodeItem.decode("")),
                                    itemJson.getString(Dividers.decode("")),
                                    itemJson.getString(NamedCodeItem.decode("")),
                                    itemJson.getString(Dividers.decode("")),
                                    itemJson.getString(NamedCodeItem.decode("")),
                                    itemJson.getString(Dividers.decode("")),
                                    itemJson.getString(NamedCodeItem.decode("")),
                                    itemJson.getString(Dividers.decode("")),
                                    itemJson.getString(NamedCodeItem.decode("")),
                                    itemJson.getString(Dividers.decode("")),
                                    itemJson.getString(NamedCodeItem.decode("")),
                                    itemJson.getString(Dividers.decode("")),
                                    itemJson.getString(NamedCodeItem.decode("")),
                                    itemJson.getString(Dividers.decode("")),
                                    itemJson.getString(NamedCodeItem.decode("")),
                                    itemJson.getString(Dividers.decode("")),
                                    itemJson.getString(NamedCodeItem.decode("")),
                                    itemJson.getString(Dividers.decode("")),
                                    itemJson.getString(NamedCodeItem.decode("")),
                                    itemJson.getString(Dividers.decode("")),
                                    itemJson.getString(NamedCodeItem.decode("")),
                                    itemJson.getString(Dividers.decode("")),
                                    itemJson.getString(NamedCodeItem.decode("")),
                                    itemJson.getString(Dividers.decode("")),
                                    itemJson.getString(NamedCodeItem.decode("")),
                                    itemJson.getString(Dividers.decode("")),
                                    itemJson.getString(NamedCodeItem.decode(""))));
                        }

                        GmoMenuFragment.this.emptyText.setVisibility(View.GONE);
                    } else {
                        // An empty array shows the empty-state text. The list stays visible but
                        // has no rows.
                        GmoMenuFragment.this.emptyText.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after both a good parse and a caught parse failure, so the list redraws
                // from whatever items now holds.
                GmoMenuFragment.this.adapter.notifyDataSetChanged();

            }
        }, new ApiClient2.ErrorListener() {
            @Override
            public void onError() {
                // Skips the dialog when the fragment is detached, since getString and the dialog
                // need an attached context.
                if (!isAdded())
                    return;
                // The dialog title is a decoded string and the body is the generic
                // terjadi_kesalahan resource.
                GmoMenuFragment.this.dialogHelper.showTextDialog(BookingInfo.decode(""),
                        GmoMenuFragment.this.getString(R.string.terjadi_kesalahan));
            }
        }, new ApiClient2.FinishListener() {
            @Override
            public void onFinish() {
                // Restores the list view when ApiClient2 reports the end of the request. emptyText
                // keeps whatever onStart or onSuccess last set.
                GmoMenuFragment.this.progressBar.setVisibility(View.GONE);
                GmoMenuFragment.this.listView.setVisibility(View.VISIBLE);
            }
        });
    }
}
