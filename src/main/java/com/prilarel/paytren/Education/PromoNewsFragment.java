/*
 * Shows a paged list of promotions from ApiClient.getPromos with pull-to-refresh, a "load more"
 * footer and an empty-state view that reloads. loadArticles appends each page to the shared
 * articles list and decides from the page size whether to offer more. One article id, compared
 * with a decoded value, is handled apart from the rest: it opens KlaimNP2Activity when a stored
 * flag is set and shows a LoginSnackbar otherwise. Every other article opens NewsDetailActivity.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.prilarel.paytren.Promo.KlaimNP2Activity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.UI.LoginSnackbar;
import com.prilarel.paytren.Utility.AltXorStringDecoder;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.adapter.ArticleAdapter;
import com.prilarel.paytren.model.ArticleFieldKeys;
import com.prilarel.paytren.model.ArticleItem;
import com.prilarel.paytren.model.NamedCodeItem;
import com.prilarel.paytren.model.XorDecoder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoNewsFragment extends Fragment {

    Context context;
    ListView listView;
    SwipeRefreshLayout refreshLayout;
    ApiClient apiClient;
    ArticleAdapter adapter;
    PrefsManager prefsManager;
    TextView emptyView;
    Button footerButton;

    /**
     * Backs the adapter and grows with each page; only a refresh clears it.
     */
    ArrayList<ArticleItem> articles = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_promo_activty, container, false);

        context = getActivity();
        apiClient = new ApiClient(context);
        prefsManager = new PrefsManager(context);
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.srl_berita);

        emptyView = (TextView) v.findViewById(R.id.tv_refresh);
        // Built in code and attached to the list only after a full page arrives.
        footerButton = new Button(context);
        footerButton.setText(NamedCodeItem.decode(""));
        footerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Detached before the request so it cannot fire twice for one page.
                listView.removeFooterView(footerButton);
                // The last held article's id is the cursor for the next page. The footer only
                // appears after a full page, so articles is not empty here.
                loadArticles(articles.get(articles.size()-1).getId(), Integer.toString(11));
            }
        });

        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reachable only while no articles are held, so asking for the first page again
                // adds nothing twice.
                loadArticles("", Integer.toString(11));
            }
        });

        listView = (ListView) v.findViewById(R.id.lv_berita);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header views are added, so position equals the index into articles.
                ArticleItem article = articles.get(position);
                // The id is compared ignoring case. A match never reaches NewsDetailActivity.
                if (article.getId().equalsIgnoreCase(ArticleItem.decode(""))) {
                    // Reads a stored boolean through PrefsManager.getBoolean2. If it is false, the
                    // snackbar is anchored on the list instead of starting the activity.
                    if (prefsManager.getBoolean2("")) {
                        startActivity(new Intent(context, KlaimNP2Activity.class));
                    } else {
                        LoginSnackbar.showLoginSnackbar(context, listView);
                    }
                }else {

                    Intent intent = new Intent(context, NewsDetailActivity.class);
                    intent.putExtra(XorDecoder.decode(""), article.getId());
                    // The integer 1 matches what LatestNewsFragment sends; NewsListFragment sends
                    // 2.
                    intent.putExtra(ArticleItem.decode(""), 1);
                    startActivity(intent);
                }
            }
        });

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is emptied and the footer detached before reloading, so the refreshed
                // first page does not append to old items.
                articles.clear();
                adapter.notifyDataSetChanged();
                listView.removeFooterView(footerButton);
                loadArticles("", Integer.toString(11));
            }
        });

        // The adapter must exist before the first load, because the callback notifies it.
        setupAdapter();
        loadArticles("", Integer.toString(11));

        return v;
    }

    void setupAdapter() {
        adapter = new ArticleAdapter(context, R.layout.list_news, articles);
        listView.setAdapter(adapter);
    }

    void loadArticles(String lastID, final String limit) {
        refreshLayout.setRefreshing(true);
        apiClient.getPromos(lastID, limit, new ApiClient.RequestCallback() {
            @Override
            public void onResponse(String response) {
                JSONObject object;
                JSONArray articleArray;

                try {
                    object = new JSONObject(response);
                    articleArray = object.getJSONArray(AltXorStringDecoder.decode(""));

                    // A full page means more items may follow
                    if (articleArray.length() > Integer.parseInt(limit)-1) {
                        // With limit "11", a page of 11 passes 11 > 10 and the footer is offered;
                        // a page of 10 or fewer removes it.
                        listView.addFooterView(footerButton);
                    } else {
                        listView.removeFooterView(footerButton);
                    }

                    for (int i = 0; i<articleArray.length(); i++) {
                        JSONObject articleObject = articleArray.getJSONObject(i);

                        // At most limit items are kept per page; with "11", entries past index 10
                        // are ignored.
                        if (i < Integer.parseInt(limit)) {
                            articles.add(new ArticleItem(articleObject.getString(""),
                                    articleObject.getString(ArticleFieldKeys.decode("")),
                                    articleObject.getString(AltXorStringDecoder.decode("")),
                                    articleObject.getString(ArticleFieldKeys.decode("")),
                                    articleObject.getString(AltXorStringDecoder.decode("")),
                                    articleObject.getString(ArticleFieldKeys.decode(""))));
                        }
                    }

                } catch (JSONException e) {
                    // Items parsed before the failure remain, and the code below still updates the
                    // empty view and stops the spinner.
                    e.printStackTrace();
                }

                // Checks everything held, so an empty later page leaves earlier items showing
                // without the empty view.
                if (articles.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }

                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
            }
        });
    }
}
