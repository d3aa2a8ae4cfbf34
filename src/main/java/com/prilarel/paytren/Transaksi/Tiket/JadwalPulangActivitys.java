/*
 * Shows the flights for one search leg, lets the user reorder them, and opens the details of the
 * flight the user taps. onCreate restores the search parameters from a FlightRouteItem serialized
 * in the launching intent. It then builds the first list from a JSON payload that the intent also
 * carries, and every row lives in the shared flights list. The sort spinner and the comparator
 * both read the spinner's current choice, so each sort follows whatever is selected at that
 * moment. A Handler-driven runnable can repeat the search; when the response holds entries,
 * fetchFlights searches again and refills flights in place before resorting.
 */
package com.prilarel.paytren.Transaksi.Tiket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.Utility.RequestHelper;
import com.prilarel.paytren.adapter.FlightAdapter3;
import com.prilarel.paytren.model.RuteModel;
import com.prilarel.paytren.model.CodeAmountRecord;
import com.prilarel.paytren.model.FlightRouteItem;
import com.prilarel.paytren.model.AqiqahPackage;
import com.prilarel.paytren.model.ExtraKeyNews;
import com.prilarel.paytren.model.Label;
import com.prilarel.paytren.model.Category;
import com.prilarel.paytren.model.BankAccount;
import com.prilarel.paytren.model.Quota;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JadwalPulangActivitys extends AppCompatActivity {

    Context context;

    public LinearLayout actionBarView;
    String adultCount;
    String passengerCount;
    /**
     * These search parameters are overwritten in onCreate from the deserialized route, and both
     * search requests send them back unchanged in the same argument order.
     */
    String sessionId = "";
    String departureDate;
    String returnDate;
    String routeCode;
    String destinationCode;
    /**
     * Serves twice: as a search argument, and as the value a flight entry's field must match,
     * ignoring case, for the flight to be kept.
     */
    String originCodeFilter; String userToken;
    String classCode;
    String filterText = "";
    String searchParam;

    TextView headerText,originText,destinationText,dateText,updateText,emptyText;

    ListView flightList;
    /**
     * Holds the most recently parsed raw array and is overwritten by the intent load, by each poll
     * response and by each fetch response.
     */
    JSONArray flightArray;

    Intent incomingIntent;
    Handler handler;

    DateFormat dateFormat;
    com.prilarel.paytren.Utility.DialogHelper helper;
    RequestHelper apiClient;
    FlightAdapter3 flightAdapter;
    PrefsManager session;

    /**
     * Gates the poll runnable, which sends a request only while this is true. Both the runnable
     * and fetchFlights reset it to false, so one true value allows one repeat search.
     */
    boolean isRequesting = false;
    /**
     * Once this is false, every later poll run returns without sending a request.
     */
    boolean isActive = true;

    Spinner sortSpinner;
    List<String> sortOptions = new ArrayList<>();
    /**
     * The single list handed to each FlightAdapter3 built here; fetchFlights clears and refills
     * this same object rather than replacing it.
     */
    ArrayList<FlightRouteItem> flights = new ArrayList<>();
    int retryCount = 0;

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item comes from the adapter, so it is whichever flight sits at that position
            // after the current sort.
            FlightRouteItem flight = (FlightRouteItem) parent.getItemAtPosition(position);

            Gson gson = new Gson();
            Intent intent = new Intent(context, RincianPenerbanganActivitys.class);
            // Forwards a string this screen received, unchanged.
            intent.putExtra(Label.decode(""), incomingIntent.getStringExtra(Category.decode("")));
            // The details screen receives the whole flight as a Gson JSON string and must read it
            // back as a FlightRouteItem.
            intent.putExtra(Label.decode(""), gson.toJson(flight));
            intent.putExtra(Category.decode(""), classCode);
            intent.putExtra(Label.decode(""), searchParam);
            startActivity(intent);
        }
    };

    // Polls the search again every 10 seconds while a request is pending
    final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (isActive) {
                if (isRequesting) {
                    // Clearing the flag before sending means a run that fires before the response
                    // arrives finds it false and starts no second request.
                    isRequesting = false;
				
					apiClient.submitFlightSearchRequest(userToken, sessionId, returnDate, destinationCode, originCodeFilter, routeCode, departureDate, passengerCount, adultCount, new RequestHelper.ResponseCallback() {
                        @Override
                        public void onResponse(String response) {
                            // Rescheduling comes before parsing, so the next run is queued 10
                            // seconds later even if parsing fails. That run only sends again if
                            // isRequesting has been set back to true meanwhile.
                            handler.postDelayed(pollRunnable, 10000);
                            try {
                                JSONObject jsonObj = new JSONObject(response);
                                // org.json throws JSONException for a missing or wrongly typed
                                // key; the catch only prints it, and the displayed list is left as
                                // it was.
                                flightArray = jsonObj.getJSONObject(RuteModel.decode("")).getJSONArray(com.prilarel.paytren.Utility.XorDecoder32.decode(""));
								// An empty array skips the refresh; otherwise its length goes to
								// fetchFlights, which uses it only in a toast.
								if(flightArray.length()>0){
									fetchFlights(flightArray.length());
								}
                                
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
    };

    /**
     * Raw comparator that casts both arguments to FlightRouteItem; the adapter's sort calls it.
     */
    Comparator flightComparator = new Comparator() {
        public int compare(Object obj1, Object obj2) {
            FlightRouteItem flight1 = (FlightRouteItem) obj1;
            FlightRouteItem flight2 = (FlightRouteItem) obj2;
            // The spinner choice is read on every comparison, so the ordering follows the
            // selection at the time sort runs.
            String selectedSort = sortSpinner.getSelectedItem().toString();
            // The sign of the difference sets the order. For example, number texts 1500000 and
            // 900000 give 1500 and 900, and the result 600 puts the second flight first. Each
            // number text needs more than three characters with digits before the last three;
            // otherwise substring or parseInt throws.
            if (selectedSort.equalsIgnoreCase("")) {
                // Compares the numeric part left after dropping the last three characters
                return Integer.parseInt(flight1.getNumberText().substring(0, flight1.getNumberText().length() - 3)) - Integer.parseInt(flight2.getNumberText().substring(0, flight2.getNumberText().length() - 3));
            } else if (selectedSort.equalsIgnoreCase(BankAccount.decode(""))) {
                // Compares the sort keys as Strings, lexicographically. Any other choice returns 0
                // for every pair, so a stable sort leaves the order unchanged.
                return flight1.getSortKey().compareTo(flight2.getSortKey());
            } else return 0;
        }
    };

    /**
     * Views and search fields must be set before loadFlightsFromIntent runs, because that method
     * uses flightList, emptyText and the filter value.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new PrefsManager(this);
        // The token is read here and again in fetchFlights; the poll runnable sends this stored
        // copy.
        userToken = session.getString2("");
		setContentView(com.prilarel.paytren.R.layout.activity_jadwal_penerbangan_activitys);
        context = this;

        flightList = (ListView) findViewById(com.prilarel.paytren.R.id.lv_penerbangan);
        flightList.setOnItemClickListener(this.itemClickListener);

		sortSpinner = (Spinner) findViewById(com.prilarel.paytren.R.id.sp_sorting);
		// The comparator and the selection listener match these labels against the spinner choice,
		// ignoring case.
		sortOptions.add("");
        sortOptions.add(ExtraKeyNews.decode(""));
        sortOptions.add(Quota.decode(""));
        sortOptions.add(ExtraKeyNews.decode(""));

		incomingIntent = getIntent();
		Gson gson = new Gson();
        // Gson returns null for a null JSON string, so a missing extra leaves routeItem null and
        // the calls below throw. The first four getters must also return non-null values, because
        // toString is called on them.
        FlightRouteItem routeItem = gson.fromJson(incomingIntent.getStringExtra(Quota.decode("")), FlightRouteItem.class);

		classCode = incomingIntent.getStringExtra(ExtraKeyNews.decode(""));
        searchParam = incomingIntent.getStringExtra(Quota.decode(""));

		ArrayAdapter adapterSort = new ArrayAdapter(this, com.prilarel.paytren.R.layout.list_spinner, sortOptions);
        sortSpinner.setAdapter(adapterSort);
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Every selection builds a new adapter over the same flights list and swaps it
                // into the list view.
                flightAdapter = new FlightAdapter3(JadwalPulangActivitys.this, flights, com.prilarel.paytren.R.layout.list_penerbangans);
                // One option shows the list in its current order without sorting. Any other option
                // sorts first, and the comparator then decides which field, if any, sets the
                // order.
                if (sortSpinner.getSelectedItem().toString().equalsIgnoreCase(Label.decode(""))) {
                    flightList.setAdapter(flightAdapter);
                } else {
                    flightAdapter.sort(flightComparator);
                    flightList.setAdapter(flightAdapter);
                }

                flightAdapter.notifyDataSetChanged();
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        flightList.setOnItemClickListener(this.itemClickListener);

		Intent intent = getIntent();
		handler = new Handler();
        dateFormat = new SimpleDateFormat(ExtraKeyNews.decode(""));
        helper = new com.prilarel.paytren.Utility.DialogHelper(this);
        apiClient = new RequestHelper(this);

		// These copies feed both search requests; the last four are stored exactly as returned.
		sessionId = routeItem.getSessionId().toString();
        returnDate = routeItem.getReturnDate().toString();
        destinationCode = routeItem.getDestinationCode().toString();
        originCodeFilter = routeItem.getOriginCode().toString();
        routeCode = routeItem.getRouteCode();
        departureDate = routeItem.getDepartureDate();
        passengerCount = routeItem.getPassengerCount();
        adultCount = routeItem.getAdultCount();

		actionBarView = (LinearLayout) LayoutInflater.from(this).inflate(com.prilarel.paytren.R.layout.actionbar_penerbangans, null);
        originText = (TextView) actionBarView.findViewById(com.prilarel.paytren.R.id.tv_from);
        destinationText = (TextView) actionBarView.findViewById(com.prilarel.paytren.R.id.tv_to);
        dateText = (TextView) actionBarView.findViewById(com.prilarel.paytren.R.id.tv_tanggal);
        updateText = (TextView) findViewById(com.prilarel.paytren.R.id.tv_update);
        emptyText = (TextView) findViewById(com.prilarel.paytren.R.id.tv_penerbangantidaktersedia);

		headerText = (TextView) findViewById(com.prilarel.paytren.R.id.hdb);
        headerText.setText(Quota.decode("") + originCodeFilter);
        destinationText.setText(intent.getStringExtra(ExtraKeyNews.decode("")));
        originText.setText(intent.getStringExtra(Quota.decode("")));
        // Combines the departure date, the two counts and the route code, joined by fixed strings,
        // into one header line.
        dateText.setText(departureDate + ExtraKeyNews.decode("") + passengerCount + Quota.decode("") + adultCount + ExtraKeyNews.decode("") + routeCode + Quota.decode(""));
        // -1 is MATCH_PARENT, so the custom view fills the action bar in both directions.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(-1, -1);
        // getSupportActionBar returns null when the theme has no action bar, so this screen needs
        // a theme that provides one.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setCustomView(actionBarView, params);
		// Runs last, because it relies on the route fields being set and on emptyText and
		// flightList having been found.
		loadFlightsFromIntent();
    }

	/**
	 * Builds the first list without a network call. It parses the intent's JSON, keeps the entries
	 * whose field matches originCodeFilter, wraps each one in a FlightRouteItem, then sorts and
	 * attaches a new adapter.
	 */
	void loadFlightsFromIntent(){
        try {
            String data = incomingIntent.getStringExtra(Quota.decode(""));
            System.out.println(ExtraKeyNews.decode("") + data);
            JSONObject jsonRoot = new JSONObject(data);
            JSONObject jsonObj = new JSONObject(data);
            flightArray = jsonRoot.getJSONObject(Quota.decode("")).getJSONArray(ExtraKeyNews.decode(""));
            // One string from the root is passed as-is into every FlightRouteItem, so each row
            // carries the same value.
            String airportJson = jsonObj.getString(Quota.decode("")).toString();

            for (int i = 0; i < flightArray.length(); i++) {
                JSONObject flightObj = flightArray.getJSONObject(i);
                // getString throws for a missing key, so one malformed entry ends the loop. Rows
                // added before it stay in flights, but no adapter is attached, because setAdapter
                // comes after the loop.
                if (flightObj.getString(ExtraKeyNews.decode("")).equalsIgnoreCase(originCodeFilter)) {
                    FlightRouteItem detail = new FlightRouteItem(flightObj.getString(""), airportJson, flightObj.getString(Quota.decode("")), flightObj.getString(ExtraKeyNews.decode("")), flightObj.getString(Quota.decode("")), flightObj.getString(ExtraKeyNews.decode("")), flightObj.getString(Quota.decode("")), flightObj.getString(ExtraKeyNews.decode("")), flightObj.getString(Quota.decode("")), flightObj.getString(ExtraKeyNews.decode("")), flightObj.getString(Quota.decode("")), flightObj.getString(ExtraKeyNews.decode("")), flightObj.getString(Quota.decode("")), flightObj.getString(""), flightObj.getString(ExtraKeyNews.decode("")), flightObj.getString(Quota.decode("")), flightObj.getString(ExtraKeyNews.decode("")), flightObj.getString(Quota.decode("")), flightObj.getString(ExtraKeyNews.decode("")), flightObj.getString(Quota.decode("")), flightObj.getString(ExtraKeyNews.decode("")), flightObj.getString(Quota.decode("")), flightObj.getString(ExtraKeyNews.decode("")), flightObj.getString(Quota.decode("")), flightObj.getString(ExtraKeyNews.decode("")), flightObj.getString(Quota.decode("")), flightObj.getString(ExtraKeyNews.decode("")), this.routeCode, this.destinationCode, this.originCodeFilter, flightObj.getString(Quota.decode("")));
                    flights.add(detail);
                }
            }
            // This is the only place the empty-list label is hidden; when no entry matches, it
            // keeps the visibility the layout gave it.
            if(flights.size() > 0){
                emptyText.setVisibility(View.GONE);
            }
            flightAdapter = new FlightAdapter3(this, flights, com.prilarel.paytren.R.layout.list_penerbangan);
            // Uses whatever option the spinner shows at this moment.
            flightAdapter.sort(flightComparator);
            flightList.setAdapter(flightAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Up closes the screen, but the item is still passed to super, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

	/**
	 * Repeats the search with the stored parameters through submitSearchRequest. On response it
	 * refills flights from the new payload, using the same filter and argument layout as
	 * loadFlightsFromIntent.
	 */
	void fetchFlights(final int flightCount) {
        isRequesting = false;
        session = new PrefsManager(this);
        // Re-reads the token on each call, so a value saved since onCreate is the one sent.
        userToken = session.getString2("");
        apiClient.submitSearchRequest(userToken, sessionId, returnDate, destinationCode, originCodeFilter, routeCode, departureDate, passengerCount, adultCount, new RequestHelper.ResponseCallback() {
				@Override
				public void onResponse(String response) {
					try {
						// The list is emptied before parsing. A JSONException afterwards leaves it
						// empty or partly filled, and the notifyDataSetChanged call below is then
						// not reached.
						flights.clear();
						JSONObject jsonRoot = new JSONObject(response);
						JSONObject jsonObj = new JSONObject(response);
						flightArray = jsonRoot.getJSONObject(AqiqahPackage.decode("")).getJSONArray(CodeAmountRecord.decode(""));
						String airportJson = jsonObj.getString(AqiqahPackage.decode("")).toString();
						System.out.println(airportJson);
						for (int i = 0; i < flightArray.length(); i++) {
							JSONObject flightObj = flightArray.getJSONObject(i);

							if (flightObj.getString(CodeAmountRecord.decode("")).equalsIgnoreCase(originCodeFilter)) {
								FlightRouteItem detail = new FlightRouteItem(flightObj.getString(""),
									airportJson,
									flightObj.getString(AqiqahPackage.decode("")),
									flightObj.getString(CodeAmountRecord.decode("")), 
									flightObj.getString(AqiqahPackage.decode("")), 
									flightObj.getString(CodeAmountRecord.decode("")), 
									flightObj.getString(AqiqahPackage.decode("")), 
									flightObj.getString(CodeAmountRecord.decode("")), 
									flightObj.getString(AqiqahPackage.decode("")), 
									flightObj.getString(CodeAmountRecord.decode("")), 
									flightObj.getString(AqiqahPackage.decode("")), 
									flightObj.getString(CodeAmountRecord.decode("")), 
									flightObj.getString(AqiqahPackage.decode("")), 
									flightObj.getString(""), 
									flightObj.getString(CodeAmountRecord.decode("")), 
									flightObj.getString(AqiqahPackage.decode("")), 
									flightObj.getString(CodeAmountRecord.decode("")), 
									flightObj.getString(AqiqahPackage.decode("")), 
									flightObj.getString(CodeAmountRecord.decode("")), 
									flightObj.getString(AqiqahPackage.decode("")), 
									flightObj.getString(CodeAmountRecord.decode("")), 
									flightObj.getString(AqiqahPackage.decode("")), 
									flightObj.getString(CodeAmountRecord.decode("")), 
									flightObj.getString(AqiqahPackage.decode("")), 
									flightObj.getString(CodeAmountRecord.decode("")), 
									flightObj.getString(AqiqahPackage.decode("")), 
									flightObj.getString(CodeAmountRecord.decode("")), 
									routeCode,
									destinationCode, 
									originCodeFilter, 
									flightObj.getString(AqiqahPackage.decode("")));
								flights.add(detail);
							}
						}
						// flightAdapter is whichever adapter was created last, by
						// loadFlightsFromIntent or by the spinner listener, and it must already
						// exist when this response arrives.
						flightAdapter.sort(flightComparator);
						flightAdapter.notifyDataSetChanged();
						// The number shown is the length of the poll response's array, not the
						// count of rows kept after filtering, so the two can differ.
						Toast.makeText(JadwalPulangActivitys.this, flightCount + CodeAmountRecord.decode(""), Toast.LENGTH_LONG).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
    }
}
