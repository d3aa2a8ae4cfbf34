/*
 * Shows a searchable list of agencies for the package, type and quantity passed in the starting
 * intent, and returns the tapped agency to the caller. The getAgensiList response fills agensiList
 * and copies it into filteredAgensiList, which is also the adapter's backing list. The search
 * watcher rebuilds filteredAgensiList in place and notifies the adapter. A tap puts the clicked
 * entry's fields into a result intent with RESULT_OK and finishes.
 */
package com.prilarel.paytren.Transaksi.Epin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.adapter.AgensiAdapter;
import com.prilarel.paytren.gcm.StringXorDecoder;
import com.prilarel.paytren.model.ArticleItem;
import com.prilarel.paytren.model.AqiqahPackage;
import com.prilarel.paytren.model.Attribute;
import com.prilarel.paytren.model.BalanceKeys;
import com.prilarel.paytren.model.BandaraJsonKeys;
import com.prilarel.paytren.model.ColumnStrings;
import com.prilarel.paytren.model.Product2;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DaftarAgensiActivity extends android.support.v7.app.AppCompatActivity {
	ListView listAgensi;
	ApiClient apiClient;
	Context context;
	PrefsManager sessionManager;
	AgensiAdapter agensiAdapter;
	ArrayList<Attribute> agensiList = new ArrayList<Attribute>();
	/**
	 * Backing list of agensiAdapter; it must be changed in place, not replaced, for
	 * notifyDataSetChanged to show the changes.
	 */
	ArrayList<Attribute> filteredAgensiList = new ArrayList<Attribute>();
	EditText searchField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daftar_agensi);

		context = this;
		sessionManager = new PrefsManager(context);
		apiClient = new ApiClient(context);

		Intent intent = getIntent();

		listAgensi = (ListView) findViewById(R.id.lv_agensi);
		searchField = (EditText) findViewById(R.id.et_cariAgensi);
		searchField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				String text = s.toString();
				int textLength = text.length();

				filteredAgensiList.clear();

				for (Attribute currentAgensi : agensiList) {
					// An entry matches when the query is no longer than its type and its type or
					// name contains the query, ignoring case; e.g. a 3-character query never
					// matches an entry whose type has 2 characters, even by name. An empty query
					// keeps every entry.
					if (textLength <= currentAgensi.getType().length()
							&& (currentAgensi.getType().toLowerCase()
									.contains(text.toString().toLowerCase()) || currentAgensi
							.getName().toLowerCase()
							.contains(text.toString().toLowerCase()))) {
						filteredAgensiList.add(currentAgensi);
					}
				}
				System.out.println(ArticleItem.decode("") + filteredAgensiList.size());
				agensiAdapter.notifyDataSetChanged();
			}
		});

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		apiClient.getAgensiList(sessionManager.getString2(""),
				intent.getStringExtra(BandaraJsonKeys.decode("")),
				intent.getStringExtra(StringXorDecoder.decode("")),
				intent.getStringExtra(BandaraJsonKeys.decode("")),
				sessionManager.getString2(""), new ApiClient.ResponseCallback() {

					@Override
					public void onResponse(String response) {
						try {
							JSONArray jsonArray = new JSONObject(response)
									.getJSONArray(AqiqahPackage.decode(""));

							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray
										.getJSONObject(i);

								agensiList.add(new Attribute(jsonObject
										.getString(BalanceKeys.decode("")), jsonObject
										.getString(AqiqahPackage.decode("")), jsonObject
										.getString(BalanceKeys.decode("")), jsonObject
										.getString(AqiqahPackage.decode("")), jsonObject
										.getString(BalanceKeys
												.decode(""))));
							}

							// Starts unfiltered, then populateList shuffles and shows it.
							filteredAgensiList.addAll(agensiList);

							populateList();

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

		listAgensi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes filteredAgensiList because it is the adapter's list, so it
				// matches the shuffled, filtered rows on screen.
				Attribute currentAgensi = filteredAgensiList
						.get(position);
				Intent result = new Intent();
				result.putExtra(Product2.decode(""), currentAgensi.getName());
				result.putExtra(ColumnStrings.decode(""),
						currentAgensi.getType());
				result.putExtra(Product2.decode(""),
						currentAgensi.getStatus());
				result.putExtra(ColumnStrings.decode(""),
						currentAgensi.getValue());
				setResult(Activity.RESULT_OK, result);
				finish();
			}

		});
		// Sets an adapter over the still-empty list right away, so the search watcher has one to
		// notify before the response fills it.
		populateList();
	}

	void populateList() {
		// Shuffling reorders filteredAgensiList itself, so the order shown differs on each call; a
		// later search rebuilds it in agensiList order.
		Collections.shuffle(filteredAgensiList);
		agensiAdapter = new AgensiAdapter(context, R.layout.list_agensi,
				filteredAgensiList);
		listAgensi.setAdapter(agensiAdapter);
	}

}
