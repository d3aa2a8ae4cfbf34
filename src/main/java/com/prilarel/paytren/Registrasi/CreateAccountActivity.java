/*
 * Runs a sign-up screen that reads name, email, phone, password, repeated password and birth date
 * fields. It rates password strength as the user types and reformats and colours the phone number
 * for the country chosen in a spinner. onCreate parses the country entries from JSON into Session
 * objects and preselects the one matching the device locale. Picking a country swaps in a new
 * phone formatter through applyPhoneFormat, and isPhoneValid checks the number against the shared
 * countryCode field. registrasi validates the fields, asks for confirmation, sends the data
 * through ApiClient and opens the email confirmation screen once the reply parses as JSON.
 */
package com.prilarel.paytren.Registrasi;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.GifDecoder;
import com.prilarel.paytren.Utility.RequestHelper;
import com.prilarel.paytren.adapter.CodeSpinnerAdapter;
import com.prilarel.paytren.XorStrings;
import com.prilarel.paytren.model.Dividers;
import com.prilarel.paytren.model.FragmentItem;
import com.prilarel.paytren.model.ItemRecord;
import com.prilarel.paytren.model.MenuItem2;
import com.prilarel.paytren.model.PlainTextCodec;
import com.prilarel.paytren.model.Session;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are looked up in onCreate, so every method and listener that touches a view field must run
 * after it.
 */
public class CreateAccountActivity extends AppCompatActivity {

    TextView termsText, strengthText, matchesText;
    EditText nameField,emailField,phoneField,passwordField,rePasswordField,birthDateField;

    CheckBox termsCheckBox;
    Context context;
    ApiClient registrationService;
    DialogHelper dialogs;
    Spinner countrySpinner;
    /**
     * Filled in JSON order in onCreate. Spinner positions index straight into this list, both in
     * the adapter and in the register call.
     */
    ArrayList<Session> countries = new ArrayList<>();
    /**
     * Stays 0, the first entry, when no entry's code matches the locale country. When several
     * entries match, the last one wins because the loop keeps overwriting it.
     */
    int selectedCountryIndex;
    /**
     * Set on every password edit. Nothing else in this class reads it.
     */
    int passwordStrength = 0;

    /**
     * Region code that starts from the device locale and is replaced, upper-cased, on each spinner
     * pick. Both the phone formatter and the validity check read it.
     */
    String countryCode = "";
    String logTag = "";
    /**
     * The formatter currently attached to phoneField. It is kept so applyPhoneFormat can detach it
     * before attaching a replacement, so that several formatters never rewrite the same text.
     */
    PhoneNumberFormattingTextWatcher phoneFormatter;
    PhoneNumberUtil phoneUtil;
    TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String password = s.toString();

            passwordStrength = AppUtils.getPasswordStrength(password);
            // Only ratings 1 to 6 change the label. Any other value leaves the previous text and
            // colour in place.
            switch (passwordStrength) {
                case 1:
                    strengthText.setText(R.string.too_weak);
                    strengthText.setTextColor(getResources().getColor(R.color.red));
                    break;
                case 2:
                    strengthText.setText(R.string.weak);
                    strengthText.setTextColor(getResources().getColor(R.color.orange));
                    break;
                case 3:
                    strengthText.setText(R.string.good);
                    strengthText.setTextColor(getResources().getColor(R.color.md_green_600));
                    break;
                case 4:
                    strengthText.setText(R.string.strong);
                    strengthText.setTextColor(getResources().getColor(R.color.md_blue_600));
                    break;
                case 5:
                    strengthText.setText(R.string.very_strong);
                    strengthText.setTextColor(getResources().getColor(R.color.md_purple_600));
                    break;
                case 6:
                    strengthText.setText(R.string.exelent);
                    strengthText.setTextColor(getResources().getColor(R.color.md_pink_A200));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);
        context=this;
        // The helpers are built before any listener that uses them is registered.
        dialogs = new DialogHelper(context);
        registrationService = new ApiClient(context);
        phoneUtil = PhoneNumberUtil.getInstance();
        countryCode = Locale.getDefault().getCountry();

        nameField = (EditText) findViewById(R.id.et_nama);
        emailField = (EditText) findViewById(R.id.et_email);
        phoneField = (EditText) findViewById(R.id.et_nohp);
        passwordField = (EditText) findViewById(R.id.et_password);
        rePasswordField = (EditText) findViewById(R.id.et_repassword);

