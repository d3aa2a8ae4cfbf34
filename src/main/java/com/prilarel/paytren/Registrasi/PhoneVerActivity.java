/*
 * Runs a two-stage phone check during registration: the user picks a country from the spinner,
 * types a number that a PhoneNumberFormattingTextWatcher reformats and colours, and sends it in
 * E.164 form to the server. On a success status the send panel is swapped for the confirm panel,
 * and two CountDownTimers start: one ends the code's lifetime, the other gates btnCall. Confirming
 * posts the same number with the typed code and, on success, opens RegistrasiActivity and
 * finishes. countryCode is shared by the formatter, parsing and validity checks, so all three
 * follow the current spinner choice.
 */
package com.prilarel.paytren.Registrasi;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.loopj.android.http.RequestParams;
import com.prilarel.paytren.R;
import com.prilarel.paytren.RegistrasiActivity;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.Utility.ApiStrings;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.JsonKeys;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.Utility.RequestHelper;
import com.prilarel.paytren.adapter.CodeSpinnerAdapter;
import com.prilarel.paytren.gcm.StringXorDecoder;
import com.prilarel.paytren.model.ActionKeys;
import com.prilarel.paytren.model.ApiPath;
import com.prilarel.paytren.model.BluetoothEntry;
import com.prilarel.paytren.model.BookingExtras;
import com.prilarel.paytren.model.Delimiter;
import com.prilarel.paytren.model.PaymentReceipt;
import com.prilarel.paytren.model.Session;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneVerActivity extends AppCompatActivity {
    Spinner spinnerCountry;
    /**
     * Region code handed to libphonenumber for parsing, formatting and the possible-number check;
     * it is replaced each time a spinner item is selected.
     */
    String countryCode = "";
    Context context;
    DialogHelper dialogHelper;
    LinearLayout llConfirmCode, llSendCode;
    EditText etCode, etPhone;
    TextView tvPhoneNumber, tvTimer, tvExpired, tvChange;
    Button btnCall, btnSendCode, btnConfirmCode;
    PhoneNumberFormattingTextWatcher phoneWatcher;
    /**
     * Same list instance backs the spinner adapter, so a spinner position indexes straight into
     * it.
     */
    ArrayList<com.prilarel.paytren.model.Session> countries = new ArrayList<Session>();
    /**
     * Each field holds at most one live timer; every replacement cancels the old one first so two
     * timers never update the same view.
     */
    CountDownTimer expiryTimer = null, resendTimer = null;
    PhoneNumberUtil phoneUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_ver);
        context = this;

        dialogHelper = new DialogHelper(context);

        etCode = (EditText) findViewById(R.id.et_code);
        etPhone = (EditText) findViewById(R.id.et_nohp);
        tvPhoneNumber = (TextView) findViewById(R.id.tv_nohp);
        tvTimer = (TextView) findViewById(R.id.tv_timer);
        tvExpired = (TextView) findViewById(R.id.tv_expired);
        tvChange = (TextView) findViewById(R.id.tv_change);

        btnCall = (Button) findViewById(R.id.btn_call);
        btnConfirmCode = (Button) findViewById(R.id.btn_confirmcode);
        btnSendCode = (Button) findViewById(R.id.btn_sendCode);

        llConfirmCode = (LinearLayout) findViewById(R.id.ll_confirmcode);
        llSendCode = (LinearLayout) findViewById(R.id.ll_sendcode);

        spinnerCountry = (Spinner) findViewById(R.id.sp_kodenegara);

        phoneUtil = PhoneNumberUtil.getInstance();

        loadCountries();

        spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Upper-cased because libphonenumber region codes are upper-case two-letter codes.
                countryCode = countries.get(position).getId().toUpperCase();
                setPhoneFormatter(countryCode);
                // Calling afterTextChanged directly reformats and recolours text already in the
                // field under the new region, without waiting for the next keystroke.
                phoneWatcher.afterTextChanged(etPhone.getText());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Installs a watcher straight away so formatting works before the spinner's first
        // selection callback arrives.
        setPhoneFormatter(countryCode);

        btnSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (etPhone.getText().length() == 0) {
                    etPhone.setError(getString(R.string.required));
                } else {
                    sendVerificationCode();
                }
            }
        });

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disables btnCall and restarts the resend countdown shown in tvTimer.
                startResendCountdown();
            }
        });

        btnConfirmCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only codes shorter than six characters are rejected here; longer input is sent
                // unchanged.
                if (etCode.getText().length() < 6) {
                    etCode.setError(getString(R.string.masukkan_6_digit_kodeverifikasi));
                } else {
                    confirmCode();
                }
            }
        });

        tvChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to number entry; any running timers keep going and can still fire.
                llConfirmCode.setVisibility(View.GONE);
                llSendCode.setVisibility(View.VISIBLE);
            }
        });
    }

    void sendVerificationCode() {
        // Clears the previous code so it cannot be confirmed against a newly requested one.
        etCode.setText("");

        if (etPhone.getText().length() == 0) {
            etPhone.setError(getString(R.string.required));
            return;
        }
        // getFormattedPhone returns null when libphonenumber cannot parse the text, and the
        // request needs the E.164 string.
        if (getFormattedPhone() == null) {
            etPhone.setError(getString(R.string.invalid_phone_number));
            return;
        }

        JSONObject params = new JSONObject();
        try {
            params.put(StringXorDecoder.decode(""), PaymentReceipt.decode(""));
            params.put(StringXorDecoder.decode(""), etPhone.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams rParams = new RequestParams();
        rParams.put(PaymentReceipt.decode(""), StringXorDecoder.decode(""));
        rParams.put(PaymentReceipt.decode(""), getFormattedPhone());

        // The start listener shows the wait dialog and the finish listener dismisses it; the third
        // listener is passed as null.
        ApiClient2.postWithoutProgress(this, StringXorDecoder.decode(""), rParams, new ApiClient2.StartListener() {
            @Override
            public void onStart() {
                dialogHelper.showWaitDialog();
            }
        }, new ApiClient2.SuccessListener() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Status is compared case-insensitively; any other value falls to the else
                    // branch, which shows the server's message.
                    if (jsonObject.getString(Delimiter.decode("")).equalsIgnoreCase(RequestHelper.decrypt(""))) {
                        llSendCode.setVisibility(View.GONE);
                        llConfirmCode.setVisibility(View.VISIBLE);
                        // getFormattedPhone rereads etPhone, so this shows the field's contents
                        // when the response arrives.
                        tvPhoneNumber.setText(getFormattedPhone());
                        // Cancelled before replacement so a second send does not leave an older
                        // expiry timer able to hide the confirm panel later.
                        if (expiryTimer != null) {
                            expiryTimer.cancel();
                            expiryTimer = null;
                        }
                        // The server returns the code's lifetime in minutes
                        expiryTimer = new CountDownTimer(60000 * jsonObject.getLong(Delimiter.decode("")), 1000) {
                            @Override
                            public void onFinish() {
                                llConfirmCode.setVisibility(View.GONE);
                                llSendCode.setVisibility(View.VISIBLE);
                                dialogHelper.showTextDialog(ApiStrings.decode(""), getString(R.string.verifikasi_nohp_expired));
                                // Setting the field to null marks that no expiry timer is running.
                                expiryTimer.cancel();
                                expiryTimer = null;
                            }

                            @Override
                            public void onTick(long millisUntilFinished) {
                                // Splits the remaining time into minutes within the hour and
                                // seconds within the minute; for 125000 ms, toMinutes gives 2 and
                                // toHours 0, so 2 minutes, then 125 - 120 = 5 seconds.
                                String hms = String.format(ApiClient.decode(""), TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                                tvExpired.setText(hms);
                            }
                        };
                        expiryTimer.start();
                        if (resendTimer != null) {
                            resendTimer.cancel();
                            resendTimer = null;
                        }
                        // 120000 ms is two minutes; btnCall is re-enabled only in onFinish.
                        resendTimer = new CountDownTimer(120000, 1000) {
                            @Override
                            public void onFinish() {
                                btnCall.setEnabled(true);
                                tvTimer.setText(ActionKeys.decode(""));
                            }

                            @Override
                            public void onTick(long millisUntilFinished) {
                                String hms = String.format(ApiPath.decode(""), TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                                tvTimer.setText(hms);
                            }
                        };
                        resendTimer.start();
                    } else {
                        // Shows the server's message field when the status does not match.
                        dialogHelper.showTextDialog(RequestHelper.decrypt(""), jsonObject.getString(Delimiter.decode("")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, null, new ApiClient2.FinishListener() {
            @Override
            public void onFinish() {
                dialogHelper.dismissProgress();
            }
        });
    }

    /**
     * Posts the formatted number with the typed code; on a success status it forwards a string
     * extra taken from this activity's own intent, plus the E.164 number, to RegistrasiActivity.
     */
    void confirmCode() {
        RequestParams rParams = new RequestParams();
        rParams.put(PaymentReceipt.decode(""), StringXorDecoder.decode(""));

        rParams.put(PaymentReceipt.decode(""), getFormattedPhone());
        rParams.put(StringXorDecoder.decode(""), etCode.getText().toString());

        ApiClient2.postWithoutProgress(this, PaymentReceipt.decode(""), rParams, new ApiClient2.StartListener() {
            @Override
            public void onStart() {
                dialogHelper.showWaitDialog();
            }
        }, new ApiClient2.SuccessListener() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getString(PrefsManager.xorString("")).equalsIgnoreCase(JsonKeys.decode(""))) {
                        startActivity(new Intent(context, RegistrasiActivity.class)
                                .putExtra(PrefsManager.xorString(""), getIntent().getStringExtra(JsonKeys.decode("")))
                                .putExtra(PrefsManager.xorString(""), getFormattedPhone()));
                        // Finishing removes this screen from the back stack, so going back from
                        // registration skips the verification step.
                        finish();
                    } else {
                        dialogHelper.showTextDialog(JsonKeys.decode(""), jsonObject.getString(PrefsManager.xorString("")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, null, new ApiClient2.FinishListener() {
            @Override
            public void onFinish() {
                dialogHelper.dismissProgress();
            }
        });
    }

    /**
     * Removes the previous watcher first; otherwise every country change would stack one more
     * formatter on etPhone, each reformatting for its own region.
     */
    void setPhoneFormatter(String countryCode) {
        if (phoneWatcher != null)
            etPhone.removeTextChangedListener(phoneWatcher);
        phoneWatcher = new PhoneNumberFormattingTextWatcher(countryCode) {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
            }

            public synchronized void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Black for a possible number in the selected region, red otherwise
                if (isPhoneValid())
                    etPhone.setTextColor(Color.BLACK);
                else
                    etPhone.setTextColor(Color.RED);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                super.beforeTextChanged(s, start, count, after);
            }

        };
        etPhone.addTextChangedListener(phoneWatcher);
    }

    // Fills the country spinner and preselects the entry matching the current region
    void loadCountries() {
        // Stays 0, the first entry, when no entry's field matches countryCode.
        int spinnerPosition = 0;
        try {
            JSONObject countryDetail = new JSONObject("");
            JSONArray jsonArray = countryDetail.getJSONArray(PaymentReceipt.decode(""));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                if (json.getString(StringXorDecoder.decode(""))
                        .equalsIgnoreCase(countryCode))
                    spinnerPosition = i;
                // Every entry is appended whether or not it matched, so list indexes stay aligned
                // with the JSON array and spinnerPosition.
                countries.add(new com.prilarel.paytren.model.Session(json.getString(PaymentReceipt.decode("")),
                        json.getString(StringXorDecoder.decode("")),
                        json.getString(PaymentReceipt.decode(""))));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CodeSpinnerAdapter adapter = new CodeSpinnerAdapter(this, R.layout.list_spinner, countries);
        spinnerCountry.setAdapter(adapter);
        // Setting the selection fires onItemSelected, which sets countryCode and rebuilds the
        // formatter.
        spinnerCountry.setSelection(spinnerPosition);
    }

    /**
     * Replaces any running resend timer, including the two-minute one started after sending, with
     * a 600000 ms (ten-minute) countdown, keeping btnCall disabled until it ends.
     */
    public void startResendCountdown() {
        btnCall.setEnabled(false);
        if (resendTimer != null) {
            resendTimer.cancel();
            resendTimer = null;
        }
        resendTimer = new CountDownTimer(600000, 1000) {
            @Override
            public void onFinish() {
                btnCall.setEnabled(true);
                tvTimer.setText(BookingExtras.decode(""));
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // At the start, 600000 ms gives toMinutes 10 and toHours 0, so 10 minutes and 0
                // seconds.
                String hms = String.format(BluetoothEntry.decode(""), TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                tvTimer.setText(hms);
            }
        };
        resendTimer.start();
    }

    /**
     * Text without a leading plus is read as a national number in countryCode's region; the result
     * is the plus sign, country code and digits with no separators.
     */
    private String getFormattedPhone() {
        Phonenumber.PhoneNumber number = null;
        try {
            number = phoneUtil.parse(etPhone.getText().toString(), countryCode);
        } catch (NumberParseException e) {
            System.err.println(StringXorDecoder.decode("") + e.toString());
            return null;
        }
        return phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    /**
     * isPossibleNumber checks only length-level plausibility for the region, which is enough for
     * the text colour; sending relies on getFormattedPhone instead.
     */
    private boolean isPhoneValid() {
        return phoneUtil.isPossibleNumber(etPhone.getText().toString(), countryCode);
    }

    @Override
    public void onBackPressed() {
        // Only the positive button finishes the activity; the negative choice leaves the user on
        // this screen.
        dialogHelper.showNegativeConfirmDialog(StringXorDecoder.decode(""), getString(R.string.batalkan_proses_pendaftaran), getString(R.string.ya), getString(R.string.tidak), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Both timers are cancelled so their callbacks cannot touch views or dialogs after the
        // activity is destroyed.
        if (expiryTimer != null) {
            expiryTimer.cancel();
        }
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        super.onDestroy();
    }
}
