/*
 * Runs the seat picker for one leg of a train booking. onCreate reads the passenger count and list
 * from the launching intent and builds one selectable card per passenger. loadSeats then posts a
 * request, stores the fare, transaction and booking ids from the reply, and builds one
 * SeatWagonFragment tab per car. The seats array holds one chosen seat per passenger slot, and
 * selectedIndex and seatHistory decide which passenger a pick belongs to. The pay button blocks
 * while any slot is empty; otherwise it passes the seats as JSON either to a second instance of
 * this activity for the return leg or to CheckOutKAIActivity.
 */
package com.prilarel.paytren.Transaksi.Train;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilarel.paytren.LocaleHelper;
import com.prilarel.paytren.Movies.BuyTicketActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.Utility.AuthPayload;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.GifDecoder;
import com.prilarel.paytren.Utility.JsonKeys;
import com.prilarel.paytren.model.BookingModel;
import com.prilarel.paytren.model.Dividers;
import com.prilarel.paytren.model.ExtraKeyNews;
import com.prilarel.paytren.model.Invoice;
import com.prilarel.paytren.model.Passenger;
import com.prilarel.paytren.model.StringDecoder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainSeatActivity extends AppCompatActivity implements SeatWagonFragment.SeatSelectionListener {
    TableLayout seatTable;
    ViewPager viewPager;
    TabLayout tabLayout;
    SeatPagerAdapter seatAdapter;

    LinearLayout passengerLayout;
    /**
     * One card per passenger, indexed the same way as passengers and seats.
     */
    CardView[] passengerCards;
    Button payButton;
    ArrayList<Passenger> passengers;
    SeatWagonFragment[] seatFragments;
    Intent intent;

    DialogHelper progress;
    Context context;

    /**
     * Index of the passenger whose card is active; markSeat and selectPassenger both read it.
     */
    int selectedIndex;
    /**
     * Seat already held by the active passenger, or null if that passenger has none yet;
     * resetSeatToggle uses it to uncheck the old toggle.
     */
    ExtraKeyNews selectedSeat = null;
    /**
     * One slot per passenger, null until a seat is picked; loadSeats sizes it to passengerCount.
     */
    ExtraKeyNews[] seats;
    /**
     * Order in which passenger indices were visited; the last entry is the most recent one, and
     * loadSeats seeds it with every index.
     */
    ArrayList<Integer> seatHistory = new ArrayList<>();

    int passengerCount = 0;
    /**
     * totalFare, bookingId and transactionId are only set from a successful seat reply and stay 0
     * until then.
     */
    int totalFare = 0;
    int bookingId = 0;
    int transactionId = 0;
    boolean returnTrip = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(AppUtils.getAppTheme(this));
        setContentView(R.layout.activity_train_seat);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        progress = new DialogHelper(context);
        final Gson gson = new Gson();

        seatTable = (TableLayout) findViewById(R.id.tl_seats);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        passengerLayout = (LinearLayout) findViewById(R.id.ll_penumpang);

        intent = getIntent();
        // Defaults to false, so a launch without this flag is the departure leg; the pay button
        // sets it to true when it relaunches this screen.
        returnTrip = intent.getBooleanExtra(Invoice.decode(""), false);

        if (returnTrip)
            setTitle(getString(R.string.pilih_kursi_pulang));
        else
            setTitle(getString(R.string.pilih_kursi_berangkat));

        Bundle passengers_count = intent.getBundleExtra(GifDecoder.decodeString(""));
        // The passenger count is the sum of two counts stored as strings, so a missing or
        // non-numeric value throws and stops the screen from opening.
        passengerCount = Integer.parseInt(passengers_count.getString(Invoice.decode(""))) +
                Integer.parseInt(passengers_count.getString(GifDecoder.decodeString("")));

        // parse the passenger list
        TypeToken<ArrayList<Passenger>> passengerTypeToken = new TypeToken<ArrayList<Passenger>>() {
        };
        // The list must hold at least passengerCount entries, because the card loop and the pay
        // check index it by slot.
        passengers = gson.fromJson(intent.getStringExtra(Invoice.decode("")), passengerTypeToken.getType());

        // create passenger selector
        passengerCards = new CardView[passengerCount];
        // With a weight sum equal to the count and each card at weight 1 and width 0, the cards
        // split the row evenly; for 3 passengers each gets a third.
        passengerLayout.setWeightSum(passengerCount);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        params.setMargins(4, 4, 4, 4);

        for (int i = 0; i < passengerCount; i++) {
            CardView passengerCard = (CardView) LayoutInflater.from(context).inflate(R.layout.card_penumpang, null);
            passengerCard.setLayoutParams(params);

            ((TextView) passengerCard.findViewById(R.id.tv_nama)).setText(new StringBuilder().insert(0, GifDecoder.decodeString("")).append(i + 1).append(Invoice.decode("")).append(passengers.get(i).getName()).toString());

            // A final copy of i is needed so the click listener keeps its own slot number.
            final int passengerIndex = i;
            passengerCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pushes the passenger being left onto the history before switching;
                    // selectPassenger then moves the clicked index to the end.
                    if (seatHistory.size() > 0)
                        seatHistory.add(selectedIndex);
                    selectPassenger(passengerIndex);
                }
            });

            passengerCards[i] = passengerCard;
            passengerLayout.addView(passengerCard);
        }

        payButton = (Button) findViewById(R.id.btn_pembayaran);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean errorVisible = false;
                // Stops at the first passenger without a seat and names that passenger in the
                // dialog, so only one warning is shown.
                for (int i = 0; i < seats.length; i++) {
                    if (seats[i] == null) {
                        progress.showTextDialog(LocaleHelper.decodeXor(""), new StringBuilder().insert(0, Dividers.decode("")).append(passengers.get(i).getName()).toString());
                        errorVisible = true;
                        break;
                    }
                }

                if (!errorVisible) {
                    Bundle bundle = intent.getBundleExtra(LocaleHelper.decodeXor(""));
                    // A round trip goes through this screen twice, once per leg; any other trip
                    // type goes straight to checkout.
                    if (bundle.getString(Dividers.decode("")).equalsIgnoreCase(LocaleHelper.decodeXor(""))) {
                        if (returnTrip) {
                            // return leg done, go to checkout
                            String seats_json = gson.toJson(seats);
                            // Carries every incoming extra forward and adds the seat JSON, fare
                            // and both ids from the seat reply.
                            Bundle passData = intent.getExtras();
                            passData.putString(Dividers.decode(""), seats_json);
                            passData.putInt(LocaleHelper.decodeXor(""), totalFare);
                            passData.putInt(Dividers.decode(""), transactionId);
                            passData.putInt(LocaleHelper.decodeXor(""), bookingId);

                            Intent intent = new Intent(context, CheckOutKAIActivity.class);
                            intent.putExtras(passData);
                            startActivity(intent);
                        } else {
                            // departure leg done, pick the return seats next
                            String seats_json = gson.toJson(seats);
                            Bundle passData = intent.getExtras();
                            // The departure branch passes only the seats and the return flag; the
                            // next instance fetches its own fare and ids in loadSeats.
                            passData.putBoolean(Dividers.decode(""), true);
                            passData.putString(LocaleHelper.decodeXor(""), seats_json);

                            Intent intent = new Intent(context, TrainSeatActivity.class);
                            intent.putExtras(passData);
                            startActivity(intent);
                        }
                    } else {
                        // single leg, go to checkout
                        Log.d(Dividers.decode(""), LocaleHelper.decodeXor(""));
                        String seats_json = gson.toJson(seats);
                        Bundle passData = intent.getExtras();
                        passData.putString(Dividers.decode(""), seats_json);
                        passData.putInt(LocaleHelper.decodeXor(""), totalFare);
                        passData.putInt(Dividers.decode(""), transactionId);
                        passData.putInt(LocaleHelper.decodeXor(""), bookingId);

                        Intent intent = new Intent(context, CheckOutKAIActivity.class);
                        intent.putExtras(passData);
                        startActivity(intent);
                    }
                }
            }
        });

        loadSeats();
    }

    /**
     * Makes a passenger active: stores the index and their current seat, highlights that card and
     * dims all others, then moves the index to the end of the history.
     */
    void selectPassenger(int index) {
        Log.d(Invoice.decode(""), new StringBuilder().insert(0, GifDecoder.decodeString("")).append(index).toString());
        selectedIndex = index;
        selectedSeat = seats[index];
        for (int i = 0; i < passengerCards.length; i++) {
            if (i == index) {
                ((TextView) passengerCards[i].findViewById(R.id.tv_nama)).setTextColor(Color.WHITE);
                ((TextView) passengerCards[i].findViewById(R.id.tv_nama)).setSelected(true);
            } else {
                ((TextView) passengerCards[i].findViewById(R.id.tv_nama)).setTextColor(context.getResources().getColor(R.color.crop__button_text));
                ((TextView) passengerCards[i].findViewById(R.id.tv_nama)).setSelected(false);
            }
        }

        // update history selection
        for (int i = 0; i < seatHistory.size(); i++) {
            // get(i) is unboxed before the compare, and remove(i) removes by position rather than
            // by value, so only the first matching entry is moved to the end.
            if (seatHistory.get(i) == index) {
                seatHistory.remove(i);
                seatHistory.add(index);
                break;
            }
        }
    }

    /**
     * Shows the picked seat number on the card of the passenger the seat records, then calls
     * selectPassenger again so highlighting matches the active passenger.
     */
    void markSeat(ExtraKeyNews seat) {
        ((TextView) passengerCards[seat.getIndex()].findViewById(R.id.tv_nama)).setSelected(true);
        ((TextView) passengerCards[seat.getIndex()].findViewById(R.id.tv_nokursi)).setText(seat.getSeatNumber());

        Log.e(GifDecoder.decodeString(""), new StringBuilder().insert(0, Invoice.decode("")).append(selectedIndex).toString());
        selectPassenger(selectedIndex);
    }

    /**
     * Builds the request from the route bundle, resets the seat slots and visit history, then
     * fetches the cars and builds one tab per car.
     */
    void loadSeats() {
        Gson gson = new Gson();
        AuthPayload payload = new AuthPayload(this);
        Bundle bundle = intent.getBundleExtra(GifDecoder.decodeString(""));
        BookingModel bookingInfo = gson.fromJson(bundle.getString(Invoice.decode("")), BookingModel.class);

        payload.putString(GifDecoder.decodeString(""), bundle.getString(Invoice.decode("")));
        payload.putString(GifDecoder.decodeString(""), bundle.getString(Invoice.decode("")));
        payload.putString(GifDecoder.decodeString(""), bundle.getString(Invoice.decode("")));
        payload.putString(GifDecoder.decodeString(""), bundle.getString(Invoice.decode("")));
        payload.putString(GifDecoder.decodeString(""), bundle.getString(Invoice.decode("")));
        payload.putString(GifDecoder.decodeString(""), bundle.getString(Invoice.decode("")));
        payload.putString(GifDecoder.decodeString(""), bundle.getString(Invoice.decode("")));
        payload.putString(GifDecoder.decodeString(""), bundle.getString(Invoice.decode("")));
        payload.putString(GifDecoder.decodeString(""), bundle.getString(Invoice.decode("")));
        // The booking id comes from the booking JSON in the bundle and may be replaced below for
        // the second leg of a round trip.
        payload.putValue(GifDecoder.decodeString(""), bookingInfo.getId());

        // prepare empty array
        seats = new ExtraKeyNews[passengerCount];

        // fill up the history
        for (int i = seats.length - 1; i >= 0; i--) {
            Log.d(Invoice.decode(""), new StringBuilder().insert(0, GifDecoder.decodeString("")).append(i).toString());
            // Indices go in from highest to lowest, so with 3 passengers the history is [2, 1, 0]
            // and its last entry, 0, becomes active.
            seatHistory.add(i);
        }
        selectedIndex = seatHistory.get(seatHistory.size() - 1);

        // When the bundle's flag matches, a second booking JSON is parsed and its id replaces the
        // one put above.
        if (bundle.getString(Invoice.decode("")).equalsIgnoreCase(GifDecoder.decodeString(""))) {
            bookingInfo = gson.fromJson(bundle.getString(Invoice.decode("")), BookingModel.class);
            payload.putValue(GifDecoder.decodeString(""), bookingInfo.getId());
        }

        // The start listener shows the wait dialog and the finish listener dismisses it.
        ApiClient2.postEncrypted(context, "", payload.toString(), new ApiClient2.StartListener() {
            @Override
            public void onStart() {
                progress.showWaitDialog();
            }
        }, new ApiClient2.SuccessListener() {
            @Override
            public void onSuccess(String encryptedJson) {
                try {
                    JSONObject response = new JSONObject(encryptedJson);

                    // Both status checks must pass; otherwise no tabs are built and the fare and
                    // ids stay 0.
                    if (response.getString(JsonKeys.get("")).equalsIgnoreCase(StringDecoder.decode(""))) {
                        if (response.getJSONObject(JsonKeys.get("")).getString(StringDecoder.decode("")).equalsIgnoreCase(JsonKeys.get(""))) {
                            totalFare = response.getJSONObject(StringDecoder.decode("")).getInt(JsonKeys.get(""));
                            transactionId = response.getJSONObject(StringDecoder.decode("")).getInt(JsonKeys.get(""));
                            bookingId = response.getJSONObject(StringDecoder.decode("")).getInt(JsonKeys.get(""));
                            JSONObject groupedSeats = response.getJSONObject(StringDecoder.decode("")).getJSONObject(JsonKeys.get(""));

                            JSONArray cars;
                            // Both legs come in one grouped object; returnTrip picks which leg's
                            // car array fills the tabs.
                            if (returnTrip)
                                cars = groupedSeats.getJSONObject(JsonKeys.get("")).getJSONArray(StringDecoder.decode(""));
                            else
                                cars = groupedSeats.getJSONObject(StringDecoder.decode("")).getJSONArray(StringDecoder.decode(""));

                            // Fragments are built once here and handed out by the adapter, so
                            // seatFragments[i] matches tab i.
                            seatFragments = new SeatWagonFragment[cars.length()];
                            for (int i = 0; i < cars.length(); i++) {
                                tabLayout.addTab(tabLayout.newTab());
                                seatFragments[i] = SeatWagonFragment.newInstance(cars.getJSONObject(i).toString(), i);
                            }

                            // Keeping every car page alive leaves each fragment's seatTable in
                            // place, which resetSeatToggle reads directly by wagon index.
                            viewPager.setOffscreenPageLimit(cars.length());
                            seatAdapter = new SeatPagerAdapter(getSupportFragmentManager(), cars, seats);
                            viewPager.setAdapter(seatAdapter);
                            tabLayout.setupWithViewPager(viewPager);

                            // setupWithViewPager rebuilds the tabs from the adapter, which sets no
                            // page titles, so labels are set afterwards: car 0 gets the prefix
                            // followed by 1.
                            for (int i = 0; i < cars.length(); i++) {
                                TabLayout.Tab tabAt = tabLayout.getTabAt(i);
                                tabAt.setText(new StringBuilder().insert(0, JsonKeys.get("")).append(i + 1).toString());
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, null, new ApiClient2.FinishListener() {
            @Override
            public void onFinish() {
                progress.dismissProgress();
            }
        });
    }

    /**
     * Serves the fragments built in loadSeats, one page per car in the JSON array.
     */
    public class SeatPagerAdapter extends FragmentStatePagerAdapter {
        JSONArray seatsJson;
        ExtraKeyNews[] seatList;

        public SeatPagerAdapter(FragmentManager fm, JSONArray seatsJson, ExtraKeyNews[] seats) {
            super(fm);
            this.seatsJson = seatsJson;
            seatList = seats;
        }

        @Override
        public Fragment getItem(int position) {
            return seatFragments[position];
        }

        @Override
        public int getCount() {
            return seatsJson.length();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed when the data is
            // refreshed, so pages are rebuilt.
            return POSITION_NONE;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow, acts as a back press.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    public void resetSeatToggle() {
        if (selectedSeat != null) {
            // Finds the seat's toggle by wagon, then row, then tag, and unchecks it; this does
            // nothing when the active passenger holds no seat.
            ToggleButton seatToggle = (ToggleButton) seatFragments[selectedSeat.getWagon()].seatTable.getChildAt(selectedSeat.getRow()).findViewWithTag(selectedSeat.getTag());
            seatToggle.setChecked(false);
        }
    }

    public void submit(View v) {
        // Sets result code 1 with two extras for the caller and closes this screen.
        setResult(1, new Intent(context, BuyTicketActivity.class)
                .putExtra(GifDecoder.decodeString(""), "")
                .putExtra(Invoice.decode(""), ""));
        finish();
    }
}