        countrySpinner = (Spinner) findViewById(R.id.sp_country);
        termsCheckBox = (CheckBox) findViewById(R.id.cb_sk);
        termsText = (TextView) findViewById(R.id.tv_sk);
        strengthText= (TextView) findViewById(R.id.tv_strength);
        matchesText= (TextView) findViewById(R.id.tv_matches);
        // Attached only after strengthText has been found, because the watcher writes to it on the
        // first edit.
        passwordField.addTextChangedListener(passwordWatcher);

        birthDateField = (EditText) findViewById(R.id.et_tgl_lahir);
        birthDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogs.showDatePicker(birthDateField);
            }
        });

        // A parse failure is only logged. countries then keeps the entries added before the
        // failure, possibly none, and the spinner shows that list.
        try {
            JSONArray list = new JSONObject("").getJSONArray(ItemRecord.decode(""));
            for (int i=0; i<list.length(); i++) {

                JSONObject item = list.getJSONObject(i);
                // Comparison ignores case, so a lower-case code in the data still matches the
                // locale country.
                if (item.getString(MenuItem2.decode("")).equalsIgnoreCase(countryCode))
                    selectedCountryIndex = i;

                // Each Session takes three strings from the item. getId later supplies the region
                // code, and getSessionKey supplies the text prepended to the phone number at
                // registration.
                countries.add(new Session(
                        item.getString(ItemRecord.decode("")),
                        item.getString(MenuItem2.decode("")),
                        item.getString(ItemRecord.decode(""))));
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        CodeSpinnerAdapter adapter = new CodeSpinnerAdapter(this, R.layout.list_spinner, countries);
        countrySpinner.setAdapter(adapter);
        // Index 0 is used when the locale matched nothing.
        countrySpinner.setSelection(selectedCountryIndex);

        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button listener is empty, so the dialog only informs the user.
                dialogs.showActionDialog(context.getString(R.string.fitur_batas),PlainTextCodec.decode(""),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, FragmentItem.decode(""));
            }
        });

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Upper-cased because this value goes straight to the formatter and to
                // PhoneNumberUtil as the region.
                countryCode = countries.get(position).getId().toUpperCase();
                applyPhoneFormat(countryCode);
                // Re-runs formatting and the validity colour on the text already entered, since a
                // newly attached watcher only reacts to later edits.
                phoneFormatter.afterTextChanged(phoneField.getText()); // notify formatter
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Attaches the first formatter for the locale country. Without it the phone field stays
        // unformatted until the user picks a country.
        applyPhoneFormat(countryCode);
    }

    /**
     * Replaces the phone watcher with one bound to the given region, so that exactly one formatter
     * stays attached.
     */
    void applyPhoneFormat(String code) {
        if (phoneFormatter != null)
            phoneField.removeTextChangedListener(phoneFormatter); // remove previous formatter

        phoneFormatter = new PhoneNumberFormattingTextWatcher(code) {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                super.beforeTextChanged(s, start, count, after);
                // Logs the text as it was before each change, under logTag.
                Log.d(logTag, GifDecoder.decodeString("") + s);
            }

            @Override
            public synchronized void afterTextChanged(Editable s) {
                // super formats the text first, so the check and colour below apply to the
                // formatted number.
                super.afterTextChanged(s);
                Log.d(logTag, RequestHelper.decrypt("") + s);
                // Black means the number is possible for countryCode; red means it is not.
                if (isPhoneValid())
                    phoneField.setTextColor(Color.BLACK);
                else phoneField.setTextColor(Color.RED);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
            }
        };
        phoneField.addTextChangedListener(phoneFormatter);
    }

    /**
     * Formats the number for the selected region only for the confirmation message. Unlike the
     * watcher, it does not change the field.
     */
    private String getFormattedPhone() {
        return PhoneNumberUtils.formatNumber(phoneField.getText().toString(), countryCode);
    }


    /**
     * isPossibleNumber checks the number's length for the region rather than full validity, using
     * the last picked countryCode.
     */
    private boolean isPhoneValid() {
        return phoneUtil.isPossibleNumber(phoneField.getText().toString(), countryCode);
    }

    /**
     * Click handler for the sign-up button. Each failing check sets an error and takes focus, so
     * the last failing field in this order ends up focused, while any failure leaves valid false.
     */
    public void registrasi(View view) {

        boolean valid = true;

        if (passwordField.getText().toString().isEmpty()) {
            passwordField.setError(getString(R.string.kolom_harus_diisi));
            passwordField.requestFocus();
            valid=false;
        }
        if (phoneField.getText().toString().isEmpty()) {
            phoneField.setError(getString(R.string.kolom_harus_diisi));
            phoneField.requestFocus();
            valid=false;
        }
        // Runs even when the field is empty, so an empty phone also gets the invalid-number error,
        // which replaces the required-field one.
        if (!isPhoneValid()) {
            phoneField.requestFocus();
            phoneField.setError(getString(R.string.invalid_phone_number));
            valid=false;
        }

        if (emailField.getText().toString().isEmpty()) {
            emailField.setError(getString(R.string.kolom_harus_diisi));
            emailField.requestFocus();
            valid=false;
        } else if (!emailField.getText().toString().matches(ItemRecord.decode(""))) {
            emailField.setError(getString(R.string.alamat_email_tidak_valid));
            emailField.requestFocus();
            valid = false;
        }

        if (nameField.getText().toString().isEmpty()) {
            nameField.setError(getString(R.string.kolom_harus_diisi));
            nameField.requestFocus();
            valid=false;
        }else{
            // Both name checks can fail. For example, a one-character name that also fails the
            // pattern shows only the length error, because it is set last.
            if(!nameField.getText().toString().matches(MenuItem2.decode(""))){
                nameField.setError(getString(R.string.nama_depan_harus_menggunakan_huruf));
                nameField.requestFocus();
                valid=false;
            }
            if(nameField.getText().toString().length() < 2) {
                nameField.setError(getString(R.string.nama_depan_harus_lebih_dari_1_huruf));
                nameField.requestFocus();
                valid=false;
            }
        }

        // Password match and length are checked only after every earlier check passes, so their
        // errors never appear together with the others.
        if(valid) {
            if (!passwordField.getText().toString().equals(rePasswordField.getText().toString())) {
                rePasswordField.setError(getString(R.string.password_tidak_sesuai));
                rePasswordField.requestFocus();
                valid = false;
            }
            // Allowed length is 8 to 20 characters inclusive: 7 fails the low bound and 21 fails
            // the high one.
            if (passwordField.getText().toString().length() > 20) {
                passwordField.setError(getString(R.string.password_max_20_karakter));
                passwordField.requestFocus();
                valid = false;
            }else if (passwordField.getText().toString().length() < 8) {
                passwordField.setError(getString(R.string.password_minimal_8_karakter));
                passwordField.requestFocus();
                valid = false;
            }
        }

        if (valid) {
            // Registration goes ahead only with the terms box ticked; otherwise the user gets a
            // reminder dialog instead.
            if(termsCheckBox.isChecked()){
                String message=String.format(getString(R.string.konfirmasi_pendaftaran_pengguna),nameField.getText().toString(),emailField.getText().toString(),getFormattedPhone());

                dialogs.showConfirmDialog(getString(R.string.konfirmasi_pendaftaran),message,getString(R.string.lanjutkan), getString(R.string.batal), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Field values are read again when the user confirms, not when the dialog
                        // opened. The phone sent is the selected entry's key, with the decoded
                        // divider removed, followed by the raw field text including any characters
                        // the formatter inserted.
                        registrationService.register(
                                nameField.getText().toString(),
                                emailField.getText().toString(),
                                countries.get(countrySpinner.getSelectedItemPosition()).getSessionKey().replace(Dividers.decode(""),"") + phoneField.getText().toString(),
                                passwordField.getText().toString(),
                                rePasswordField.getText().toString(),
                                new ApiClient.ResponseCallback() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            // The reply is parsed only to check that it is JSON;
                                            // its content is not read. A non-JSON reply is just
                                            // logged and leaves the user on this screen.
                                            new JSONObject(response);
                                            startActivity(new Intent(context,ConfirmEmailActivity.class).putExtra(XorStrings.decodeXor(""),emailField.getText().toString()));
                                            // finish removes this screen, so pressing back from
                                            // the confirmation screen does not return to the
                                            // filled form.
                                            finish();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                });
            }else{
                // Shown instead of the confirmation dialog when every field is valid but the terms
                // box is unticked.
                dialogs.showMessageDialog("",getString(R.string.cb_sk_mitra_pengguna));
            }
        }
    }
}
