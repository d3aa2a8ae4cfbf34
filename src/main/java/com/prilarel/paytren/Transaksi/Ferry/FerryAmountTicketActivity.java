/*
 * Lets the user pick how many adult, child and infant tickets to buy for a chosen ferry journey,
 * and keeps a running total. onCreate parses the journey JSON from an intent extra, fills the
 * carrier and port views and the three unit prices, and binds the spinners to fixed amount lists.
 * Every spinner change calls recalculateTotal, which stores the sum in totalPrice. The confirm
 * button adds the counts and that total as string extras on top of the launch extras, then starts
 * ContactOpenFerryActivity.
 */
package com.prilarel.paytren.Transaksi.Ferry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.model.AmountFields;
import com.prilarel.paytren.model.AmountStrings;
import com.prilarel.paytren.model.FareFields;
import com.prilarel.paytren.model.FareStrings;

import org.json.JSONException;
import org.json.JSONObject;

public class FerryAmountTicketActivity extends AppCompatActivity {
  TextView nameText, portText, adultPriceText, childPriceText, infantPriceText, totalText, noteText;
  ImageView logoImage;
  Spinner adultSpinner, childSpinner, infantSpinner;
  Button confirmButton;

  PrefsManager userPreferences;
  PrefsManager sessionHelper;
  Intent launchIntent;
  Context context;
  /**
   * Parsed once in onCreate and read by recalculateTotal on every selection change for the unit
   * fares.
   */
  JSONObject journeyJson;

  /**
   * Choices for the adult spinner, shown in array order. The selected text is later read with
   * Integer.parseInt, both for the total and on confirm.
   */
  String[] adultAmounts = { "", "", "", FareFields.decode(""),
      FareStrings.decode(""), FareFields.decode(""), FareStrings.decode(""),
      FareFields.decode(""), FareStrings.decode(""), FareFields.decode(""), };
  /**
   * Choices shared by the child and infant spinners through one adapter.
   */
  String[] childAmounts = { "", "", "", "", FareStrings.decode(""), FareFields.decode(""),
      FareStrings.decode(""), FareFields.decode(""), FareStrings.decode(""), FareFields.decode(""),
      FareStrings.decode("") };

  /**
   * Written only by recalculateTotal and read by the confirm handler, so it reflects the most
   * recent selection change.
   */
  int totalPrice = 0;

  /**
   * Rebuilds the total from zero on each call instead of adjusting it by differences, so repeated
   * selections never count twice. For example, a fare of 50000 with 2 adults, plus a fare of 30000
   * with 1 child and 0 infants, gives 130000. If a fare key is missing, the sum stops at the
   * categories already added, and that partial value is still shown.
   */
  void recalculateTotal() {
    totalPrice = 0;
    try {
      totalPrice += journeyJson.getInt(FareStrings.decode(""))*
          Integer.parseInt(adultSpinner.getSelectedItem().toString());
      totalPrice += journeyJson.getInt(FareFields.decode(""))*
          Integer.parseInt(childSpinner.getSelectedItem().toString());
      totalPrice += journeyJson.getInt(FareStrings.decode(""))*
          Integer.parseInt(infantSpinner.getSelectedItem().toString());
    } catch (JSONException e) { e.printStackTrace(); }
    totalText.setText(AppUtils.formatPrice(totalPrice));
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_ferry_amount_ticket);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // init variable
    launchIntent = getIntent();
    context = this;
    userPreferences = new PrefsManager(this);
    sessionHelper = new PrefsManager(this);
    // view
    logoImage = (ImageView) findViewById(R.id.iv_logo);
    nameText = (TextView) findViewById(R.id.tv_name);
    portText = (TextView) findViewById(R.id.tv_port);
    adultPriceText = (TextView) findViewById(R.id.tv_price_adult);
    adultSpinner = (Spinner) findViewById(R.id.sp_amount_adult);
    childPriceText = (TextView) findViewById(R.id.tv_price_child);
    childSpinner = (Spinner) findViewById(R.id.sp_amount_child);
    infantPriceText = (TextView) findViewById(R.id.tv_price_infant);
    infantSpinner = (Spinner) findViewById(R.id.sp_amount_infant);
    totalText = (TextView) findViewById(R.id.tv_total);
    confirmButton = (Button) findViewById(R.id.btn_confirm);
    noteText = (TextView) findViewById(R.id.tv_note);
    // preparing data
    ArrayAdapter<String> adultAdapter = new ArrayAdapter<>(context, R.layout.list_spinner, adultAmounts);
    ArrayAdapter<String> childAdapter = new ArrayAdapter<>(context, R.layout.list_spinner, childAmounts);
    adultSpinner.setAdapter(adultAdapter);
    childSpinner.setAdapter(childAdapter);
    // The infant spinner reuses the child adapter, so both offer the same amounts.
    infantSpinner.setAdapter(childAdapter);

