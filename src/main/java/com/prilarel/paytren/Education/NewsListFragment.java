/*
 * Shows a list of events from ApiClient.getEvents that can be filtered by category through a
 * spinner. loadNews fetches everything into allNews, stamps each item with the month of its parsed
 * date, copies the result to filteredNews and rebuilds the adapter. filter either reloads or
 * narrows filteredNews to the entries of allNews whose type contains the chosen key. Only
 * filteredNews backs the list, so clicks and the adapter always index into it, while allNews keeps
 * the full response for refiltering.
 */
package com.prilarel.paytren.Education;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.prilarel.paytren.R;
import com.prilarel.paytren.StringDecoder;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.adapter.NewsAdapter;
import com.prilarel.paytren.adapter.SpinnerAdapter2;
import com.prilarel.paytren.model.BluetoothEntry;
import com.prilarel.paytren.model.Contact;
import com.prilarel.paytren.model.CustomerOrder;
import com.prilarel.paytren.model.KeyValue;
import com.prilarel.paytren.model.Product2;
import com.prilarel.paytren.model.RouteRecord;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListFragment extends Fragment {

    Context context;
    ListView listView;
    NewsAdapter newsAdapter;
    SwipeRefreshLayout refreshLayout;
    ApiClient apiClient;

    Spinner filterSpinner;
    LinearLayout filterLayout;

    /**
     * The list the adapter and the click handler read; it is a subset of allNews, or all of it.
     */
    ArrayList<Product2> filteredNews = new ArrayList<>();
    /**
     * Holds every item of the last response and is only replaced by loadNews, so filter can narrow
     * it again without a network call.
     */
    ArrayList<Product2> allNews = new ArrayList<>();
    /**
     * Parses the date field of each response item, whose month is stored in the item.
     */
    DateFormat dateFormat = new SimpleDateFormat(BluetoothEntry.decode(""));
    DateFormat displayDateFormat = new SimpleDateFormat(StringDecoder.decode(""));

    ArrayList<KeyValue> categories = new ArrayList<>();

    /**
     * Orders two items by getStock, ascending, by subtracting one value from the other.
     */
    Comparator newsComparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            Product2 n1 = (Product2) o1;
            Product2 n2 = (Product2) o2;
            return n1.getStock() - n2.getStock();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_news, container, false);

        context = getActivity();
        apiClient = new ApiClient(context);

        filterLayout = (LinearLayout) v.findViewById(R.id.ll_filter);
        filterLayout.setVisibility(View.VISIBLE);
        filterSpinner = (Spinner) v.findViewById(R.id.sp_filter);
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.srl_berita);

        // The spinner gets one category, whose key comes from the same BluetoothEntry decode call
        // that filter compares against.
        categories.add(new KeyValue(BluetoothEntry.decode(""), StringDecoder.decode("")));

        SpinnerAdapter2 spinnerAdapter = new SpinnerAdapter2(context, R.layout.list_spinner, categories);

        filterSpinner.setAdapter(spinnerAdapter);

        listView = (ListView) v.findViewById(R.id.lv_berita);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header views, so position indexes filteredNews directly.
                Product2 news = filteredNews.get(position);
                Intent intent = new Intent(context, NewsDetailActivity.class);
                intent.putExtra(RouteRecord.decode(""), news.getCode());
                // Sends the integer 2 to NewsDetailActivity, where LatestNewsFragment and
                // PromoNewsFragment send 1.
                intent.putExtra(CustomerOrder.decode(""), 2);
                startActivity(intent);
            }
        });

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        setupAdapter();

        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                filter(categories.get(position).getKey());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The lists are fields and outlive the view, so a recreated view reuses items already
        // loaded instead of fetching again.
        if (filteredNews.size() == 0) {
            loadNews();
        } else {
            setupAdapter();
        }

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadNews();
            }
        });

        return v;
    }

    void filter(String key) {
        // Cleared in both branches, so a key that matches no type leaves the list empty rather
        // than stale.
        filteredNews.clear();

        if (key.equalsIgnoreCase(BluetoothEntry.decode(""))) {
            // The match-all key does not copy allNews back; it fetches again, and loadNews
            // installs a new adapter when the response arrives.
            loadNews();
        } else {
            for (int i = 0; i < allNews.size(); i++) {
                // Substring match against the type, so one key can match items that carry several
                // types in one string.
                if (allNews.get(i).getType().contains(key)) {
                    filteredNews.add(allNews.get(i));
                }
            }
        }

        // Refreshes whichever adapter is current; in the reload branch this shows the cleared list
        // until the response arrives.
        newsAdapter.notifyDataSetChanged();
    }

    void loadNews() {
        // Clearing before the request empties the screen while it loads.
        filteredNews.clear();
        allNews.clear();

        refreshLayout.setRefreshing(true);
        apiClient.getEvents("", StringDecoder.decode(""), "", new ApiClient.RequestCallback() {
            @Override
            public void onResponse(String response) {
                JSONObject object;
                JSONArray newsArray;
                // Clearing again in the callback means that if two loads overlap, only the last
                // response is left, not both appended.
                filteredNews.clear();
                allNews.clear();

                try {
                    object = new JSONObject(response);
                    newsArray = object.getJSONArray(Contact.decode(""));

                    // One Calendar is reused for every item. If an item's date fails to parse, it
                    // keeps the previous item's date, or the current time for the first item.
                    Calendar calendar = Calendar.getInstance();

                    for (int i = 0; i<newsArray.length(); i++) {
                        JSONObject newsObject = newsArray.getJSONObject(i);

                        try {
                            calendar.setTime(dateFormat.parse(newsObject.getString(Product2.decode(""))));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        allNews.add(new Product2(
                                newsObject.getString(""),
                                newsObject.getString(Contact.decode("")),
                                newsObject.getString(Product2.decode("")),
                                newsObject.getString(Contact.decode("")),
                                newsObject.getString(Product2.decode("")),
                                newsObject.getString(Contact.decode("")),
                                0,
                                calendar.get(Calendar.MONTH)));
                    }

                    // A fresh load always shows everything, whatever the spinner shows.
                    filteredNews.addAll(allNews);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A new adapter is built on each response instead of being notified, including
                // after a parse failure.
                setupAdapter();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    void setupAdapter() {
        newsAdapter = new NewsAdapter(context, R.layout.list_news, filteredNews);
        listView.setAdapter(newsAdapter);
    }
}
