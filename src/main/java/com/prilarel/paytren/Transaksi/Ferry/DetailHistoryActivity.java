/*
 * Shows a completed ferry transaction, read from a JSON string passed in the launching intent.
 * onCreate prefills the contact inputs from preferences, then overwrites them with the guest data
 * stored in the transaction. It always builds a departure journey card, builds a second card only
 * when the transaction carries a return leg, and stacks both in a vertical container. Passengers
 * are pulled from a JSON array into a list and rendered through FerryPassengerAdapter. A
 * JSONException stops the rest of the binding and is only printed.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.HistoryStrings;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.adapter.FerryPassengerAdapter;
import com.prilarel.paytren.model.HistoryFields;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailHistoryActivity extends AppCompatActivity {
  LinearLayout journeyLayout;
  TextInputEditText nameInput, emailInput, phoneInput;
  ListView passengerList;
  Button checkoutButton;
  TextView reffCodeText;
  ImageView doneImage;

  PrefsManager userPreferences;
  PrefsManager sessionHelper;
  Intent launchIntent;
  Context context;

  /**
   * Filled once in onCreate and handed to the adapter. Each entry is a passenger object with one
   * extra field copied in from the array element that wraps it.
   */
  ArrayList<JSONObject> passengers = new ArrayList<>();
  FerryPassengerAdapter passengerAdapter;
  int passengerCount = 0;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_detail_history);
    // init variable
    userPreferences = new PrefsManager(this);
    context = this;
    sessionHelper = new PrefsManager(this);
    launchIntent = getIntent();
    // view
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    journeyLayout = (LinearLayout) findViewById(R.id.ll_journey);
    emailInput = (TextInputEditText) findViewById(R.id.et_cp_email);
    nameInput = (TextInputEditText) findViewById(R.id.et_cp_name);
    phoneInput = (TextInputEditText) findViewById(R.id.et_cp_phone);
    passengerList = (ListView) findViewById(R.id.lv_penumpang);
    checkoutButton = (Button) findViewById(R.id.btn_checkout);
    reffCodeText = (TextView) findViewById(R.id.tv_reffcode);
    doneImage = (ImageView) findViewById(R.id.iv_done);
    // preparing data
    nameInput.setText(userPreferences.getString(""));
    phoneInput.setText(userPreferences.getString(""));
    emailInput.setText(userPreferences.getString(""));
    // Two separate inflations are needed because a view can belong to only one parent. Both are
    // inflated without a parent and attached later with addView.
    View departJourney = LayoutInflater.from(this).inflate(R.layout.card_journey, null);
    View returnJourney = LayoutInflater.from(this).inflate(R.layout.card_journey, null);
    try {
      JSONObject trxData = new JSONObject(launchIntent.getStringExtra(HistoryStrings.decode("")));
      reffCodeText.setText(trxData.getString(HistoryFields.decode("")));
      // Status code 3 switches the done icon to the orange check. Any other value keeps the
      // layout's default image.
      if (trxData.getInt(HistoryStrings.decode("")) == 3) doneImage.setImageResource(R.drawable.ic_check_circle_orange_24dp);
      // bind guest data
      String contactName2 = (trxData.getJSONObject(HistoryFields.decode("")).getString(HistoryStrings.decode("")).equalsIgnoreCase(""))?
          "":trxData.getJSONObject(HistoryFields.decode("")).getString(HistoryStrings.decode(""));
      // The shown name is the first name, then a joining string, then the second name chosen by
      // the ternary above.
      nameInput.setText(trxData.getJSONObject(HistoryFields.decode("")).getString(HistoryStrings.decode(""))+HistoryFields.decode("")+contactName2);
      emailInput.setText(trxData.getJSONObject(HistoryStrings.decode("")).getString(HistoryFields.decode("")));
      phoneInput.setText(trxData.getJSONObject(HistoryStrings.decode("")).getString(HistoryFields.decode("")));
      // generate journey cardview
      ((TextView) departJourney.findViewById(R.id.tv_tanggal)).setText(trxData.getString(HistoryStrings.decode("")));
      // The departure card takes its date, logo, carrier name, port codes and duration from the
      // transaction. One string holds both times: after splitting, index 0 is the departure and
      // index 1 is the arrival.
      ImageLoader.getInstance().displayImage(trxData.getJSONObject(HistoryFields.decode("")).getJSONObject(HistoryStrings.decode("")).getString(HistoryFields.decode("")), ((ImageView) departJourney.findViewById(R.id.iv_logo)));
      ((TextView) departJourney.findViewById(R.id.tv_name)).setText(trxData.getJSONObject(HistoryStrings.decode("")).getJSONObject(HistoryFields.decode("")).getJSONObject(HistoryStrings.decode("")).getString(""));
      ((TextView) departJourney.findViewById(R.id.tv_port_from_code)).setText(trxData.getString(HistoryFields.decode("")));
      ((TextView) departJourney.findViewById(R.id.tv_port_to_code)).setText(trxData.getString(HistoryStrings.decode("")));
      ((TextView) departJourney.findViewById(R.id.tv_departtime)).setText(trxData.getString(HistoryFields.decode("")).split(HistoryStrings.decode(""))[0]);
      ((TextView) departJourney.findViewById(R.id.tv_arrivaltime)).setText(trxData.getString(HistoryFields.decode("")).split(HistoryStrings.decode(""))[1]);
      ((TextView) departJourney.findViewById(R.id.tv_duration)).setText(trxData.getJSONObject(HistoryFields.decode("")).getString(HistoryStrings.decode("")));
      // The departure card is always added, so it sits first in the container.
      journeyLayout.addView(departJourney);
      // The return card is built only when this field passes the check. It reads the same kinds of
      // fields under their own keys and is added after the departure card.
      if (!trxData.getString(HistoryFields.decode("")).equalsIgnoreCase("")) {
        ((TextView) returnJourney.findViewById(R.id.tv_tanggal)).setText(trxData.getString(HistoryStrings.decode("")));
        ImageLoader.getInstance().displayImage(trxData.getJSONObject(HistoryFields.decode("")).getJSONObject(HistoryStrings.decode("")).getString(HistoryFields.decode("")), ((ImageView) returnJourney.findViewById(R.id.iv_logo)));
        ((TextView) returnJourney.findViewById(R.id.tv_name)).setText(trxData.getJSONObject(HistoryStrings.decode("")).getJSONObject(HistoryFields.decode("")).getJSONObject(HistoryStrings.decode("")).getString(""));
        ((TextView) returnJourney.findViewById(R.id.tv_port_from_code)).setText(trxData.getString(HistoryFields.decode("")));
        ((TextView) returnJourney.findViewById(R.id.tv_port_to_code)).setText(trxData.getString(HistoryStrings.decode("")));
        ((TextView) returnJourney.findViewById(R.id.tv_departtime)).setText(trxData.getString(HistoryFields.decode("")).split(HistoryStrings.decode(""))[0]);
        ((TextView) returnJourney.findViewById(R.id.tv_arrivaltime)).setText(trxData.getString(HistoryFields.decode("")).split(HistoryStrings.decode(""))[1]);
        ((TextView) returnJourney.findViewById(R.id.tv_duration)).setText(trxData.getJSONObject(HistoryFields.decode("")).getString(HistoryStrings.decode("")));
        journeyLayout.addView(returnJourney);
      }
      // Passengers come from an array whose elements wrap the passenger object together with a
      // separate field.
      JSONArray allPassengers = trxData.getJSONArray(HistoryFields.decode(""));
      // JSONObject.put returns the object it changed, so each nested passenger object gets the
      // copied field and is added to the list in one expression. The list keeps array order.
      for (int i = 0; i < allPassengers.length(); i++) passengers.add(allPassengers.getJSONObject(i).getJSONObject(HistoryStrings.decode("")).put(HistoryFields.decode(""), allPassengers.getJSONObject(i).getString(HistoryStrings.decode(""))));
      // render passenger
      passengerAdapter = new FerryPassengerAdapter(context, R.layout.list_fill_ferry_passenger, passengers);
      passengerList.setAdapter(passengerAdapter);
    } catch (JSONException e) { e.printStackTrace(); }
  }

  /**
   * Any selected menu item, including the up arrow enabled above, closes the screen.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) { finish(); return super.onOptionsItemSelected(item); }
}
