/*
 * Collects the buyer's contact details for a ferry booking and forwards one transaction body to
 * PaymentActivity. onCreate fills the three inputs from preferences. It then parses the journey
 * JSON passed as a string extra and fills the summary views with the carrier logo, name, ports,
 * per-category prices and passenger labels. The checkout button calls submitForm, which checks the
 * inputs and merges contact data, stored user values, intent extras and journey fields into a
 * single JSON string. onPause writes the current inputs back to preferences, so any screen that
 * prefills from them sees the latest edits.
 */
package com.prilarel.paytren.Transaksi.Ferry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Transaksi.PaymentActivity;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.model.ContactStrings;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactOpenFerryActivity extends AppCompatActivity {
  TextView nameText, portText, priceText, totalText, passengerText;
  ImageView logoImage;
  TextInputEditText nameInput, emailInput, phoneInput;
  Button checkoutButton;

  PrefsManager userPreferences;
  PrefsManager sessionHelper;
  Intent launchIntent;
  Context context;
  /**
   * Parsed in onCreate and read again by submitForm for the journey fields, so submitForm relies
   * on onCreate having parsed it first.
   */
  JSONObject journeyJson;

  /**
   * Set in onCreate from an intent extra parsed with Integer.parseInt, and stays 0 if the JSON
   * block throws before that step. submitForm sends it both inside the body and as a separate
   * extra.
   */
  int totalPassengers = 0;

  void submitForm() {
    // Every empty field is flagged, not only the first, so the user sees all missing inputs at
    // once. Submission goes ahead only when the count stays at zero.
    int errorAmount = 0;
    if (nameInput.length() == 0) { nameInput.setError(getString(R.string.required)); errorAmount++; }
    if (phoneInput.length() == 0) { phoneInput.setError(getString(R.string.required)); errorAmount++; }
    if (emailInput.length() == 0) { emailInput.setError(getString(R.string.required)); errorAmount++; }
    if (errorAmount == 0) {
      try {
        JSONObject bodyTransaction = new JSONObject(), guestData = new JSONObject();
        // The full name is split into tokens. The first token becomes name1, and each later token
        // is appended to name2 followed by the joining string. With three tokens, name2 holds the
        // second and third tokens, each followed by that string. With one token, name2 stays
        // empty.
        String[] splitedName = nameInput.getText().toString().split(ContactStrings.decode(""));
        String name1 = splitedName[0], name2 = "";
        for (int i = 1; i < splitedName.length; i++) name2 += splitedName[i]+PrefsManager.xorString("");
        guestData.put("", "");
        guestData.put(ContactStrings.decode(""), name1);
        guestData.put(PrefsManager.xorString(""), name2);
        guestData.put(ContactStrings.decode(""), emailInput.getText().toString());
        guestData.put(PrefsManager.xorString(""), phoneInput.getText().toString());
        // Stored account values and the values forwarded by FerryAmountTicketActivity are copied
        // into the body as they are, with no checks here.
        bodyTransaction.put(ContactStrings.decode(""), (userPreferences.getString("")));
        bodyTransaction.put(PrefsManager.xorString(""), (userPreferences.getString("")));
        bodyTransaction.put(ContactStrings.decode(""), (userPreferences.getString("")));
        bodyTransaction.put(PrefsManager.xorString(""), (userPreferences.getString("")));
        bodyTransaction.put(ContactStrings.decode(""), PrefsManager.xorString(""));
        bodyTransaction.put(ContactStrings.decode(""), journeyJson.getString(""));
        bodyTransaction.put(PrefsManager.xorString(""), launchIntent.getStringExtra(ContactStrings.decode("")));
        bodyTransaction.put(PrefsManager.xorString(""), launchIntent.getStringExtra(ContactStrings.decode("")));
        bodyTransaction.put(PrefsManager.xorString(""), launchIntent.getStringExtra(ContactStrings.decode("")));
        bodyTransaction.put(PrefsManager.xorString(""), launchIntent.getStringExtra(ContactStrings.decode("")));
        // Reads a field nested inside the journey object, so this line needs the journey JSON to
        // have that inner object.
        bodyTransaction.put(PrefsManager.xorString(""), journeyJson.getJSONObject(ContactStrings.decode("")).getString(PrefsManager.xorString("")));
        // The guest data is nested as its own object instead of being merged into the top level of
        // the body.
        bodyTransaction.put(ContactStrings.decode(""), guestData);
        bodyTransaction.put(PrefsManager.xorString(""), totalPassengers);
        // The body travels as one JSON string extra. The passenger count and a boolean flag go
        // alongside it as separate extras.
        Intent intent = new Intent(context, PaymentActivity.class);
        intent.putExtra(ContactStrings.decode(""), totalPassengers);
        intent.putExtra(PrefsManager.xorString(""), ContactStrings.decode(""));
        intent.putExtra(PrefsManager.xorString(""), bodyTransaction.toString());
        intent.putExtra(ContactStrings.decode(""), false);
        startActivity(intent);
      } catch (JSONException e) { e.printStackTrace(); }
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_contact_open_ferry);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // init variable
    context = this;
    userPreferences = new PrefsManager(this);
    sessionHelper = new PrefsManager(this);
    launchIntent = getIntent();
    // view
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    logoImage = (ImageView) findViewById(R.id.iv_logo);
    nameText = (TextView) findViewById(R.id.tv_name);
    portText = (TextView) findViewById(R.id.tv_port);
    priceText = (TextView) findViewById(R.id.tv_price);
    passengerText = (TextView) findViewById(R.id.tv_passenger);
    totalText = (TextView) findViewById(R.id.tv_total);
    emailInput = (TextInputEditText) findViewById(R.id.et_cp_email);
    nameInput = (TextInputEditText) findViewById(R.id.et_cp_name);
    phoneInput = (TextInputEditText) findViewById(R.id.et_cp_phone);
    checkoutButton = (Button) findViewById(R.id.btn_checkout);
    // preparing data
    nameInput.setText(userPreferences.getString(""));
    phoneInput.setText(userPreferences.getString(""));
    emailInput.setText(userPreferences.getString(""));

    try {
      // A missing key anywhere in this block throws JSONException, which is only printed. Views
      // after the failing lookup keep their layout defaults, and the click listener below is still
      // attached because it sits outside the try.
      journeyJson = new JSONObject(launchIntent.getStringExtra(PrefsManager.xorString("")));
      ImageLoader.getInstance().displayImage(journeyJson.getJSONObject(ContactStrings.decode("")).getString(PrefsManager.xorString("")), logoImage);
      nameText.setText(journeyJson.getJSONObject(ContactStrings.decode("")).getJSONObject(PrefsManager.xorString("")).getString("")+ContactStrings.decode(""));
      portText.setText(journeyJson.getJSONObject(PrefsManager.xorString("")).getString(ContactStrings.decode(""))+PrefsManager.xorString("")+journeyJson.getJSONObject(ContactStrings.decode("")).getString(PrefsManager.xorString("")));
      // The price summary starts with the adult line. The child and infant lines are appended only
      // when their forwarded extras pass the comparison, and the passenger label grows in step
      // with them.
      String priceTextDesc = launchIntent.getStringExtra(ContactStrings.decode(""))+PrefsManager.xorString("")+AppUtils.formatPrice(journeyJson.getInt(ContactStrings.decode(""))),
          passengerTextDesc = getString(R.string.dewasa);
      if (!launchIntent.getStringExtra(PrefsManager.xorString("")).equalsIgnoreCase("")) {
        priceTextDesc += ContactStrings.decode("")+launchIntent.getStringExtra(PrefsManager.xorString(""))+ContactStrings.decode("")+AppUtils.formatPrice(journeyJson.getInt(PrefsManager.xorString("")));
        passengerTextDesc += ContactStrings.decode("")+getString(R.string.anak_2_12th);
      }
      if (!launchIntent.getStringExtra(PrefsManager.xorString("")).equalsIgnoreCase("")) {
        priceTextDesc += ContactStrings.decode("")+launchIntent.getStringExtra(PrefsManager.xorString(""))+ContactStrings.decode("")+AppUtils.formatPrice(journeyJson.getInt(PrefsManager.xorString("")));
        passengerTextDesc += ContactStrings.decode("")+getString(R.string.bayi_lt_2th);
      }
      priceText.setText(priceTextDesc);
      passengerText.setText(passengerTextDesc);
      // The value arrives as a string because FerryAmountTicketActivity writes every number with
      // putString.
      totalPassengers = Integer.parseInt(launchIntent.getStringExtra(PrefsManager.xorString("")));
      totalText.setText(AppUtils.formatPrice(totalPassengers));
    } catch (JSONException e) { e.printStackTrace(); }
    // set listener
    checkoutButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) { submitForm(); }
    });
  }


  /**
   * Saves the inputs on every pause, including when PaymentActivity opens on top, so edits outlive
   * this screen.
   */
  @Override protected void onPause() {
    super.onPause();
    userPreferences.setString("", phoneInput.getText().toString());
    userPreferences.setString("", emailInput.getText().toString());
    userPreferences.setString("", nameInput.getText().toString());
  }

  /**
   * Any selected menu item, including the up arrow enabled in onCreate, closes the screen.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) { finish(); return super.onOptionsItemSelected(item); }
}
