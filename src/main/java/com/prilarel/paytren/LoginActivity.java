/*
 * Logs a partner in and sets up the session. attemptLogin checks both fields and the runtime
 * permissions, resolves a device id (IMEI, else serial), and then sendLoginRequest posts a JSON
 * body, Base64-encoded and passed through AppUtils.transform. The reply goes through the same
 * transform and Base64 decoding. On rescode 0 the id, token and related values go into
 * PrefsManager, and a GETMEMBER call then stores the profile and either opens MainActivity or
 * returns RESULT_OK to the caller. Rescode 85 opens the OTP screen, whose OK result sends the
 * login again; other codes show the server's "info" text.
 */
package com.prilarel.paytren;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.AppConfig;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.Utility.Crypto;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.Utility.PrefsManager;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    public static String TAG = "LoginActivity";
    /**
     * Set in attemptLogin and read by sendLoginRequest; the OTP retry calls sendLoginRequest
     * directly, so it reuses the value from the earlier attempt.
     */
    String imei;
    RelativeLayout loadingLayout, formLayout;
    PrefsManager prefs;
    ApiClient apiClient;
    Crypto crypto;
    DialogHelper messageDialog;
    Context context;
    AppConfig appConfig;
    TextView infoText;
    EditText idEditText, passwordEditText;
    Button forgotPasswordButton, loginButton, activationButton;
    ImageButton showPasswordButton;
    CheckBox rememberCheckBox;
    protected GoogleApiClient googleApiClient;
    protected Location lastLocation;
    int attemptCount = 0;
    boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;

        prefs = new PrefsManager(context);
        apiClient = new ApiClient(context);
        messageDialog = new DialogHelper(context);
        crypto = new Crypto();
        appConfig = new AppConfig();

        formLayout = (RelativeLayout) findViewById(R.id.rl_formlogin);
        loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);
        infoText = (TextView) findViewById(R.id.tv_info);

        // While the "reset" flag is not set, the stored user id, password and remember choice are
        // cleared once, and the flag is then set so later launches keep them.
        if (!prefs.getBoolean("reset")) {
            prefs.put("reset", true);
            prefs.remove("PREF_USERID");
            prefs.remove("PREF_PASSWORD");
            prefs.remove("PREF_REMEMBER");
        }

        idEditText = (EditText) findViewById(R.id.et_idmitra);
        passwordEditText = (EditText) findViewById(R.id.et_password);
        passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
        loginButton = (Button) findViewById(R.id.btn_login);
        activationButton = (Button) findViewById(R.id.btn_aktifasi);
        forgotPasswordButton = (Button) findViewById(R.id.btn_lupapassword);
        rememberCheckBox = (CheckBox) findViewById(R.id.cb_remember);

        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent a = new Intent(context, LupaPasswordActivity.class);

                startActivity(a);
            }
        });

        // The checkbox both shows and writes PREF_REMEMBER, which controls whether a successful
        // login stores the password.
        rememberCheckBox.setChecked(prefs.getBoolean("PREF_REMEMBER"));
        rememberCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    prefs.put("PREF_REMEMBER", true);
                } else {
                    prefs.put("PREF_REMEMBER", false);
                }
            }
        });

        // PREF_LASTID is written only after a successful login, so the field holds the last id
        // that logged in.
        idEditText.setText(prefs.getString("PREF_LASTID"));
        // PREF_PASSWORD holds the Base64 form of crypto.encrypt output, saved on success when
        // remember is checked; it is decrypted before going into the field.
        String a = prefs.getString("PREF_PASSWORD");
        if (!TextUtils.isEmpty(a)) {
            try {
                a = new String(crypto.decrypt(a));
            } catch (Exception e) {
                e.printStackTrace();
            }
            passwordEditText.setText(a);
        }


        showPasswordButton = (ImageButton) findViewById(R.id.tb_showpassword);


        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        activationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, CheckSerialRegActivity.class);
                startActivity(i);
            }
        });

        showPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.isSelected()) {
                    passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
                    view.setSelected(false);
                } else {
                    passwordEditText.setTransformationMethod(null);
                    view.setSelected(true);
                }

            }
        });

    }

    /**
     * Guards the login: an empty id or password sets an error on that field and stops, and missing
     * permissions trigger a request instead of a login.
     */
    void attemptLogin() {

        if (idEditText.getText().length() == 0) {
            idEditText.setError(getString(R.string.err_input_idmitra));
        } else if (passwordEditText.getText().length() == 0) {
            passwordEditText.setError(getString(R.string.err_input_password));
        } else {
            // Either location permission is enough
            if (!hasLoginPermissions()) {
                // Request code 401 must match onRequestPermissionsResult, which calls attemptLogin
                // again once the permissions are granted, so the checks above are repeated.
                android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECEIVE_SMS,
                        Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, 401);
            } else {
                AppUtils appUtils = new AppUtils();
                imei = appUtils.getImei(getApplicationContext());
                // When no IMEI can be read, the device serial from AppUtils is used as the device
                // id.
                if (TextUtils.isEmpty(imei) || imei == null) {
                    imei = appUtils.getSerial(getApplicationContext());
                }
                sendLoginRequest();
            }

        }

    }

    void sendLoginRequest() {

        JSONObject body = new JSONObject();
        try {
            // All JSON keys, and the command value, come from string resources, so the wire field
            // names live in the resource files.
            body.put(context.getString(R.string.cmd), context.getString(R.string.login_cap));
            body.put(context.getString(R.string.uid), idEditText.getText().toString().toUpperCase());
            // Only a hash of the password is sent here; the plain text leaves this screen only
            // through the OTP intent.
            body.put(context.getString(R.string.sig), crypto.hash(passwordEditText.getText().toString()));
            body.put(context.getString(R.string.imei_), imei);
            // The device fingerprint hashes one concatenated string; for example, IMEI "123",
            // brand "acme", model "X1" and SDK 23 give "123acmeX123".
            body.put(context.getString(R.string.id), crypto.hash(imei + Build.BRAND + Build.MODEL + Integer.toString(Build.VERSION.SDK_INT)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {

            // Base64.DEFAULT inserts line breaks in long output; the string is then passed through
            // AppUtils.transform with the argument -2.
            String requestData = Base64.encodeToString(body.toString().getBytes("UTF-8"), Base64.DEFAULT);
            requestData = AppUtils.transform(requestData, -2);
            String url = "https://app-server.example:7879/";
            // onStart() swaps in the loading view; the failure overload with the Throwable swaps the
            // form back.
            ApiClient2.postRaw(context, url, requestData, new com.loopj.android.http.AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
                    // The reply is undone in this order: AppUtils.transform with -2, Base64
                    // decoding, then UTF-8 text.
                    String encoded = new String(responseBody);
                    encoded = AppUtils.transform(encoded, -2);
                    byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
                    // If UTF-8 decoding fails, response stays "" and new JSONObject("") throws, so
                    // the catch below shows "Invalid Response" and restores the form.
                    String response = "";
                    try {
                        response = new String(decoded, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        messageDialog.showMessage("Info", "Invalid Response");
                    }

                    try {
                        JSONObject body = new JSONObject(response);
                        int rescode = body.getInt("rescode");
                        if (rescode == 0) {
                            // The agent id is stored uppercase with spaces removed; for example,
                            // "ab 12" becomes "AB12".
                            prefs.put("PREF_USERID", body.getString("agenid").toUpperCase().replaceAll(" ", ""));
                            prefs.put("PREF_TOKEN", body.getString("token"));
                            prefs.put("PREF_LASTID", idEditText.getText().toString());
                            prefs.put("PREF_IMEI", imei);
                            prefs.put("PREF_IDSOURCE",body.getString("idsource"));
                            prefs.put("PREF_LOGIN", true);
                            System.out.println("idsource"+ body.getString("idsource"));



                            // With remember checked the password is encrypted and Base64-encoded
                            // before storing; if encryption throws, an empty string is stored.
                            // With it unchecked, any stored password is removed.
                            if (rememberCheckBox.isChecked()) {
                                String encryptedPassword = "";

                                try {
                                    encryptedPassword = Crypto.encodeBase64(crypto.encrypt(passwordEditText.getText().toString()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                prefs.put("PREF_PASSWORD", encryptedPassword);
                            } else {
                                prefs.remove("PREF_PASSWORD");
                            }

                            // The GETMEMBER request reads the user id and token that were just put
                            // into prefs, so it must come after those writes.
                            JSONObject requestBody = new JSONObject();
                            try {
                                requestBody.put(getString(R.string.cmd), "GETMEMBER");
                                requestBody.put(getString(R.string.uid), prefs.getString("PREF_USERID"));
                                requestBody.put(getString(R.string.token), prefs.getString("PREF_TOKEN"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The start listener keeps the loading view shown with new text while
                            // the profile is fetched.
                            ApiClient2.postPlain(context, "https://app-server.example:7879/", requestBody.toString(), new ApiClient2.StartListener() {
                                @Override
                                public void onStart() {
                                    loadingLayout.setVisibility(View.VISIBLE);
                                    formLayout.setVisibility(View.GONE);
                                    infoText.setText("Initializing...");
                                }
                            }, new ApiClient2.SuccessListener() {
                                @Override
                                public void onSuccess(String message) {
                                    try {
                                        JSONObject body = new JSONObject(message);
                                        prefs.put("PREF_NAMA", body.getString("nama"));
                                        prefs.put("PREF_HP", body.getString("hp1"));
                                        prefs.put("PREF_LEVEL", body.getInt("level"));
                                        prefs.put("PREF_PP", body.getString("foto"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // getCallingActivity is null unless this screen was started
                                    // for a result; in that case MainActivity opens, otherwise the
                                    // caller gets RESULT_OK. A JSON error in the profile is only
                                    // printed, and navigation still happens.
                                    if (getCallingActivity() == null) {
                                        startActivity(new Intent(context, MainActivity.class));
                                        finish();
                                    } else {
                                        Intent returnIntent = new Intent();
                                        returnIntent.putExtra("result", 0);
                                        setResult(RESULT_OK, returnIntent);
                                        finish();
                                    }


                                }
                            }, new ApiClient2.ErrorListener() {
                                @Override
                                public void onError() {
                                    formLayout.setVisibility(View.VISIBLE);
                                    loadingLayout.setVisibility(View.GONE);
                                    messageDialog.showMessage("Error", "Connection Failed");
                                }
                            }, new ApiClient2.FinishListener() {
                                @Override
                                public void onFinish() {

                                }
                            });


                        } else if (rescode == 85) {
                            // The plain password and uppercase id are passed so the OTP screen has
                            // the same credentials; request code 302 routes its result to
                            // onActivityResult.
                            Intent confirm = new Intent(LoginActivity.this, ConfirmOTPActivity.class);
                            confirm.putExtra("id", idEditText.getText().toString().toUpperCase());
                            confirm.putExtra("password", passwordEditText.getText().toString());
                            confirm.putExtra("info", body.getString("info"));
                            formLayout.setVisibility(View.VISIBLE);
                            loadingLayout.setVisibility(View.GONE);
                            startActivityForResult(confirm, 302);
                        } else {

                            // Any other rescode brings the form back and shows the server's "info"
                            // text.
                            formLayout.setVisibility(View.VISIBLE);
                            loadingLayout.setVisibility(View.GONE);
                            messageDialog.showMessage(getString(R.string.info), body.getString("info"));
                        }
                    } catch (JSONException e) {
                        // A reply without rescode, or a rescode 0 reply missing agenid, token or
                        // idsource, ends here with the form restored and an "Invalid Response"
                        // message.
                        e.printStackTrace();
                        formLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                        messageDialog.showMessage("Info", "Invalid Response");
                    }
                }

                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers,
                              byte[] responseBody, Throwable error) {

                    // On an HTTP failure the form returns but no message is shown.
                    formLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                }

                // Runs before the request goes out: it hides the form behind the loading view,
                // which the result handlers swap back.
                @Override
                public void onStart() {
                    super.onStart();
                    formLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    infoText.setText("Loging in...");
                }

            });

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("Activity Result " + requestCode);
        // Only 302 is handled: a RESULT_OK whose "result" extra equals "OK" in any case sends the
        // login again with the values still in the fields.
        switch (requestCode) {
            case 302: // request code for the OTP confirmation

                if (resultCode == RESULT_OK) {
                    String result = data.getStringExtra("result");
                    if (result.equalsIgnoreCase("OK")) {
                        sendLoginRequest();
                    }

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If the permissions are still missing after the dialog, nothing more happens until the
        // user taps login again.
        if (requestCode == 401) {
            if (hasLoginPermissions()) {
                attemptLogin();
            }
        }

    }

    /** Phone state, SMS and either location permission are needed to log in. */
    private boolean hasLoginPermissions() {
        return android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED && android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS)
                == PackageManager.PERMISSION_GRANTED && (android.support.v4.app.ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || android.support.v4.app.ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED);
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
    public void onConnected(Bundle connectionHint) {

        // The last location is read only when fine or coarse location permission is granted;
        // otherwise the callback does nothing.
        if ((android.support.v4.app.ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) ||
                (android.support.v4.app.ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED)) {

            // getLastLocation returns null when no fix is cached; the value is kept in
            // lastLocation and logged here.
            lastLocation = com.google.android.gms.location.LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

            if (lastLocation != null) {
                Log.w(TAG, String.format("Longitude %f", lastLocation.getLongitude()));
                Log.w(TAG, String.format("Latitude %f", lastLocation.getLatitude()));
            } else {
                Log.w(TAG, String.format("Last Location not available"));
            }
        }

    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult result) {
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(TAG, "Connection suspended");
        // The client is asked to reconnect at once after any suspension, whatever the cause.
        googleApiClient.connect();
    }


}