    try {
      // A parse or lookup failure in this block is only printed. The views after the failing line
      // keep their layout defaults.
      journeyJson = new JSONObject(launchIntent.getStringExtra(FareStrings.decode("")));
      ImageLoader.getInstance().displayImage(journeyJson.getJSONObject(FareFields.decode("")).getString(FareStrings.decode("")), logoImage);
      nameText.setText(journeyJson.getJSONObject(FareFields.decode("")).getJSONObject(FareStrings.decode("")).getString("")+FareFields.decode(""));
      portText.setText(journeyJson.getJSONObject(FareStrings.decode("")).getString(FareFields.decode(""))+FareStrings.decode("")+journeyJson.getJSONObject(FareFields.decode("")).getString(FareStrings.decode("")));
      adultPriceText.setText(AppUtils.formatPrice(journeyJson.getInt(FareFields.decode(""))));
      childPriceText.setText(AppUtils.formatPrice(journeyJson.getInt(FareStrings.decode(""))));
      infantPriceText.setText(AppUtils.formatPrice(journeyJson.getInt(FareFields.decode(""))));
    } catch (JSONException e) { e.printStackTrace(); }
    // init listener
    adultSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { recalculateTotal(); }
      @Override public void onNothingSelected(AdapterView<?> parent) { }
    });
    childSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { recalculateTotal(); }
      @Override public void onNothingSelected(AdapterView<?> parent) { }
    });
    infantSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { recalculateTotal(); }
      @Override public void onNothingSelected(AdapterView<?> parent) { }
    });
    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The passenger count is the plain sum of the three selections, so infants count toward it
        // as well.
        int totalPassenger = Integer.parseInt(adultSpinner.getSelectedItem().toString())+
            Integer.parseInt(childSpinner.getSelectedItem().toString())+
            Integer.parseInt(infantSpinner.getSelectedItem().toString());
        Intent intent = new Intent(context, ContactOpenFerryActivity.class);
        // Starts from the extras this screen received, so the journey JSON travels on to the
        // contact screen. The new values are then added on top.
        Bundle thisFeedData = launchIntent.getExtras();
        // Numbers are stored as strings because ContactOpenFerryActivity reads them with
        // getStringExtra and parses them itself.
        thisFeedData.putString(AmountStrings.decode(""), Integer.toString(totalPassenger));
        thisFeedData.putString(AmountFields.decode(""), adultSpinner.getSelectedItem().toString());
        thisFeedData.putString(AmountStrings.decode(""), childSpinner.getSelectedItem().toString());
        thisFeedData.putString(AmountFields.decode(""), infantSpinner.getSelectedItem().toString());
        // Sends whatever recalculateTotal last stored, without computing the total again here.
        thisFeedData.putString(AmountStrings.decode(""), Integer.toString(totalPrice));
        intent.putExtras(thisFeedData);
        startActivity(intent);
      }
    });
  }

  /**
   * Any selected menu item, including the up arrow enabled in onCreate, closes the screen.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) { finish(); return super.onOptionsItemSelected(item); }
}
