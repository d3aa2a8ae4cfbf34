/*
 * Runs a two-step account registration, checking a serial number first and then the registration
 * form. cekserial uppercases and length-checks the serial, then sends it to ApiClient. On a
 * matching status with a matching three-character prefix, it reveals the form and stores a pairing
 * code from the response. On a matching status with any other prefix, it hands the serial to
 * RegistrasiActivity. register validates the form locally and sends it along with serial and
 * pairingCode; on success it swaps to the done panel, whose button returns to LoginActivity.
 * serial and pairingCode may also arrive as intent extras in onCreate.
 */
package com.prilarel.paytren;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.ApiStrings;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.adapter.XorText;
import com.prilarel.paytren.model.ActivityTags;
import com.prilarel.paytren.model.ArticleItem;
import com.prilarel.paytren.model.FieldKeys;
import com.prilarel.paytren.model.XorDecoder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends android.support.v7.app.AppCompatActivity {
    EditText emailField, phoneField, passwordField, confirmPasswordField, serialField;
    EditText nameField;
    LinearLayout registerLayout, doneLayout;
    Button doneButton, submitButton, checkSerialButton;
    String email, phone, password, confirmPassword, serial,name,pairingCode;
    ApiClient apiClient;
    /**
     * Reset at the start of each register and cekserial call, then set by any failed check; the
     * request is sent only if it stays false.
     */
    Boolean hasError = false;
    Context context;
    DialogHelper sessionHelper;
    LinearLayout serialLayout;
    Intent intent;


    /**
     * Requires the whole string to match the pattern, since matches() is used rather than find().
     */
    private boolean isValidName(String name) {
        Pattern pattern;
        Matcher matcher;
        final String NAME_PATTERN = FieldKeys.decode("");
        pattern = Pattern.compile(NAME_PATTERN);
        matcher = pattern.matcher(name);
        return matcher.matches();

    }

    private boolean isValidEmail(String email) {
        Pattern pattern;
        Matcher  matcher;
                final String EMAIL_PATTERN = XorDecoder.decode("");
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Every check runs even after one fails, and later checks overwrite earlier error text and
     * focus. For example, an empty name first fails isValidName, then gets the empty-name message.
     * The field of the last failing check keeps focus.
     */
    public void register(View v) {
        emailField.setError(null);
        phoneField.setError(null);
        confirmPasswordField.setError(null);
        passwordField.setError(null);
        serialField.setError(null);
        nameField.setError(null);
        hasError = false;

        email = emailField.getText().toString();
        // Matches of the pattern are removed before the emptiness check, so input made only of
        // removed characters counts as empty.
        phone = phoneField.getText().toString().replaceAll(FieldKeys.decode(""), "");
        password = passwordField.getText().toString();
        confirmPassword = confirmPasswordField.getText().toString();
        name = nameField.getText().toString();

        // Writes the cleaned phone value to standard output.
        System.out.println(XorDecoder.decode("")+phone);

        if (!isValidName(name)){
            hasError = true;
            nameField.setError(FieldKeys.decode(""));
            nameField.requestFocus();
        }
         if (TextUtils.isEmpty(name)){
            hasError = true;
            nameField.setError(context.getString(R.string.enama));
            nameField.requestFocus();
         }
        if (TextUtils.isEmpty(email)){
            hasError = true;
            emailField.setError(context.getString(R.string.inemail));
            emailField.requestFocus();
        }
        if (!isValidEmail(email)){
            hasError = true;
            emailField.setError(context.getString(R.string.femail));
            emailField.requestFocus();
        }
        if (TextUtils.isEmpty(phone)) {
            hasError = true;
            phoneField.setError(context.getString(R.string.inphone));
            phoneField.requestFocus();
        }
        if (TextUtils.isEmpty(password)) {
            hasError = true;
            passwordField.setError(context.getString(R.string.inregkatasandi));
            passwordField.requestFocus();
        }
        if (TextUtils.isEmpty(confirmPassword)){
            hasError = true;
            confirmPasswordField.setError(context.getString(R.string.inregkatasandi));
            confirmPasswordField.requestFocus();
        }
        // A password of "abc" hits both this length error and, if confirm differs, the mismatch
        // error below.
        if (password.length()<8) {
            hasError = true;
            passwordField.setError(context.getString(R.string.mincarsandi));
            passwordField.requestFocus();
        }
        if (confirmPassword.length()<8) {
            hasError = true;
            confirmPasswordField.setError(context.getString(R.string.mincarsandi));
            confirmPasswordField.requestFocus();
        }
        if (TextUtils.isEmpty(confirmPassword)) {
            hasError = true;
            serialField.setError(context.getString(R.string.digitserial));
            serialField.requestFocus();
        }
        // The exact text must match, after the length checks, so a mismatch message replaces a
        // length message on the confirm field.
        if (!password.contentEquals(confirmPassword)) {
            hasError = true;
            confirmPasswordField.setError(context.getString(R.string.nomatch));
            confirmPasswordField.requestFocus();
        }
        // serial and pairingCode come from the intent or from a successful cekserial. If neither
        // set them, they are passed as null.
        if (!hasError) {
            apiClient.register(serial,email, phone, password, confirmPassword, name,pairingCode, new ApiClient.ResponseCallback() {
                @Override
                public void onResponse(String json) {
                    JSONObject object = null;
                    try {
                        object = new JSONObject(json);
                        // Only the matching status changes the UI. Any other status leaves the
                        // form on screen with no message.
                        if (!object.getString(ActivityTags.decode("")).contentEquals(ApiStrings.decode(""))) {

                        } else {
                            registerLayout.setVisibility(View.GONE);
                            doneLayout.setVisibility(View.VISIBLE);
                            // Hides the keyboard using the confirm field's window token after the
                            // form is hidden.
                            InputMethodManager imm = (InputMethodManager) getSystemService(ActivityTags.decode(""));
                            imm.hideSoftInputFromWindow(confirmPasswordField.getWindowToken(), 0);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        sessionHelper = new DialogHelper(this);
        apiClient = new ApiClient(this);
        intent = getIntent();
        // These extras let the activity be opened with a serial and pairing code already known.
        // They are null if absent.
        serial=intent.getStringExtra(XorDecoder.decode(""));
        pairingCode=intent.getStringExtra(FieldKeys.decode(""));
        serialLayout = (LinearLayout) findViewById(R.id.llserial);
        registerLayout = (LinearLayout) findViewById(R.id.llreg);
        doneLayout = (LinearLayout) findViewById(R.id.lldone);
        emailField = (EditText) findViewById(R.id.et_regemail);
        phoneField = (EditText) findViewById(R.id.et_regphone);
        passwordField = (EditText) findViewById(R.id.et_katasandi);
        confirmPasswordField = (EditText) findViewById(R.id.et_ulangkatasandi);
        serialField = (EditText) findViewById(R.id.et_regserial);
        nameField= (EditText) findViewById(R.id.et_nama);
        doneButton=(Button) findViewById(R.id.btn_done);
        // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing LoginActivity before this
        // one finishes.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }
        });
        submitButton = (Button) findViewById(R.id.btn_submit);
        checkSerialButton = (Button) findViewById(R.id.btn_cekserial);

    }

    /**
     * Uppercasing happens before the length check, so case never affects validity. Exactly 12
     * characters are required.
     */
    public void cekserial(View v) {
        serialField.setError(null);
        hasError=false;
        serial = serialField.getText().toString().toUpperCase();
        if (serial.length()!=12) {
            hasError = true;
            serialField.setError(context.getString(R.string.digitserialk));
            serialField.requestFocus();
        }
        if (!hasError) {
            apiClient.cekserial(serial, new ApiClient.ResponseCallback() {
                @Override
                public void onResponse(String json) {
                    JSONObject object = null;
                    try {
                        object = new JSONObject(json);
                        // A JSONException from a missing key is caught below and only printed, so
                        // the screen does not change.
                        if (!object.getString(XorText.xorTransform("")).contentEquals(ArticleItem.decode(""))) {

                        } else {
                            // The 12-character check above guarantees that substring(0,3) is in
                            // range.
                            if (serial.substring(0,3).contentEquals(XorText.xorTransform(""))) {
                                serialLayout.setVisibility(View.GONE);
                                registerLayout.setVisibility(View.VISIBLE);
                                // The pairing code is stored for the later register call, and is
                                // read from the response only on this path.
                                pairingCode=object.getString(ArticleItem.decode(""));
                            } else {
                                // For other prefixes, registration moves to RegistrasiActivity
                                // with the serial as an extra. This activity stays open
                                // underneath.
                                Intent intent = new Intent(RegistActivity.this,RegistrasiActivity.class);
                                intent.putExtra(XorText.xorTransform(""), serial);
                                startActivity(intent);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            // The Up button closes the screen. With only one case, the missing break has no effect
            // before super is called.
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }


}
