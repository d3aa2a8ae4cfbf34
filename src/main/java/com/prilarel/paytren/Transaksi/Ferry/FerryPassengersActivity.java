/*
 * Collects contact details and per-passenger data for a ferry booking, works out the fare, and
 * hands a booking form to PaymentActivity. onCreate reads the search parameters from the launching
 * Intent, draws one or two journey cards through addJourneyCard, fills the contact fields from
 * PrefsManager, and creates one placeholder JSONObject per adult, child and infant. Tapping a
 * passenger opens FerryFillPassengerActivity for a result. onActivityResult puts the edited object
 * back into the shared passengers list at the same index. submitForm validates the input, builds
 * the contact, passenger and form JSON, prices the trip by weekend or weekday, and starts
 * PaymentActivity. onPause writes the contact fields back to the session.
 */
package com.prilarel.paytren.Transaksi.Ferry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Transaksi.PaymentActivity;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.adapter.FerryPassengerAdapter;
import com.prilarel.paytren.model.DigitSeparator;
import com.prilarel.paytren.model.MenuItem3;
import com.prilarel.paytren.model.XorDecoderAf;
import com.prilarel.paytren.model.XorDecoderAh;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FerryPassengersActivity extends AppCompatActivity {

    TextInputEditText emailInput, nameInput, phoneInput;
    Intent searchIntent;
    ListView passengerList;
    /**
     * Holds the placeholder passenger objects in the order adults, children, infants; a list index
     * is the slot that onActivityResult replaces.
     */
    ArrayList<JSONObject> passengers = new ArrayList<>();
    FerryPassengerAdapter passengerAdapter;
    Context context;
    Button checkoutButton;
    /**
     * journey is always parsed in onCreate; returnJourney is parsed only in the second branch, and
     * only when its extra test holds.
     */
    JSONObject journey, returnJourney;
    LinearLayout journeyContainer;
    String departDate, returnDate;
    PrefsManager session;
    DialogHelper loader;
    /**
     * Stays 0 until submitForm computes it, and is recomputed on every checkout attempt.
     */
    int totalPrice = 0;


    /**
     * Category 3 inflates the open-ticket card, which shows only the logo, name and passenger
     * count. Categories 1 and 2 inflate the full journey card and differ only in which nested
     * fields fill the from/to port codes. Any other value falls through to the full card with no
     * port codes set.
     */
    void addJourneyCard(JSONObject jo, String tgl, int category) {
        // Adds three numeric extras, e.g. "2", "1" and "0" give 3 for the n_passengers text. A
        // missing or non-numeric extra makes parseInt throw NumberFormatException, which is not
        // caught here.
        int passengers = Integer.parseInt(searchIntent.getStringExtra(XorDecoderAf.decode(""))) + Integer.parseInt(searchIntent.getStringExtra(XorDecoderAh.decode("")))+Integer.parseInt(searchIntent.getStringExtra(XorDecoderAf.decode(""))) ;
        if(category == 3) {
            View v = LayoutInflater.from(this).inflate(R.layout.card_open_ticket, null);
            try {
                ImageView iv = (ImageView) v.findViewById(R.id.iv_logo);
                ImageLoader.getInstance().displayImage(jo.getJSONObject(XorDecoderAh.decode("")).getString(XorDecoderAf.decode("")), iv);
                ((TextView) v.findViewById(R.id.tv_name))
                        .setText(jo.getJSONObject(XorDecoderAh.decode("")).getJSONObject(XorDecoderAf.decode("")).getString(""));
                ((TextView) v.findViewById(R.id.tv_passenger))
                        .setText(String.format(getString(R.string.n_passengers), passengers));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The card is added even if a JSONException stopped it part way, so it can appear
            // partly filled.
            journeyContainer.addView(v);
        }else {
            View v = LayoutInflater.from(this).inflate(R.layout.card_journey, null);
            try {
                ImageView iv = (ImageView) v.findViewById(R.id.iv_logo);
                ImageLoader.getInstance().displayImage(jo.getJSONObject(XorDecoderAh.decode("")).getString(XorDecoderAf.decode("")), iv);
                ((TextView) v.findViewById(R.id.tv_name))
                        .setText(jo.getJSONObject(XorDecoderAh.decode("")).getJSONObject(XorDecoderAf.decode("")).getString(""));

                if(category == 1){
                    ((TextView) v.findViewById(R.id.tv_port_from_code)).setText(jo.getJSONObject(XorDecoderAh.decode("")).getString(XorDecoderAf.decode("")));
                    ((TextView) v.findViewById(R.id.tv_port_to_code)).setText(jo.getJSONObject(XorDecoderAh.decode("")).getString(XorDecoderAf.decode("")));
                }else if(category == 2){
                    ((TextView) v.findViewById(R.id.tv_port_from_code)).setText(jo.getJSONObject(XorDecoderAh.decode("")).getString(XorDecoderAf.decode("")));
                    ((TextView) v.findViewById(R.id.tv_port_to_code)).setText(jo.getJSONObject(XorDecoderAh.decode("")).getString(XorDecoderAf.decode("")));

                }

                ((TextView) v.findViewById(R.id.tv_departtime)).setText(jo.getString(XorDecoderAh.decode("")));
                ((TextView) v.findViewById(R.id.tv_arrivaltime)).setText(jo.getString(XorDecoderAf.decode("")));
                ((TextView) v.findViewById(R.id.tv_timezone)).setText(jo.getString(XorDecoderAh.decode("")));
                ((TextView) v.findViewById(R.id.tv_tanggal)).setText(tgl);
                ((TextView) v.findViewById(R.id.tv_duration)).setText(jo.getString(XorDecoderAf.decode("")));
                ((TextView) v.findViewById(R.id.tv_passenger))
                        .setText(String.format(getString(R.string.n_passengers), passengers ));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Cards are appended, so the order of addJourneyCard calls in onCreate sets their
            // order on screen.
            journeyContainer.addView(v);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ferry_passengers);

        session = new PrefsManager(this);
        context = this;
        loader = new DialogHelper(this);
        searchIntent = getIntent();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Keeps the soft keyboard closed when the screen opens, even though the contact fields are
        // editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        journeyContainer = (LinearLayout) findViewById(R.id.ll_journey);

        emailInput = (TextInputEditText) findViewById(R.id.et_cp_email);
        nameInput = (TextInputEditText) findViewById(R.id.et_cp_name);
        phoneInput = (TextInputEditText) findViewById(R.id.et_cp_phone);
        passengerList = (ListView) findViewById(R.id.lv_penumpang);
        checkoutButton = (Button) findViewById(R.id.btn_checkout);

        // Pre-fills the contact fields from the session; onPause writes them back.
        nameInput.setText(session.getString2(""));
        phoneInput.setText(session.getString2(""));
        emailInput.setText(session.getString2(""));

        // In this branch the same journey object is drawn twice: once as a full card with
        // departDate and once as an open-ticket card with returnDate. No returnJourney is parsed.
        if(searchIntent.getStringExtra(XorDecoderAh.decode("")).equalsIgnoreCase(XorDecoderAf.decode(""))
                && searchIntent.getStringExtra(XorDecoderAh.decode("")).equalsIgnoreCase("")){
            try {
                departDate = searchIntent.getStringExtra(XorDecoderAf.decode(""));
                journey = new JSONObject(searchIntent.getStringExtra(XorDecoderAh.decode("")));
                returnDate = searchIntent.getStringExtra(XorDecoderAf.decode(""));
                addJourneyCard(journey, departDate, 1);
                addJourneyCard(journey, returnDate, 3);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            try {
                departDate = searchIntent.getStringExtra(XorDecoderAh.decode(""));
                returnDate = searchIntent.getStringExtra(XorDecoderAf.decode(""));
                journey = new JSONObject(searchIntent.getStringExtra(XorDecoderAh.decode("")));
                addJourneyCard(journey, departDate, 1);

                // A second, separate journey object is parsed and drawn only when this extra
                // matches; otherwise returnJourney stays null.
                if(searchIntent.getStringExtra(XorDecoderAf.decode("")).equalsIgnoreCase("")){
                    returnJourney = new JSONObject(searchIntent.getStringExtra(XorDecoderAh.decode("")));
                    addJourneyCard(returnJourney, returnDate, 2);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // The three loops create one placeholder per adult, child and infant. Each is labelled
        // with the lowercased localized category string and carries an empty value, so submitForm
        // blocks checkout until each passenger has been filled in.
        for (int x=0;x<Integer.parseInt(searchIntent.getStringExtra(XorDecoderAf.decode("")));x++){
            JSONObject jo = new JSONObject();
            try {
                jo.put(XorDecoderAh.decode(""), getString(R.string.dewasa).toLowerCase());
                jo.put(XorDecoderAf.decode(""), "");
                jo.put(XorDecoderAh.decode(""), XorDecoderAf.decode(""));
                jo.put(XorDecoderAh.decode(""), searchIntent.getStringExtra(""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            passengers.add(jo);
        }

        for (int x=0;x<Integer.parseInt(searchIntent.getStringExtra(XorDecoderAf.decode("")));x++){
            JSONObject jo = new JSONObject();
            try {
                jo.put(XorDecoderAh.decode(""), getString(R.string.anak).toLowerCase());
                jo.put(XorDecoderAf.decode(""), "");
                jo.put(XorDecoderAh.decode(""), XorDecoderAf.decode(""));
                jo.put(XorDecoderAh.decode(""), searchIntent.getStringExtra(""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            passengers.add(jo);
        }

        for (int x=0;x<Integer.parseInt(searchIntent.getStringExtra(XorDecoderAf.decode("")));x++){
            JSONObject jo = new JSONObject();
            try {
                jo.put(XorDecoderAh.decode(""), getString(R.string.bayi).toLowerCase());
                jo.put(XorDecoderAf.decode(""), "");
                jo.put(XorDecoderAh.decode(""), XorDecoderAf.decode(""));
                jo.put(XorDecoderAh.decode(""), searchIntent.getStringExtra(""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            passengers.add(jo);
        }

        // The adapter shares the passengers list itself, so replacing an element and calling
        // notifyDataSetChanged updates the rows.
        passengerAdapter = new FerryPassengerAdapter(context, R.layout.list_fill_ferry_passenger, passengers);
        passengerList.setAdapter(passengerAdapter);
        passengerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                JSONObject jo = (JSONObject) adapterView.getItemAtPosition(i);
                // Sends the passenger JSON and its list position. Request code 1 is the only code
                // that onActivityResult handles.
                startActivityForResult(
                        new Intent(context, FerryFillPassengerActivity.class)
                                .putExtra(MenuItem3.decode(""), jo.toString())
                                .putExtra(DigitSeparator.decode(""), i),
                        1
                );
            }
        });

        // Run once the adapter is set and again after each edit in onActivityResult, after the row
        // contents change.
        AppUtils.fitListViewHeight(passengerList);

        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });

    }

    void submitForm(){
        // Checks are collected rather than returning early, so every empty contact field gets its
        // error mark in one pass.
        boolean atLeastOneError = false;

        if(nameInput.getText().length() == 0){
            nameInput.setError(getString(R.string.required));
            atLeastOneError = true;
        }
        if(phoneInput.getText().length() == 0){
            phoneInput.setError(getString(R.string.required));
            atLeastOneError = true;
        }
        if(emailInput.getText().length() == 0){
            emailInput.setError(getString(R.string.required));
            atLeastOneError = true;
        }

        // Stops at the first passenger whose checked field is shorter than two characters and
        // shows one dialog. A JSONException on a missing key is only printed and does not count as
        // an error.
        for (int i = 0;i<passengers.size();i++){
            JSONObject jo = passengers.get(i);
            try {
                if(jo.getString(XorDecoderAh.decode("")).length() < 2){
                    atLeastOneError = true;
                    loader.showTextDialog(XorDecoderAf.decode(""), XorDecoderAh.decode(""));
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(!atLeastOneError){

            JSONObject contact = new JSONObject();
            // This local array shadows the passengers field, which is why the copy loop below uses
            // this.passengers.
            JSONArray passengers = new JSONArray();
            JSONObject form = new JSONObject();

            try {
                // Splits the full name on a separator. The first token becomes the first name, and
                // every later token is appended with the separator after it, e.g. three tokens
                // "A", "B", "C" give "A" and "B"+sep+"C"+sep. A single token leaves the surname
                // empty.
                String[] names = nameInput.getText().toString().split(XorDecoderAf.decode(""));
                String surname = "";
                for (int n=1;n<names.length;n++){
                    surname += names[n] + XorDecoderAh.decode("");
                }

                contact.put("","");
                contact.put(XorDecoderAf.decode(""), names[0]);
                contact.put(XorDecoderAh.decode(""), surname);
                contact.put(XorDecoderAf.decode(""), emailInput.getText().toString());
                contact.put(XorDecoderAh.decode(""), phoneInput.getText().toString());
                for (int x=0;x<this.passengers.size();x++){
                    passengers.put(this.passengers.get(x));
                }

                form.put(XorDecoderAf.decode(""), session.getString2(""));
                form.put(XorDecoderAh.decode(""), session.getString2(""));
                form.put(XorDecoderAf.decode(""), session.getString2(""));
                form.put(XorDecoderAh.decode(""), XorDecoderAf.decode(""));
                form.put(XorDecoderAh.decode(""), session.getString2(""));
                form.put(XorDecoderAf.decode(""), searchIntent.getStringExtra(XorDecoderAh.decode("")));
                // Reads returnJourney only when this extra matches; it is non-null only if
                // onCreate took the path that parsed it.
                if(searchIntent.getStringExtra(XorDecoderAf.decode("")).equalsIgnoreCase(XorDecoderAh.decode(""))){
                    form.put(XorDecoderAf.decode(""), returnJourney.getString(XorDecoderAh.decode("")));
                }else{
                    form.put(XorDecoderAf.decode(""), "");
                }
                form.put(XorDecoderAh.decode(""), contact);
                form.put(XorDecoderAf.decode(""), passengers);
                form.put(XorDecoderAh.decode(""), journey.getString(XorDecoderAf.decode("")));
                // Dates are reformatted from the intent's departDate string by
                // AppUtils.convertDate. The return-date fields below are set empty for the one-way
                // cases tested at 420.
                form.put(XorDecoderAh.decode(""), AppUtils.convertDate(XorDecoderAf.decode(""), "", departDate));
                form.put(XorDecoderAh.decode(""), journey.getString(XorDecoderAf.decode(""))+ XorDecoderAh.decode("") + journey.getString(XorDecoderAf.decode("")));

                if(returnDate.equalsIgnoreCase(XorDecoderAh.decode("")) || searchIntent.getStringExtra(XorDecoderAf.decode("")).equalsIgnoreCase("")){
                    form.put(XorDecoderAh.decode(""), "");
                    form.put(XorDecoderAf.decode(""), "");
                }else{
                    form.put(XorDecoderAh.decode(""), AppUtils.convertDate(XorDecoderAf.decode(""), "", returnDate));
                    form.put(XorDecoderAh.decode(""), returnJourney.getString(XorDecoderAf.decode("")) + XorDecoderAh.decode("") +returnJourney.getString(XorDecoderAf.decode("")));
                }
                form.put(XorDecoderAh.decode(""), journey.getJSONObject(XorDecoderAf.decode("")).getString(XorDecoderAh.decode("")));

                form.put(XorDecoderAf.decode(""), searchIntent.getStringExtra(XorDecoderAh.decode("")));
                form.put(XorDecoderAf.decode(""), searchIntent.getStringExtra(XorDecoderAh.decode("")));
                form.put(XorDecoderAf.decode(""), searchIntent.getStringExtra(XorDecoderAh.decode("")));



                // Pricing depends on the weekday of the departure date only, and uses only the
                // journey object's prices, never the return journey's.
                Date rightNow = AppUtils.parseDate(XorDecoderAf.decode(""), departDate);
                final Calendar cal = Calendar.getInstance();
                cal.setTime(rightNow);

                if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY){
                    int totalChildPrice;
                    int totalInfantPrice;
                    int totalAdultPrice;
                    // Each weekend price is taken from one field unless that field is 0, in which
                    // case another field of the same journey supplies it.
                    if(journey.getInt(XorDecoderAh.decode("")) == 0){
                        totalAdultPrice = journey.getInt(XorDecoderAf.decode(""));
                    }else{
                        totalAdultPrice = journey.getInt(XorDecoderAh.decode(""));
                    }


                    if(journey.getInt(XorDecoderAf.decode("")) == 0){
                        totalChildPrice = journey.getInt(XorDecoderAh.decode(""));
                    }else{
                        totalChildPrice = journey.getInt(XorDecoderAf.decode(""));
                    }

                    if(journey.getInt(XorDecoderAh.decode("")) == 0){
                        totalInfantPrice = journey.getInt(XorDecoderAf.decode(""));
                    }else {
                        totalInfantPrice = journey.getInt(XorDecoderAh.decode(""));
                    }

                    // Counts times prices, e.g. 2 adults at 150000, 1 child at 100000 and 0
                    // infants give 400000. The sum is int arithmetic, so it wraps if it passes
                    // Integer.MAX_VALUE.
                    this.totalPrice = (
                            Integer.parseInt(searchIntent.getStringExtra(XorDecoderAf.decode(""))) * totalAdultPrice
                    ) + (
                            Integer.parseInt(searchIntent.getStringExtra(XorDecoderAh.decode(""))) * totalChildPrice
                    ) + (
                            Integer.parseInt(searchIntent.getStringExtra(XorDecoderAf.decode(""))) * totalInfantPrice
                    );

                    // The weekend branch stores a different marker value under this key than the
                    // weekday branch does.
                    form.put(XorDecoderAh.decode(""), XorDecoderAf.decode(""));

                }else{

                    this.totalPrice = (
                            Integer.parseInt(searchIntent.getStringExtra(XorDecoderAh.decode(""))) * journey.getInt(XorDecoderAf.decode(""))
                    ) + (
                            Integer.parseInt(searchIntent.getStringExtra(XorDecoderAh.decode(""))) * journey.getInt(XorDecoderAf.decode(""))
                    ) + (
                            Integer.parseInt(searchIntent.getStringExtra(XorDecoderAh.decode(""))) * journey.getInt(XorDecoderAf.decode(""))
                    );
                    form.put(XorDecoderAh.decode(""), XorDecoderAf.decode(""));
                }
                form.put(XorDecoderAh.decode(""), totalPrice);

            } catch (JSONException e) {
                // On any JSON failure the user sees a generic error and payment is not started,
                // though totalPrice may already hold a new value.
                e.printStackTrace();
                loader.showTextDialog(getString(R.string.terjadi_kesalahan), getString(R.string.coba_beberapa_saat_lagi));
                return;
            }

            // PaymentActivity receives the total as an int extra, a type marker, the whole form as
            // a string, and a boolean set to false.
            Intent i = new Intent(context, PaymentActivity.class);
            i.putExtra(XorDecoderAf.decode(""), this.totalPrice);
            i.putExtra(XorDecoderAh.decode(""), XorDecoderAf.decode(""));
            i.putExtra(XorDecoderAh.decode(""), form.toString());
            i.putExtra(XorDecoderAf.decode(""), false);
            startActivity(i);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Runs on every pause, including when FerryFillPassengerActivity or PaymentActivity is
        // opened, so edits made to the contact fields are kept in the session.
        session.setString("", phoneInput.getText().toString());
        session.setString("", emailInput.getText().toString());
        session.setString("", nameInput.getText().toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled results and any request code other than 1.
        if (resultCode == RESULT_OK && requestCode == 1) {
            // A missing position extra defaults to 0, so the first passenger would be replaced.
            int position = data.getIntExtra(XorDecoderAf.decode(""), 0);
            JSONObject jo = null;
            try {
                // If the returned string fails to parse, jo stays null, and that null is what gets
                // stored in the list.
                jo = new JSONObject(data.getStringExtra(XorDecoderAh.decode("")));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Removing and then adding at the same index keeps the list size and order, with the
            // edited passenger in its original slot.
            passengers.remove(position);
            passengers.add(position, jo);
            passengerAdapter.notifyDataSetChanged();
            AppUtils.fitListViewHeight(passengerList);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item closes the screen, which makes the up arrow enabled in onCreate act as
        // back.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
