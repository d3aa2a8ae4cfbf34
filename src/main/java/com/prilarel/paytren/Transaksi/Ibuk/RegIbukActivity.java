/*
 * Collects the buyer's name, phone, birth date, city and email, and submits a registration
 * purchase. The phone is prefilled from the extras set by IbukDetailActivity. The birth date comes
 * from a DatePickerDialog that onCreateDialog builds for id 1 and that birthDateListener formats
 * into text. The city comes from a full-screen dialog that loadCities fills once from the server
 * and that searchWatcher filters. daftar validates every field, then chains a confirmation dialog,
 * a PIN dialog and apiClient.registerPurchase, shows the server message, and finishes with
 * RESULT_OK.
 */
package com.prilarel.paytren.Transaksi.Ibuk;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.prilarel.paytren.ApiFieldKeys;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.Utility.XorDecoder24;
import com.prilarel.paytren.adapter.CityAdapter;
import com.prilarel.paytren.model.Airport;
import com.prilarel.paytren.model.BookingExtras;
import com.prilarel.paytren.model.Contact;
import com.prilarel.paytren.model.IndexedLabel;
import com.prilarel.paytren.model.MenuItem3;
import com.prilarel.paytren.model.TransactionRecord;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegIbukActivity extends AppCompatActivity {

    Context context;
    EditText nameInput;
    EditText phoneInput, birthDateInput, cityInput;
    EditText emailInput, airportSearchInput;
    Button submitButton;
    /**
     * These hold the last date picked; DatePicker gives the month from 0 to 11.
     */
    int birthYear, birthMonth, birthDay;

    ListView cityListView;

    ApiClient apiClient;

    /**
     * Twelve entries, one for each 0-based month index from the date picker, give the month text
     * for the birth date.
     */
    private String[] lookupKeys = new String[]{Contact.decode(""), BookingExtras.decode(""), Contact.decode(""), BookingExtras.decode(""),
            Contact.decode(""), BookingExtras.decode(""), Contact.decode(""), BookingExtras.decode(""), Contact.decode(""),
            BookingExtras.decode(""), Contact.decode(""), BookingExtras.decode("")};

    ArrayList<Airport> allCities = new ArrayList<Airport>();
    ArrayList<Airport> filteredCities = new ArrayList<Airport>();
    PrefsManager userSession;
    DialogHelper dialogs;

    /**
     * Stores the chosen date and writes it to the birth date field as the month entry, a
     * separator, the day padded to width 2, another separator and the year.
     */
    private DatePickerDialog.OnDateSetListener birthDateListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            birthYear = year;
            birthMonth = monthOfYear;
            birthDay = dayOfMonth;


            // lookupKeys[birthMonth] is safe because DatePicker months are always between 0 and
            // 11.
            String dob = lookupKeys[birthMonth] + ApiFieldKeys.decode("") + padLeft(birthDay + "", "", 2) + TransactionRecord.decode("") + birthYear;

            birthDateInput.setText(dob);


        }
    };

    /**
     * Filters the city dialog the same way as the detail screen: the name must be at least as long
     * as the query, and the name or code must contain it, ignoring case.
     */
    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String textInput = s.toString();
            int textviewLength = textInput.length();
            filteredCities.clear();
            for (Airport airport : allCities) {

                if (textviewLength <= airport.getName().length()) {
                    if (airport.getName().toLowerCase().contains(textInput.toString().toLowerCase())
                            || airport.getCode().toLowerCase().contains(textInput.toString().toLowerCase())
                            ) {
                        filteredCities.add(airport);
                    }
                }
            }
            // refreshList writes to cityListView, which is the list of the dialog that is
            // currently open.
            refreshList();
        }
    };

    /**
     * Prepends repeat once for each character s is short of increment. The counter counts
     * insertions, not the real length, so "7" with "0" and width 2 gives "07". A repeat longer
     * than one character adds more than width minus length. Text already at or over the width is
     * returned unchanged.
     */
    private static String padLeft(String s, String repeat, int increment) {
        int len = s.length();

        while (len < increment) {
            s = new StringBuilder().insert(0, repeat).append(s).toString();
            len++;
        }
        return new String(s);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_ibuk);

        context = RegIbukActivity.this;
        apiClient = new ApiClient(context);
        userSession = new PrefsManager(context);
        dialogs = new DialogHelper(context);

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        nameInput = (EditText) findViewById(R.id.et_namapem);
        phoneInput = (EditText) findViewById(R.id.et_nohppem);
        birthDateInput = (EditText) findViewById(R.id.et_tgllahirpem);
        cityInput = (EditText) findViewById(R.id.et_kotapem);
        emailInput = (EditText) findViewById(R.id.et_emailpem);
        submitButton = (Button) findViewById(R.id.btn_buyibuk);


        final Bundle extras = getIntent().getExtras();
        extras.getString(Contact.decode(""));
        // The phone typed on the detail screen is prefilled here, and the user can still edit it.
        final String phoneNumber = extras.getString(BookingExtras.decode(""));

        phoneInput.setText(phoneNumber);

        // Returning true consumes the touch, so the field never gets the cursor or keyboard, and
        // the date picker opens instead.
        birthDateInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The activity's managed dialog mechanism creates dialog 1 through onCreateDialog
                // on first use and reuses it after that.
                showDialog(1);
                return true;
            }
        });

        cityInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Each click builds a new full-screen dialog, and cityListView is reassigned to
                // the new dialog's list.
                final Dialog dialog = new Dialog(context);

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_bandara);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                dialog.show();

                airportSearchInput = (EditText) dialog.findViewById(R.id.et_cariBandara);
                // The same watcher is attached to each new dialog's search field.
                airportSearchInput.addTextChangedListener(searchWatcher);

                cityListView = (ListView) dialog.findViewById(R.id.lv_bandara);

                cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        Airport airport = (Airport) parent.getItemAtPosition(position);

                        // Only entries of type 0 can be chosen; tapping any other type leaves the
                        // dialog open.
                        if (airport.getType() == 0) {
                            cityInput.setText(airport.getName());
                            dialog.dismiss();
                        }
                    }
                });

                // Called after cityListView is assigned, because loadCities can call refreshList
                // straight away.
                loadCities();
            }
        });

    }

    /**
     * Every failed check marks its field and requests focus. Focus therefore ends on the last
     * failing check in this order, so an empty birth date takes focus over everything else. When
     * two checks fail on one field, the later error text replaces the earlier one. An empty name,
     * for example, shows the empty-name message.
     */
    public void daftar(View view) {

        // Reset errors.
        nameInput.setError(null);
        emailInput.setError(null);
        cityInput.setError(null);
        phoneInput.setError(null);
        birthDateInput.setError(null);

        // Store values at the time of the registration attempt.
        final String nama = nameInput.getText().toString();
        final String email = emailInput.getText().toString();
        final String kota = cityInput.getText().toString();
        final String nohp = phoneInput.getText().toString();
        final String tgl = birthDateInput.getText().toString();

        boolean cancel = false;

        if (kota.isEmpty()) {
            cityInput.setError(context.getString(R.string.pilihkota));
            cityInput.requestFocus();
            cancel = true;
        }

        if (nohp.isEmpty()) {
            phoneInput.setError(context.getString(R.string.isinohp));
            phoneInput.requestFocus();
            cancel = true;
        }

        if (!isValidName(nama)) {
            nameInput.setError(context.getString(R.string.namahuruf));
            nameInput.requestFocus();
            cancel = true;
        }

        // Runs even after the empty check above; if the pattern rejects empty text, the format
        // message replaces the empty message.
        if (!nohp.matches(Contact.decode(""))) {
            phoneInput.setError(context.getString(R.string.nohpangka));
            phoneInput.requestFocus();
            cancel = true;
        }

        if (email.isEmpty()) {
            emailInput.setError(context.getString(R.string.inemail));
            emailInput.requestFocus();
            cancel = true;
        }

        // Empty email fails the empty check and is then passed to the pattern as well; if the
        // pattern rejects it, its message is the one left on the field.
        if (!isValidEmail(email)) {
            emailInput.setError(context.getString(R.string.inemailf));
            emailInput.requestFocus();
            cancel = true;
        }

        if (nama.isEmpty()) {
            nameInput.setError(context.getString(R.string.innama));
            nameInput.requestFocus();
            cancel = true;
        }

        if (tgl.isEmpty()) {
            birthDateInput.setError(context.getString(R.string.intanggallahir));
            birthDateInput.requestFocus();
            cancel = true;
        }

        // The item id, quantity and amount are read again from the extras that the detail screen
        // set.
        Bundle extras = getIntent().getExtras();
        final String ibukId = extras.getString(BookingExtras.decode(""));
        final String qty = extras.getString(Contact.decode(""));
        final String token = extras.getString(BookingExtras.decode(""));

        if (!cancel) {
            // The confirmation text reads the live field values, and the deposit deduction shown
            // is the same amount as the price.
            dialogs.showNegativeConfirmDialog(
                    context.getString(R.string.konfpembelian),
                    context.getString(R.string.qibuk) + qty + Contact.decode("") + context.getString(R.string.harga) + token + BookingExtras.decode("")
                            + context.getString(R.string.atasnama) + nameInput.getText() + Contact.decode("") + context.getString(R.string.nohp) + phoneInput.getText() + BookingExtras.decode("") + context.getString(R.string.potongdeposit) + token,
                    context.getString(R.string.lanjutkan),
                    context.getString(R.string.batal),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            final EditText pinInput = new EditText(context);
                            pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                            pinInput.setTransformationMethod(
                                    PasswordTransformationMethod.getInstance());

                            dialogs.showInputDialog(
                                    context.getString(R.string.dialog_input_pin),
                                    pinInput,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // Sends the values captured at validation time, not
                                            // any later edits, plus the PIN typed in the dialog.
                                            apiClient.registerPurchase(nama, nohp, email, kota, tgl, ibukId,
                                                    pinInput.getText().toString(), new ApiClient.ResponseCallback() {
                                                        @Override
                                                        public void onResponse(String response) {
                                                            JSONObject json;
                                                            try {
                                                                json = new JSONObject(response);

                                                                // Every parsed response, accepted or not, shows its
                                                                // message text and then returns RESULT_OK with an
                                                                // extra of 0.
                                                                dialogs.showConfirmDialog(
                                                                        context.getString(R.string.pembelianibuk),
                                                                        json.getString(IndexedLabel.decode("")),
                                                                        context.getString(R.string.btnsv),
                                                                        new DialogInterface.OnClickListener() {
                                                                            public void onClick(DialogInterface dialog, int id) {
                                                                                Intent returnIntent = new Intent();
                                                                                returnIntent.putExtra(MenuItem3.decode(""), 0);
                                                                                setResult(Activity.RESULT_OK, returnIntent);
                                                                                finish();
                                                                            }
                                                                        });

                                                            } catch (JSONException e) {
                                                                // A response that is not JSON is only logged; the
                                                                // screen stays open and shows no message.
                                                                e.printStackTrace();
                                                            }

                                                        }
                                                    });

                                        }
                                    });

                        }
                    });
        }

    }

    /**
     * The pattern is compiled on every call, and matches() requires the whole string to fit the
     * pattern.
     */
    private boolean isValidEmail(String email) {
        String aturanEmail = BookingExtras.decode("");
        Pattern pattern = Pattern.compile(aturanEmail);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * The name must match the whole pattern, not only part of it.
     */
    private boolean isValidName(String name) {
        String nameExp = Contact.decode("");
        Pattern pattern = Pattern.compile(nameExp);
        Matcher matcher = pattern.matcher(name);
        return matcher.matches();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_settings:
                return true;
        }
        // Every item except settings closes the screen, including the Up arrow.
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dialog id 1 opens the date picker at 1980 with month index 1, the second month, and day 1;
     * any other id returns null, so no dialog is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:

                return new DatePickerDialog(this,

                        birthDateListener, 1980, 1,

                        1);
        }
        return null;
    }


    /**
     * Builds a new adapter every time over the current filteredCities.
     */
    void refreshList() {
        CityAdapter cadaptr = new CityAdapter(this, filteredCities, R.layout.list_kota);
        cityListView.setAdapter(cadaptr);
    }

    /**
     * After the first load, allCities is reused and the list is reset to show every entry with no
     * network call.
     */
    void loadCities() {
        if (allCities.size() > 0) {
            filteredCities.clear();
            filteredCities.addAll(allCities);
            refreshList();
        } else {
            apiClient.fetchCities(new ApiClient.ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    // Cleared before parsing, so a repeated fetch does not duplicate entries.
                    allCities.clear();
                    JSONObject json;

                    try {
                        json = new JSONObject(response);
                        JSONArray peeps = json.getJSONArray(ApiClient.decode(""));


                        for (int i = 0; i < peeps.length(); i++) {

                            JSONObject jo = peeps.getJSONObject(i);

                            // Each element gives two strings to the Airport constructor; a missing
                            // key throws and stops the loop before the list is shown.
                            allCities.add(new Airport(jo.getString(XorDecoder24.decode("")),
                                    jo.getString(ApiClient.decode(""))));
                        }

                        // The full list is shown until the user types into the search field.
                        filteredCities.addAll(allCities);
                        refreshList();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

}
