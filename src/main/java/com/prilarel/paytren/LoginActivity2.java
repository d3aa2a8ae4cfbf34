/*
 * Signs a user in from an ID and password form, storing the entered credentials, device identifier
 * and profile in the app's preferences before leaving the screen. onCreate wires the form and
 * prefills it from saved preferences; the login button runs attemptLogin, which validates input,
 * ensures permissions and reads the device identifier. saveCredentialsAndLogin then persists
 * everything and fetches the profile. When permissions are missing, the answer comes back through
 * onRequestPermissionsResult, which retries attemptLogin. After a profile fetch succeeds, the
 * screen either opens MainActivity or returns RESULT_OK to the activity that started it for a
 * result, while the Google API callbacks only record and log the last known location.
 */
package com.prilarel.paytren;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.android.gms.common.api.GoogleApiClient;
import com.prilarel.paytren.Registrasi.CreateAccountActivity;
import com.prilarel.paytren.Utility.AppConfig;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.Crypto;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity2 extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Set to this activity in onCreate so the anonymous listeners can build intents and helpers
     * with it.
     */
    Context context;
    /**
     * Holds whatever attemptLogin last read; saveCredentialsAndLogin writes it to PREF_IMEI,
     * including when it is reached from onActivityResult.
     */
    String imei;
    ApiClient apiHelper;
    DialogHelper dialogHelper;
    AppConfig appState;
    PrefsManager preferences;
    Crypto crypto;
    int attempts = 0;

    EditText idField;
    EditText passwordField;
    ImageButton showPasswordButton;
    CheckBox rememberCheckBox;
    Button loginButton;
    Button forgotPasswordButton;
    Button activateButton;

    protected GoogleApiClient apiClient;
    public static String TAG = "LoginActivity";
    /**
     * Last known position recorded by onConnected; it stays null when no fix is cached or no
     * location permission is granted.
     */
    protected Location lastLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login2);
        context = this;
        preferences = new PrefsManager(context);
        apiHelper = new ApiClient(context);
        dialogHelper = new DialogHelper(context);
        crypto = new Crypto();
        appState = new AppConfig();

        idField = (EditText) findViewById(R.id.et_idmitra);
        passwordField = (EditText) findViewById(R.id.et_password);
        // Masks the password from the start; the show-password toggle below swaps this out and
        // back.
        passwordField.setTransformationMethod(new PasswordTransformationMethod());
        loginButton = (Button) findViewById(R.id.btn_login);
        activateButton = (Button) findViewById(R.id.btn_aktifasi);
        forgotPasswordButton = (Button) findViewById(R.id.btn_lupapassword);
        rememberCheckBox = (CheckBox) findViewById(R.id.cb_remember);

        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,LupaPasswordActivity.class);
                startActivity(intent);
            }
        });

        // Restores the remember-me state, and the listener writes every change straight back, so
        // the preference always mirrors the checkbox.
        rememberCheckBox.setChecked(preferences.getBoolean("PREF_REMEMBER"));
        rememberCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    preferences.put("PREF_REMEMBER", true);
                } else {
                    preferences.put("PREF_REMEMBER",false);
                }
            }
        });

        // PREF_LASTID holds the ID exactly as last typed, unlike PREF_USERID, which is normalised.
        idField.setText(preferences.getString("PREF_LASTID"));
        String password = preferences.getString("PREF_PASSWORD");
        // The saved password is stored encrypted and encoded; an empty or absent value means none
        // was remembered, so the field is left blank.
        if (!TextUtils.isEmpty(password)) {
            try {
                password = new String(crypto.decrypt(password));
            } catch (Exception e) {
                e.printStackTrace();
            }
            passwordField.setText(password);
        }

        showPasswordButton = (ImageButton) findViewById(R.id.tb_showpassword);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CreateAccountActivity.class);
                startActivity(intent);
            }
        });
        showPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected state tracks visibility: selected means plain text is
                // showing, so a click restores masking and clears it; otherwise a null
                // transformation shows the text and marks it selected.
                if(v.isSelected()) {
                    passwordField.setTransformationMethod(new PasswordTransformationMethod());
                    v.setSelected(false);
                } else {
                    passwordField.setTransformationMethod(null);
                    v.setSelected(true);
                }
            }
        });

    }

    /**
     * Checks the ID first and then the password, setting an error only on the first empty field so
     * one problem shows at a time; only when both are filled and permissions are held does it read
     * the device identifier and continue to saveCredentialsAndLogin.
     */
    void attemptLogin() {
        if (idField.getText().length()==0) {
            idField.setError(getString(R.string.err_input_idmitra));
        } else {
            if (passwordField.getText().length()==0) {
                passwordField.setError(getString(R.string.err_input_password));
            } else {

                // Phone state, SMS and at least one location permission are needed to log in
                if (hasLoginPermissions()) {
                    AppUtils appUtils = new AppUtils();
                    imei = appUtils.getImei(getApplicationContext());
                    // Uses AppUtils.getFallbackImei when the primary lookup returns null or an
                    // empty string.
                    if (TextUtils.isEmpty(imei) || imei==null) imei = appUtils.getFallbackImei(getApplicationContext());

                    saveCredentialsAndLogin();
                } else {
                    // onRequestPermissionsResult matches request code 401 to retry attemptLogin;
                    // both location permissions are requested, though either one satisfies
                    // hasLoginPermissions.
                    android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{
                            "android.permission.RECEIVE_SMS",
                            "android.permission.READ_PHONE_STATE",
                            "android.permission.ACCESS_FINE_LOCATION",
                            "android.permission.ACCESS_COARSE_LOCATION"
                    }, 401);
                }
            }
        }
    }

    /**
     * The preferences are written before the network call because fetchProfile is given
     * PREF_USERID and PREF_TOKEN read back from them.
     */
    void saveCredentialsAndLogin() {

        // Normalises the ID by upper-casing it and removing space characters, so ' ab 12' is
        // stored as 'AB12'.
        preferences.put("PREF_USERID", idField.getText().toString().toUpperCase().replaceAll(" ", ""));
        preferences.put("PREF_TOKEN", passwordField.getText().toString());
        preferences.put("PREF_LASTID", idField.getText().toString());
        preferences.put("PREF_IMEI", imei);
        // Reads et_idsource straight from the layout because no field holds it; an empty input
        // stores an empty string.
        preferences.put("PREF_IDSOURCE", ((EditText)findViewById(R.id.et_idsource)).getText().toString());
        preferences.put("PREF_LOGIN", true);

        // When remembered, the password is encrypted and then encoded for storage; if either step
        // throws, the empty default is stored, which onCreate treats as no saved password.
        // Unchecking removes any copy saved earlier.
        if (rememberCheckBox.isChecked()) {
            String password="";

            try {
                password = Crypto.encode(crypto.encrypt(passwordField.getText().toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            preferences.put("PREF_PASSWORD", password);
        } else {
            preferences.remove("PREF_PASSWORD");
        }

        apiHelper.fetchProfile(preferences.getString("PREF_USERID"), preferences.getString("PREF_TOKEN"), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                // Profile values are stored only while the response parses; a JSONException
                // partway leaves the earlier puts written, and navigation below still happens.
                try {
                    JSONObject profile = new JSONObject(response);

                    preferences.put("PREF_NAMA", profile.getString("nama"));
                    preferences.put("PREF_HP", profile.getString("hp1"));
                    preferences.put("PREF_LEVEL", profile.getInt("level"));
                    preferences.put("PREF_PP",profile.getString("foto"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A null calling activity means the screen was opened with startActivity, so it
                // moves on to MainActivity; when started for a result, it returns RESULT_OK with
                // extra result 0 instead. Both paths finish this activity, so Back does not return
                // to the login form.
                if (getCallingActivity() == null) {
                    Intent intent = new Intent(context, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("result", 0);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("Activity Result " + requestCode);
        if (requestCode == 302) {
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("result");

                if (result.equalsIgnoreCase("OK")) {
                    saveCredentialsAndLogin();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Retries only when the permission set is now sufficient; after a denial nothing happens
        // until the login button is pressed again, which asks again.
        if (requestCode == 401 && hasLoginPermissions()) {
            attemptLogin();
        }
    }

    /** Phone state, SMS and at least one location permission are needed to log in. */
    private boolean hasLoginPermissions() {
        return android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED
                && android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.RECEIVE_SMS") == PackageManager.PERMISSION_GRANTED
                && (android.support.v4.app.ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                || android.support.v4.app.ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public void onConnected(Bundle bundle) {
        // Location Permission check
        if (PackageManager.PERMISSION_GRANTED == android.support.v4.app.ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") ||
                PackageManager.PERMISSION_GRANTED == android.support.v4.app.ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION")) {
            lastLocation = com.google.android.gms.location.LocationServices.FusedLocationApi.getLastLocation(apiClient);
            // getLastLocation returns null when no location is cached, so that case is logged on
            // its own instead of dereferenced.
            if (lastLocation != null) {
                Log.w(TAG, String.format("Longitude %f",lastLocation.getLongitude()));
                Log.w(TAG, String.format("Latitude %f",lastLocation.getLatitude()));
            } else {
                Log.w(TAG, String.format("Last Location not available"));
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "Connection suspended");
        // Reconnects right away after a suspension, leaving onConnected to refresh the location
        // once the connection returns.
        apiClient.connect();
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }

}
