/*
 * Shows flight search results for one leg of a trip. onCreate reads the search parameters from the
 * launching Intent, fills a custom action bar and a sort spinner, then calls loadFlights.
 * loadFlights sends the search through RequestHelper, keeps only the entries that match
 * filterValue, wraps them as FlightRouteItem objects in the shared flightItems list and binds them
 * to the ListView through a FlightRouteAdapter sorted by flightComparator, which reads the
 * spinner's current choice. loadFlightsWithCount repeats the search and refreshes the current
 * adapter; pollRunnable calls it when both isPolling and isRequestPending are set, and schedules
 * itself again after each poll response. Tapping a row serializes the chosen item with Gson and
 * opens either the detail screen or the return-flight screen, depending on tripType.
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
import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.Utility.RequestHelper;
import com.prilarel.paytren.adapter.FlightRouteAdapter;
import com.prilarel.paytren.model.StatusRecord;
import com.prilarel.paytren.model.IndexedLabel;
import com.prilarel.paytren.model.XorDecoderAl;
import com.prilarel.paytren.model.FlightRouteItem;
import com.prilarel.paytren.model.ArticleItem;
import com.prilarel.paytren.model.BankKeys;
import com.prilarel.paytren.model.ApiPath;
import com.prilarel.paytren.model.Product;
import com.prilarel.paytren.model.CashbackItem;
import com.prilarel.paytren.model.Category;
import com.prilarel.paytren.model.BankAccount;
import com.prilarel.paytren.model.PaymentReceipt;
import com.prilarel.paytren.model.Invoice;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JadwalPenerbanganActivitys extends AppCompatActivity {

    String searchKey = "";
    String tripDate;
    /**
     * Read from the Intent with a default of 0; 0 versus any other value picks both tripType in
     * onCreate and the request tag in each search method.
     */
    int flightType;
    String filterValue;
    String fromCode;
    String cabinClass;
    String adultCount;
    String childCount;
    String departureDate;
    String returnDate;
    Context context;
    public LinearLayout actionBarView;
    TextView fromLabel, toLabel, dateLabel, updateLabel, emptyMessage, headerText;
    String originName;
    String destinationName;
    ListView flightList;
    FlightRouteAdapter adapter;
    Spinner sortSpinner;
    Handler handler;
    /**
     * Overwritten by every parsed response, from loadFlights, loadFlightsWithCount and
     * pollRunnable alike, so it holds whichever response was parsed most recently.
     */
    JSONArray flightArray;
    DateFormat dateFormat;
    String tripType;
    /**
     * Raw body of the last response that loadFlights parsed up to its data array; it is forwarded
     * unchanged to the return-flight screen.
     */
    String responseJson;
    RequestHelper apiClient;
    DialogHelper connectionHelper;
    /**
     * pollRunnable only searches when both flags are true; each search method clears
     * isRequestPending at its start.
     */
    boolean isRequestPending = false, isPolling = true;
    PrefsManager session;
    String authToken;
    List<String> sortOptions = new ArrayList<>();
    /**
     * Shared result list: both loaders clear and refill it in place, and every adapter this class
     * creates is given this same list.
     */
    ArrayList<FlightRouteItem> flightItems = new ArrayList<>();
    String pendingQuery = "";
    int lastSortIndex = 0;

    /**
     * Row clicks hand the chosen flight to the next screen; the item comes from the adapter
     * through getItemAtPosition, so it follows the current sort order.
     */
    AdapterView.OnItemClickListener flightClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
            FlightRouteItem selectedItem = (FlightRouteItem) adapterView.getItemAtPosition(pos);
            Gson gson = new Gson();
            // The whole item travels as a JSON string extra, so the receiving screen must rebuild
            // it from that JSON rather than share the object.
            String selectedJson = gson.toJson(selectedItem);
            // tripType is fixed in onCreate from flightType, so one screen instance always takes
            // the same branch.
            if (tripType.equalsIgnoreCase("")) {
                Intent intent = new Intent(context, RincianPenerbanganActivitys.class);
                intent.putExtra(CashbackItem.decode(""), selectedJson);
                intent.putExtra(StatusRecord.decode(""), destinationName);
                intent.putExtra(CashbackItem.decode(""), originName);
                intent.putExtra(StatusRecord.decode(""), cabinClass);
                intent.putExtra(CashbackItem.decode(""), returnDate);
                startActivity(intent);
            } else {
                Intent intent = new Intent(context, JadwalPulangActivitys.class);
                intent.putExtra(StatusRecord.decode(""), selectedJson);
                System.out.println(CashbackItem.decode("") + responseJson);
                // The full search response is passed along as well as the selected item, so the
                // return-flight screen receives every entry of the last loadFlights response, not
                // only those shown here.
                intent.putExtra(StatusRecord.decode(""), responseJson);
                intent.putExtra(CashbackItem.decode(""), destinationName);
                intent.putExtra(StatusRecord.decode(""), originName);
                intent.putExtra(CashbackItem.decode(""), cabinClass);
                intent.putExtra(StatusRecord.decode(""), returnDate);
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The token must be read before loadFlights runs at the end of onCreate, because that
        // request sends authToken.
        session = new PrefsManager(this);
        authToken = session.getString2("");

        setContentView(R.layout.activity_jadwal_penerbangan_activitys);
        context = this;
        flightList = (ListView) findViewById(R.id.lv_penerbangan);
        flightList.setOnItemClickListener(flightClickListener);
        sortSpinner = (Spinner) findViewById(R.id.sp_sorting);

        // The spinner's choices; flightComparator compares the selected text against these values
        // to pick the sort key.
        sortOptions.add("");
        sortOptions.add(Product.decode(""));
        sortOptions.add(BankKeys.decode(""));
        sortOptions.add(Product.decode(""));

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, R.layout.list_spinner, sortOptions);
        sortSpinner.setAdapter(spinnerAdapter);

        // Android normally reports the spinner's initial selection too, so this handler runs once
        // after setup as well as on user changes.
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection builds a fresh adapter over flightItems using the
                // list_penerbangans row layout, while loadFlights uses list_penerbangan.
                adapter = new FlightRouteAdapter(JadwalPenerbanganActivitys.this, flightItems, R.layout.list_penerbangans);
                // One choice only attaches the new adapter without sorting; every other choice
                // sorts with flightComparator, which reads the same spinner selection.
                if (sortSpinner.getSelectedItem().toString().equalsIgnoreCase(ApiPath.decode(""))) {
                    flightList.setAdapter(adapter);
                } else {
                    adapter.sort(flightComparator);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        flightList.setOnItemClickListener(flightClickListener);

        Intent intent = getIntent();
        handler = new Handler();
        dateFormat = new SimpleDateFormat(BankKeys.decode(""));
        connectionHelper = new DialogHelper(this);
        apiClient = new RequestHelper(this);
        // getStringExtra returns null for any key the caller did not put, so missing extras reach
        // the labels and the search request as null.
        searchKey = intent.getStringExtra(Product.decode(""));
        flightType = intent.getIntExtra(BankKeys.decode(""), 0);
        tripDate = intent.getStringExtra(Product.decode(""));
        destinationName = intent.getStringExtra(BankKeys.decode(""));
        originName = intent.getStringExtra(Product.decode(""));
        cabinClass = intent.getStringExtra(BankKeys.decode(""));
        returnDate = intent.getStringExtra(Product.decode(""));
        filterValue = intent.getStringExtra(BankKeys.decode(""));
        fromCode = intent.getStringExtra(Product.decode(""));
        departureDate = intent.getStringExtra(BankKeys.decode(""));
        childCount = intent.getStringExtra(Product.decode(""));
        adultCount = intent.getStringExtra(BankKeys.decode(""));
        // Inflated with no parent because it is handed to the action bar as a custom view below.
        actionBarView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.actionbar_penerbangans, null);
        fromLabel = (TextView) actionBarView.findViewById(R.id.tv_from);
        toLabel = (TextView) actionBarView.findViewById(R.id.tv_to);
        dateLabel = (TextView) actionBarView.findViewById(R.id.tv_tanggal);
        updateLabel = (TextView) findViewById(R.id.tv_update);
        emptyMessage = (TextView) findViewById(R.id.tv_penerbangantidaktersedia);
        headerText = (TextView) findViewById(R.id.hdb);

        headerText.setText(Product.decode("") + filterValue);

        // tripType decides both the click target and part of the summary text in dateLabel.
        if (flightType == 0) {
            tripType = "";
        } else {
            tripType = "";
        }

        System.out.println(returnDate + BankKeys.decode("") + cabinClass);

        fromLabel.setText(originName);
        toLabel.setText(destinationName);
        // Builds the action bar summary from the departure date, the two passenger counts and
        // tripType, joined by decoded separators.
        dateLabel.setText(departureDate + Product.decode("") + childCount + BankKeys.decode("") + adultCount + Product.decode("") + tripType + BankKeys.decode(""));

        // MATCH_PARENT in both directions lets the custom view fill the action bar area.
        ActionBar.LayoutParams lp =
                new ActionBar.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setCustomView(actionBarView, lp);
        // Runs last because its callback writes into emptyMessage and flightList, which must
        // already be found above.
        loadFlights();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow closes this screen; the item still goes on to the superclass afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Runs the search and replaces the list contents and the adapter with the result.
     */
    void loadFlights() {
        isRequestPending = false;
        String tag;

        // The tag goes into the request and into every FlightRouteItem built from the response.
        if (flightType == 0) {
            tag = "";
        } else {
            tag = "";
        }

        apiClient.submitSearchRequest(authToken, searchKey, tripDate, filterValue, fromCode, tag, departureDate, childCount, adultCount, new RequestHelper.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {

                    // The list is emptied before parsing, so a response that is not valid JSON
                    // leaves it empty, and the exception is only printed.
                    flightItems.clear();
                    JSONObject mainObject = new JSONObject(response);
                    // The same body is parsed a second time; rootObject and mainObject hold
                    // identical content.
                    JSONObject rootObject = new JSONObject(response);
                    JSONObject dataObject = mainObject.getJSONObject(BankAccount.decode(""));
                    flightArray = dataObject.getJSONArray(ArticleItem.decode(""));
                    // Read once from the top level and shared by every item built in this
                    // response.
                    String artikelName = rootObject.getString(BankAccount.decode("")).toString();
                    responseJson = response;

                    for (int i = 0; i < flightArray.length(); i++) {
                        JSONObject flightObject = flightArray.getJSONObject(i);
                        // Entries are kept only when this field equals filterValue, ignoring case;
                        // the rest are skipped.
                        if (flightObject.getString(ArticleItem.decode("")).equalsIgnoreCase(filterValue)) {
                            // Arguments are positional, so their order must match the
                            // FlightRouteItem constructor; a missing field in any entry throws
                            // JSONException, which skips the adapter rebuild below while
                            // flightItems keeps the entries added before it.
                            FlightRouteItem flightItem = new FlightRouteItem(
                                    flightObject.getString(""),
                                    artikelName,
                                    flightObject.getString(BankAccount.decode("")),
                                    flightObject.getString(ArticleItem.decode("")),
                                    flightObject.getString(BankAccount.decode("")),
                                    flightObject.getString(ArticleItem.decode("")),
                                    flightObject.getString(BankAccount.decode("")),
                                    flightObject.getString(ArticleItem.decode("")),
                                    flightObject.getString(BankAccount.decode("")),
                                    flightObject.getString(ArticleItem.decode("")),
                                    flightObject.getString(BankAccount.decode("")),
                                    flightObject.getString(ArticleItem.decode("")),
                                    flightObject.getString(BankAccount.decode("")),
                                    flightObject.getString(""),
                                    flightObject.getString(ArticleItem.decode("")),
                                    flightObject.getString(BankAccount.decode("")),
                                    flightObject.getString(ArticleItem.decode("")),
                                    flightObject.getString(BankAccount.decode("")),
                                    flightObject.getString(ArticleItem.decode("")),
                                    flightObject.getString(BankAccount.decode("")),
                                    flightObject.getString(ArticleItem.decode("")),
                                    flightObject.getString(BankAccount.decode("")),
                                    flightObject.getString(ArticleItem.decode("")),
                                    flightObject.getString(BankAccount.decode("")),
                                    flightObject.getString(ArticleItem.decode("")),
                                    flightObject.getString(BankAccount.decode("")),
                                    flightObject.getString(ArticleItem.decode("")),
                                    tag,
                                    filterValue,
                                    fromCode,
                                    flightObject.getString(BankAccount.decode("")));
                            flightItems.add(flightItem);

                        }
                    }

                    // The empty-state message is only hidden here; an empty result does not make
                    // it visible again.
                    if (flightItems.size() > 0) {
                        emptyMessage.setVisibility(View.GONE);
                    }

                    // A new adapter replaces any earlier one, and it is sorted before being
                    // attached so the first draw is already in order.
                    adapter = new FlightRouteAdapter(JadwalPenerbanganActivitys.this, flightItems, R.layout.list_penerbangan);
                    adapter.sort(flightComparator);
                    flightList.setAdapter(adapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
    }


    /**
     * Same search as loadFlights, but it refreshes the current adapter instead of building one;
     * filterCount is used only in the toast.
     */
    void loadFlightsWithCount(final int filterCount) {
        isRequestPending = false;
        String typeTag;

        if (flightType == 0) {
            typeTag = "";

        } else {
            typeTag = "";
        }

        // Reloads the token from preferences on each call, so a token saved since onCreate is
        // picked up.
        session = new PrefsManager(this);
        authToken = session.getString2("");

        apiClient.submitSearchRequest(authToken, searchKey, tripDate, filterValue, fromCode, typeTag, departureDate, childCount, adultCount, new RequestHelper.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    flightItems.clear();
                    JSONObject mainObject = new JSONObject(response);
                    JSONObject rootObject = new JSONObject(response);
                    JSONObject dataObject = mainObject.getJSONObject(IndexedLabel.decode(""));
                    flightArray = dataObject.getJSONArray(Invoice.decode(""));
                    String artikelName = rootObject.getString(IndexedLabel.decode("")).toString();
                    // Logs the shared top-level value to standard output.
                    System.out.println(artikelName);

                    for (int i = 0; i < flightArray.length(); i++) {

                        JSONObject flightObject = flightArray.getJSONObject(i);
                        // The same case-insensitive filterValue match as in loadFlights decides
                        // which entries are kept.
                        if (flightObject.getString(Invoice.decode("")).equalsIgnoreCase(filterValue)) {
                            final FlightRouteItem flightItem = new FlightRouteItem(
                                    flightObject.getString(""),
                                    artikelName,
                                    flightObject.getString(IndexedLabel.decode("")),
                                    flightObject.getString(Invoice.decode("")),
                                    flightObject.getString(IndexedLabel.decode("")),
                                    flightObject.getString(Invoice.decode("")),
                                    flightObject.getString(IndexedLabel.decode("")),
                                    flightObject.getString(Invoice.decode("")),
                                    flightObject.getString(IndexedLabel.decode("")),
                                    flightObject.getString(Invoice.decode("")),
                                    flightObject.getString(IndexedLabel.decode("")),
                                    flightObject.getString(Invoice.decode("")),
                                    flightObject.getString(IndexedLabel.decode("")),
                                    flightObject.getString(""),
                                    flightObject.getString(Invoice.decode("")),
                                    flightObject.getString(IndexedLabel.decode("")),
                                    flightObject.getString(Invoice.decode("")),
                                    flightObject.getString(IndexedLabel.decode("")),
                                    flightObject.getString(Invoice.decode("")),
                                    flightObject.getString(IndexedLabel.decode("")),
                                    flightObject.getString(Invoice.decode("")),
                                    flightObject.getString(IndexedLabel.decode("")),
                                    flightObject.getString(Invoice.decode("")),
                                    flightObject.getString(IndexedLabel.decode("")),
                                    flightObject.getString(Invoice.decode("")),
                                    flightObject.getString(IndexedLabel.decode("")),
                                    flightObject.getString(Invoice.decode("")),
                                    typeTag,
                                    filterValue,
                                    fromCode,
                                    flightObject.getString(IndexedLabel.decode("")));
                            flightItems.add(flightItem);

                        }
                    }

                    // No adapter is created here, so this relies on one already built by
                    // loadFlights or by the spinner handler.
                    adapter.sort(flightComparator);
                    adapter.notifyDataSetChanged();
                    // filterCount is the poll's unfiltered entry count; for example, a poll with 5
                    // entries shows 5 even if only 2 survive the filterValue match.
                    Toast.makeText(JadwalPenerbanganActivitys.this,
                            filterCount + Invoice.decode(""), Toast.LENGTH_LONG).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Re-queries the flight search every 10 seconds and reloads the list when results arrive
    final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // Both flags must be true; clearing isRequestPending right after means later runs do
            // nothing until it is set again.
            if (isPolling && isRequestPending) {
                isRequestPending = false;
                String queryTag;
                if (flightType == 0) {
                    queryTag = "";
                } else {
                    queryTag = "";
                }


                // Polling goes through submitFlightSearchRequest, a different RequestHelper call
                // from the one used by the two loaders.
                apiClient.submitFlightSearchRequest(
                        authToken,
                        searchKey,
                        tripDate,
                        filterValue,
                        fromCode,
                        queryTag,
                        departureDate,
                        childCount,
                        adultCount,
                        new RequestHelper.ResponseCallback() {
                            @Override
                            public void onResponse(String response) {
                                // The next poll is scheduled before parsing, so a bad response
                                // does not stop the cycle; handler was created on the main thread
                                // in onCreate.
                                handler.postDelayed(pollRunnable, 10000);

                                try {

                                    JSONObject rootObject = new JSONObject(response);
                                    JSONObject dataObject = rootObject.getJSONObject(XorDecoderAl.decode(""));
                                    flightArray = dataObject.getJSONArray(PaymentReceipt.decode(""));
                                    // A non-empty poll result does not fill the list directly; it
                                    // triggers loadFlightsWithCount, which sends a second search
                                    // and rebuilds flightItems.
                                    if (flightArray.length() > 0) {
                                        loadFlightsWithCount(flightArray.length());
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            }
                        }
                );
            }

        }
    };

    /**
     * Raw comparator used by both loaders and by the spinner handler; it reads the spinner on
     * every comparison, so the sort key always follows the current choice.
     */
    Comparator flightComparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            FlightRouteItem firstItem = (FlightRouteItem) o1;
            FlightRouteItem secondItem = (FlightRouteItem) o2;
            String selection = sortSpinner.getSelectedItem().toString();

            if (selection.equalsIgnoreCase("")) {
                // Drops the last three characters of each price and compares the integer parts;
                // for example, "750000.00" becomes 750000. A price shorter than three characters
                // or with a non-numeric remainder throws. For non-negative prices the subtraction
                // cannot overflow.
                return Integer.parseInt(firstItem.getPrice().substring(0, firstItem.getPrice().length() - 3)) - Integer.parseInt(secondItem.getPrice().substring(0, secondItem.getPrice().length() - 3));
            } else if (selection.equalsIgnoreCase(Category.decode(""))) {
                String firstTime = firstItem.getDepartureTime();
                String secondTime = secondItem.getDepartureTime();
                // Plain string comparison orders times correctly only when they are zero-padded
                // and of fixed width, for example "07:05" before "19:30".
                return firstTime.compareTo(secondTime);
            }

            // Any other selection treats all items as equal, so the sort gives no key.
            return 0;
        }
    };
}
