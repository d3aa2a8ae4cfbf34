/*
 * Collects or edits one ferry passenger's details (gender, full name, birth date and place,
 * passport nationality, number and expiry) and returns them to the screen that opened it. onCreate
 * loads saved passenger profiles from preferences with Gson, builds the nationality list from a
 * JSON array, wires the date pickers and the save button, then prefills the fields from a
 * passenger JSON passed in the launching intent. submit validates the fields, checks the age
 * against the passenger category in that same JSON, and returns a new JSON with RESULT_OK.
 * fillFromProfile copies a saved profile into the fields.
 */
package com.prilarel.paytren.Transaksi.Ferry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.adapter.PassengerAdapter2;
import com.prilarel.paytren.adapter.SpinnerAdapter2;
import com.prilarel.paytren.model.DataPenumpangModel;
import com.prilarel.paytren.model.Delimiter;
import com.prilarel.paytren.model.IndexedLabel;
import com.prilarel.paytren.model.KeyValue;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FerryFillPassengerActivity extends AppCompatActivity {
    Context context;
    RadioButton maleRadio;
    RadioButton femaleRadio;
    RadioGroup genderGroup;
    TextInputEditText fullNameInput;
    TextInputEditText birthDateInput;
    Spinner passportNationalitySpinner;
    TextInputEditText passportNoInput;
    TextInputEditText passportExpiredInput;
    Button submitButton;
    TextInputEditText birthPlaceInput;
    DialogHelper dialogHelper;
    SpinnerAdapter2 countryAdapter;
    /**
     * Backs the nationality spinner, so a position in this list is also a spinner position; the
     * prefill loops rely on this when they call setSelection.
     */
    List<KeyValue> countries = new ArrayList<>();
    PrefsManager session;
    Intent intent;
    /**
     * Parsed in onCreate from the launching intent and read again in submit, both for the age
     * category check and for values copied unchanged into the result.
     */
    JSONObject passengerJson;
    /**
     * Replaced in onCreate by the Gson result and can end up null, which is why the profile
     * adapter is only attached when it is non-null.
     */
    ArrayList<DataPenumpangModel> passengers = new ArrayList<>();
    Spinner profileSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ferry_fill_passenger);
        // The up arrow is handled by onOptionsItemSelected, which finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;

        dialogHelper = new DialogHelper(FerryFillPassengerActivity.this);
        session = new PrefsManager(FerryFillPassengerActivity.this);
        intent = getIntent();

        Gson gson = new Gson();

        // Keeps the keyboard closed on open, since the date fields are filled through pickers.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Log.d(Delimiter.decode(""), session.getString2(""));
        // A TypeToken is needed because Gson cannot recover the element type of a generic list at
        // runtime.
        Type type = new TypeToken<ArrayList<DataPenumpangModel>>() {
        }.getType();
        passengers = gson.fromJson(session.getString2(""), type);

        genderGroup = (RadioGroup) findViewById(R.id.rg_gender);
        maleRadio = (RadioButton) findViewById(R.id.rb_male);
        femaleRadio = (RadioButton) findViewById(R.id.rb_female);

        fullNameInput = (TextInputEditText) findViewById(R.id.et_fullname);
        birthDateInput = (TextInputEditText) findViewById(R.id.et_tgllahir);
        birthPlaceInput = (TextInputEditText) findViewById(R.id.et_tempatlahir);
        passportNoInput = (TextInputEditText) findViewById(R.id.et_passportno);
        passportExpiredInput = (TextInputEditText) findViewById(R.id.et_passportexpired);

        passportNationalitySpinner = (Spinner) findViewById(R.id.sp_passportnat);
        profileSpinner = (Spinner) findViewById(R.id.sp_profil);

        submitButton = (Button) findViewById(R.id.btn_simpan);

        // Tapping the name field opens the saved-profile dropdown instead, so a stored passenger
        // can be picked.
        fullNameInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileSpinner.performClick();
            }
        });


        JSONArray nationality = null;
        // Stays 0 when no entry matches, so the first country is preselected by default.
        int selectedIndex = 0;
        try {
            JSONObject data = new JSONObject("");
            nationality = data.getJSONArray(IndexedLabel.decode(""));
            // Each entry becomes a KeyValue; if several entries match the default code, the last
            // matching one becomes the preselected index.
            for (int i = 0; i < nationality.length(); i++) {
                JSONObject srcItem = nationality.getJSONObject(i);
                countries.add(new KeyValue(srcItem.getString(Delimiter.decode("")), srcItem.getString(IndexedLabel.decode(""))));
                if (srcItem.getString(Delimiter.decode("")).equalsIgnoreCase(IndexedLabel.decode(""))) {
                    selectedIndex = i;
                }
            }


        } catch (JSONException e) {
            // After a parse error the list holds whatever entries were added before it, and the
            // spinner is still built from them.
            e.printStackTrace();
        }
        countryAdapter = new SpinnerAdapter2(context, R.layout.list_spinner, countries);
        passportNationalitySpinner.setAdapter(countryAdapter);
        passportNationalitySpinner.setSelection(selectedIndex);

        if (passengers != null) {
            PassengerAdapter2 profilePassengerAdapter = new PassengerAdapter2(context, R.layout.list_profile_passenger, passengers);

            profileSpinner.setAdapter(profilePassengerAdapter);

        }
        birthDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelper.showDatePickerWithFormat(birthDateInput, "");
            }
        });

        passportExpiredInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelper.showDatePickerWithFormat(passportExpiredInput, "");
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // Runs after the defaults are set, so a matching nationality here replaces the default
        // selection; a missing key throws and leaves the remaining fields unfilled.
        try {
            passengerJson = new JSONObject(intent.getStringExtra(Delimiter.decode("")));

            // Only the female case is set here; otherwise the gender group keeps whatever the
            // layout checks.
            if (passengerJson.getString(IndexedLabel.decode("")).equalsIgnoreCase(Delimiter.decode(""))) {
                femaleRadio.setChecked(true);
            }
            // Joins two name parts with a separator; submit later splits the field on a separator
            // to rebuild first and last name.
            fullNameInput.setText(passengerJson.getString(IndexedLabel.decode("")) + Delimiter.decode("") + passengerJson.getString(IndexedLabel.decode("")));
            // Matches on the country key, and the first match wins.
            for (int i = 0; i < countries.size(); i++) {
                if (passengerJson.getString(Delimiter.decode("")).equalsIgnoreCase(countries.get(i).getKey())) {
                    passportNationalitySpinner.setSelection(i);
                    break;
                }
            }
            passportNoInput.setText(passengerJson.getString(IndexedLabel.decode("")));
            birthDateInput.setText(passengerJson.getString(Delimiter.decode("")));
            birthPlaceInput.setText(passengerJson.getString(IndexedLabel.decode("")));
            passportExpiredInput.setText(passengerJson.getString(Delimiter.decode("")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Every check runs even after one fails, so all empty fields show their errors at once; the
     * activity only finishes when no check set error.
     */
    void submit() {
        boolean error = false;
        if (fullNameInput.getText().toString().trim().length() == 0) {
            fullNameInput.setError(getString(R.string.required));
            error = true;
        }
        // Expiry date and birth place are not trimmed, so whitespace alone counts as filled here,
        // unlike name and passport number.
        if (passportExpiredInput.getText().length() == 0) {
            passportExpiredInput.setError(getString(R.string.required));
            error = true;
        }
        if (passportNoInput.getText().toString().trim().length() == 0) {
            passportNoInput.setError(getString(R.string.required));
            error = true;
        }
        if (birthPlaceInput.getText().length() == 0) {
            birthPlaceInput.setError(getString(R.string.required));
            error = true;
        }
        if (birthDateInput.getText().length() != 0) {
            try {
                Date now = Calendar.getInstance().getTime();

                // age in years between today and the entered birth date
                int today = AppUtils.yearsBetween(AppUtils.formatDate(now, ""), birthDateInput.getText().toString());
                // A negative age means the birth date is after today, which goes to the else
                // branch below.
                if (today >= 0) {
                    // Category is compared with localized strings: adults must be 12 or older,
                    // children from 2 up to 11, infants under 2. For example, a child aged 1 fails
                    // because 1 is below 2, and an infant aged 2 fails.
                    if (passengerJson.getString(IndexedLabel.decode("")).equalsIgnoreCase(getString(R.string.dewasa))) {
                        if (today < 12) {
                            error = true;
                            dialogHelper.showTextDialog(getString(R.string.tanggal_lahir_dewasa), getString(R.string.penumpang_dewasa_harus_berumur_12_tahun));
                        }
                    } else if (passengerJson.getString(Delimiter.decode("")).equalsIgnoreCase(getString(R.string.anak))) {
                        if (!(today >= 2 && today < 12)) {
                            error = true;
                            dialogHelper.showTextDialog(getString(R.string.tanggal_lahir_anak), getString(R.string.umur_penumpang_anak));
                        }
                    } else if (passengerJson.getString(IndexedLabel.decode("")).equalsIgnoreCase(getString(R.string.bayi))) {
                        if (today >= 2) {
                            error = true;
                            dialogHelper.showTextDialog(getString(R.string.tanggal_lahir_bayi), getString(R.string.umur_penumpang_bayi));
                        }
                    }
                } else {
                    error = true;
                    dialogHelper.showTextDialog(getString(R.string.tanggal_lahir_salah), getString(R.string.tanggal_belum_lewat));
                }

            } catch (JSONException e) {
                // A JSON error here is only logged and does not set error, so the form can still
                // be submitted.
                e.printStackTrace();
            }
        } else {
            birthDateInput.setError(getString(R.string.required));
            error = true;
        }

        if (!error) {
            String gender;
            // Any state other than male checked, including nothing checked, gives the second
            // gender value.
            if (genderGroup.getCheckedRadioButtonId() == R.id.rb_male) {
                gender = Delimiter.decode("");
            } else {
                gender = IndexedLabel.decode("");
            }
            JSONObject data = new JSONObject();
            // The first token is the first name and the rest form the last name; with tokens A, B
            // and C the loop appends B and C each followed by the separator, and trim then strips
            // surrounding whitespace.
            String names[] = fullNameInput.getText().toString().split(Delimiter.decode(""));
            String lastname = IndexedLabel.decode("");
            for (int i = 1; i < names.length; i++) {
                lastname += names[i] + Delimiter.decode("");
            }
            lastname = lastname.trim();
            try {
                data.put(IndexedLabel.decode(""), passengerJson.getString(Delimiter.decode("")));
                data.put(IndexedLabel.decode(""), passengerJson.getString(Delimiter.decode("")));
                data.put(IndexedLabel.decode(""), gender);
                data.put(Delimiter.decode(""), names[0]);
                data.put(IndexedLabel.decode(""), lastname);
                // Initials are the first letter of the first name plus the first letter of the
                // last name when one exists, so a single-token name gives one letter.
                data.put(Delimiter.decode(""), names[0].charAt(0) + (lastname.length() > 0 ? String.valueOf(lastname.charAt(0)) : ""));
                data.put(IndexedLabel.decode(""), birthPlaceInput.getText().toString());
                data.put(Delimiter.decode(""), birthDateInput.getText().toString());
                // Stores the value of the selected country, while the prefill loops match on the
                // key.
                data.put(IndexedLabel.decode(""), ((KeyValue) passportNationalitySpinner.getSelectedItem()).getValue());
                data.put(Delimiter.decode(""), passportNoInput.getText().toString());
                data.put(IndexedLabel.decode(""), passportExpiredInput.getText().toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // This local intent hides the field; the field is reached through this.intent to copy
            // the incoming integer extra, which defaults to 0 when absent.
            Intent intent = new Intent();
            intent.putExtra(Delimiter.decode(""), data.toString());
            intent.putExtra(IndexedLabel.decode(""), this.intent.getIntExtra(Delimiter.decode(""), 0));
            setResult(RESULT_OK, intent);
            finish();
        }


    }

    /**
     * Expects passengers to be loaded and idx to be a valid position in it. Calls performClick on
     * the profile spinner, then copies the chosen profile into the form fields.
     */
    public void fillFromProfile(int idx) {
        profileSpinner.performClick();
        DataPenumpangModel data = passengers.get(idx);
        // As in onCreate, only the female case is checked here; other genders leave the group as
        // it is.
        if (data.getGender().equalsIgnoreCase("")) {
            femaleRadio.setChecked(true);
        }
        fullNameInput.setText(data.getFirstname() + IndexedLabel.decode("") + data.getLastname());
        passportExpiredInput.setText(data.getPassport_expired_date());
        passportNoInput.setText(data.getPassport_no());
        birthPlaceInput.setText(data.getPlace_of_birth());
        birthDateInput.setText(data.getDate_of_birth());
        // Same key match as the intent prefill; if no key matches, the current nationality
        // selection is kept.
        for (int i = 0; i < countries.size(); i++) {
            if (data.getPassport_issuing_country().equalsIgnoreCase(countries.get(i).getKey())) {
                passportNationalitySpinner.setSelection(i);
                break;
            }
        }

        Log.d(Delimiter.decode(""), IndexedLabel.decode("") + idx);

    }

    /**
     * Every menu item, not only the up arrow, finishes the activity before the default handling
     * runs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }

}
