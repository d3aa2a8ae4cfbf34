/*
 * Fetches a feed once through ApiClient.getRssFeed when the view is created and lists its entries.
 * Each response entry becomes an RssItem built from seven string fields. The adapter is attached
 * only after the whole array parses. Tapping an entry serialises that RssItem to JSON with Gson
 * and passes the string to SingleRssActivity. The host activity must implement RssListener, or
 * attaching fails.
 */
package com.prilarel.paytren.Education;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.prilarel.paytren.LocaleHelper;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Transaksi.Flight.FlightStrings;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.adapter.RssAdapter;
import com.prilarel.paytren.model.CustomerOrder;
import com.prilarel.paytren.model.IndexedLabel;
import com.prilarel.paytren.model.RssItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RssFeedFragment extends Fragment {

    private String paramOne, paramTwo;

    private RssListener listener;

    Context context;

    RssAdapter adapter;

    ApiClient apiClient;

    ListView listView;

    /**
     * Filled only by the response callback and read by the click handler by position.
     */
    ArrayList<RssItem> rssItems = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Both arguments are read when present; without arguments the two fields stay null.
            paramTwo = getArguments().getString("");
            paramOne = getArguments().getString("");
        }

        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rss_paytren, container, false);

        // Read again here, because the view can be created after onCreate, and the ApiClient needs
        // a context.
        context = getActivity();
        apiClient = new ApiClient(context);

        listView = (ListView) view.findViewById(R.id.lrss);

        // The request starts each time the view is created; the list stays without an adapter
        // until the response arrives.
        apiClient.getRssFeed(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(String response) {
                JSONObject object;
                JSONArray articleArray;

                try {
                    object = new JSONObject(response);
                    articleArray = object.getJSONArray(CustomerOrder.decode(""));
                    for (int i=0; i<articleArray.length(); i++) {
                        JSONObject articleObject =articleArray.getJSONObject(i);
                        rssItems.add(new RssItem(

                                articleObject.getString(""),
                                articleObject.getString(FlightStrings.decode("")),
                                articleObject.getString(CustomerOrder.decode("")),
                                articleObject.getString(FlightStrings.decode("")),
                                articleObject.getString(CustomerOrder.decode("")),
                                articleObject.getString(FlightStrings.decode("")),
                                articleObject.getString(CustomerOrder.decode(""))));
                    }
                    // Built only after every entry parses. A JSONException on any entry leaves the
                    // list with no adapter, though the entries parsed so far remain in rssItems.
                    adapter = new RssAdapter(context, R.layout.list_histibuk, rssItems);
                    listView.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header views are added, so position indexes rssItems directly.
                RssItem news = rssItems.get(position);
                Gson gson = new Gson();

                // The whole item travels as one JSON string extra, so the receiving activity must
                // deserialise it with the same RssItem shape.
                startActivity(new Intent(context,SingleRssActivity.class)
                .putExtra(LocaleHelper.decodeXor(""),gson.toJson(news)));
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing fast here ensures the listener cast can never fail later.
        if (context instanceof RssListener) {
            listener = (RssListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + IndexedLabel.decode(""));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment keeps no reference to a host that is gone.
        listener = null;
    }


    /**
     * Declares no methods; a host only has to implement it to pass the check in onAttach.
     */
    public interface RssListener {
    }
}
