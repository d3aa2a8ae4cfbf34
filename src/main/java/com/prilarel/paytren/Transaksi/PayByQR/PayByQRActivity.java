/*
 * Hosts a QR payment SDK session and settles each scanned invoice through the app's payment API.
 * onCreate takes a user API key and PIN from the launching intent, then configures and starts the
 * SDK, which drives the flow through the listener callbacks. When the SDK asks to pay an invoice,
 * requestPayment builds a JSON request from the stored session preferences and invoice fields,
 * posts it, and reports the outcome back with notifyTransaction. Several callbacks set the
 * activity result for the caller and answer the SDK with flags read from the default shared
 * preferences.
 */
package com.prilarel.paytren.Transaksi.PayByQR;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.mivivel.PayByQR.PayByQRSDK;
import com.mivivel.PayByQR.PayByQRSDKListener;
import com.mivivel.PayByQR.UserAPIKeyHandler;
import com.mivivel.PayByQR.activity.DefaultEULAFragment;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.Crypto;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.Utility.PrefsManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayByQRActivity extends AppCompatActivity implements PayByQRSDKListener {

    /**
     * Created in onCreate and shared by the callbacks and requestPayment, which reads the API key
     * back from it and reports results to it.
     */
    private PayByQRSDK sdk;

    Context context;
    PrefsManager preferences;
    DialogHelper dialogHelper;

    /**
     * Both come from the launching intent's 'pin' and 'userapikey' extras and stay null if the
     * caller leaves them out.
     */
    String pin;
    String userApiKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        preferences = new PrefsManager(context);
        dialogHelper = new DialogHelper(context);

        userApiKey = getIntent().getStringExtra("userapikey");
        pin = getIntent().getStringExtra("pin");

        // Configured before startSDK: polling on, the SDK's own dialogs rather than custom ones, a
        // minimum transaction of 1, and its dev server URL constant.
        sdk = new PayByQRSDK(this, this);
        sdk.setIsPolling(true);
        sdk.setIsUsingCustomDialog(false);
        sdk.setMinimumTransaction(1);
        sdk.setServerURL(PayByQRSDK.ServerURL.SERVER_URL_DEV);
        sdk.startSDK(1);

    }

    @Override
    public Fragment callbackShowEULA() {
        return DefaultEULAFragment.newInstance("http://www.dimo.co.id");
    }

    @Override
    public void callbackEULAStateChanged(boolean isChecked) {
        Log.d("SampleIntegration", "Callback EULA State Change");
        // Persists the EULA checkbox under the pref_show_EULA key; commit writes synchronously
        // before the result is set.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(getString(R.string.pref_show_EULA), isChecked);
        edit.commit();
        // In module 3 the caller receives RESULT_CANCELED unless a later callback replaces it with
        // RESULT_OK.
        if (PayByQRSDK.getModule() == 3) {
            this.setResult(RESULT_CANCELED);
        }
    }

    @Override
    public void callbackGenerateUserAPIKey(UserAPIKeyHandler handler) {
        // Supplies the key passed in by the launching intent; requestPayment later reads it back
        // through sdk.getUserAPIKey for DE48 and DE62.
        handler.setUserAPIKey(userApiKey);
        Log.d("Yoooi", "Callback callbackGenerateUserAPIKey");
    }

    @Override
    public boolean callbackInvalidQRCode() {
        Log.d("SampleIntegration", "Callback Invalid QR Code");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The answer is a flag from the default shared preferences, false when it was never set.
        return preferences.getBoolean(getString(R.string.pref_callback_invalid_qr), false);
    }

    @Override
    public void callbackUserHasCancelTransaction() {
        Log.d("SampleIntegration", "Callback User Has Cancel Transaction");
        if (PayByQRSDK.getModule() == 3) {
            this.setResult(RESULT_CANCELED);

        }
    }

    @Override
    public void callbackPayInvoice(com.mivivel.PayByQR.model.InvoiceModel trxInfo) {
        // Forwards the invoice fields by position: invoiceID goes into the parameter named amount
        // and is sent as DE61, while paidAmount becomes p_amount for DE4.
        requestPayment(pin, trxInfo.invoiceID, trxInfo.paidAmount, trxInfo.merchantName, trxInfo.traceNo, trxInfo.batchNo, trxInfo.terminalID, trxInfo.msisdn, trxInfo.tipAmount, trxInfo.adminFee, trxInfo.merchantFee);
        Log.d("Callback pay", "callbackPayInvoice Amount :" + trxInfo.paidAmount);
    }

    @Override
    public boolean callbackTransactionStatus(int code, String description) {
        Log.d("SampleIntegration", "Callback Transaction Status : code " + code + "description " + description);
        // Only in module 3 does the status set the activity result: code 0 sets RESULT_OK and
        // finishes, and any other code sets RESULT_CANCELED but leaves the screen open. Code 0 is
        // the value requestPayment passes to notifyTransaction on success.
        if (PayByQRSDK.getModule() == 3) {
            if (code == 0) {
                this.setResult(RESULT_OK);
                finish();
            } else {
                this.setResult(RESULT_CANCELED);
            }
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        return preferences.getBoolean(getString(R.string.pref_callback_transaction_status), false);
    }

    @Override
    public void callbackSDKClosed() {
        Log.d("SampleImplementation", "Callback Close SDK");
        // Only module 1 finishes the activity when the SDK closes.
        if (PayByQRSDK.getModule() == 1) {
            finish();
        }
    }

    @Override
    public void callbackLostConnection() {
        Log.d("SampleIntegration", "Callback Connection Lost");
        // The dialog and toast are built with the SDK's context and posted to the UI thread
        // because they touch views. setResult below runs without waiting for the user, while
        // finishing waits for the OK click, which also closes the SDK.
        runOnUiThread( new Runnable() {
            @Override
            public void run() {
                DialogHelper dialogHelper;
                dialogHelper = new DialogHelper(com.mivivel.PayByQR.PayByQRProperties.getSDKContext());
                dialogHelper.showDialog("Error", "Connection failed", false, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        sdk.closeSDK();
                        finish();
                    }
                });
                Toast.makeText(com.mivivel.PayByQR.PayByQRProperties.getSDKContext(), "callbackLostConnection", Toast.LENGTH_SHORT).show();

            }
        });

        this.setResult(RESULT_CANCELED);
    }

    @Override
    public boolean callbackUnknowError() {
        Log.d("SampleIntegration", "Callback Unkown Error");
        this.setResult(RESULT_CANCELED);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        return preferences.getBoolean(getString(R.string.pref_callback_unknown_error), false);
    }

    @Override
    public void callbackAuthenticationError() {
        Log.d("SampleIntegration", "Callback Authentication Error");
        this.setResult(RESULT_CANCELED);

    }

    @Override
    public void callbackActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d("Calback result", "callbackActivityResult");
        // Any activity result relayed by the SDK ends the session: the SDK is closed and this
        // activity finishes whatever the codes are.
        sdk.closeSDK();
        finish();
    }

    @Override
    public void callbackShowDialog(Context context, int errorCode, String errorMessage, com.mivivel.PayByQR.model.LoyaltyModel info) {

    }

    /**
     * Builds one payment request from session preferences, the PIN and the invoice data, posts it,
     * and always answers the SDK through notifyTransaction: 0 on success, 14 on an expired
     * session, and 12 for every other failure, including parse and network errors. A JSONException
     * while building is only logged, and whatever was built so far is still posted.
     */
    public void requestPayment(String pin, final String amount, final int p_amount, String nama, int trace_no, int batch_no, String term_id, String msisdn, int ta_amount, int admin_fee, int merchant_fee) {

        JSONObject post = new JSONObject();
        Crypto crypto = new Crypto();
        JSONObject pt_params = new JSONObject();
        JSONArray params = new JSONArray();

        try {
            // agenid, token and imei are the PREF_USERID, PREF_TOKEN and PREF_IMEI values that
            // LoginActivity2 stores when it logs in.
            post.put("agenid", preferences.getString("PREF_USERID"));
            post.put("token", preferences.getString("PREF_TOKEN"));
            post.put("type", "requestInquiry");
            post.put("via", "apk");
            post.put("pin", pin);
            post.put("cmd", "DimoPayment");
            post.put("imei", preferences.getString("PREF_IMEI"));

            // contents is an array of {id, value} objects, one per field; each one gets a fresh
            // JSONObject because put changes and returns the same object.
            pt_params.put("id", "DE4").put("value", p_amount);
            params.put(pt_params);
            pt_params = new JSONObject();
            pt_params.put("id", "DE43").put("value", nama);
            params.put(pt_params);
            pt_params = new JSONObject();
            pt_params.put("id", "DE48").put("value", sdk.getUserAPIKey());
            params.put(pt_params);
            pt_params = new JSONObject();
            // DE54 is ta_amount zero-padded to 16 digits followed by '00'; for example, 150
            // becomes '0000000000000150' plus '00', 18 characters.
            pt_params.put("id", "DE54").put("value", String.format("%016d", ta_amount)+"00");
            params.put(pt_params);
            pt_params = new JSONObject();
            pt_params.put("id", "DE61").put("value",amount);
            params.put(pt_params);
            pt_params = new JSONObject();
            // DE62 packs fixed-width fields: the API key left-justified to 40, trace number 12
            // digits, batch 3 digits, terminal ID 20, msisdn 40, and admin and merchant fees 12
            // digits each, 139 characters in all; for example, trace_no 7 gives '000000000007'.
            // String.format pads but never truncates, so a longer value widens the string and
            // shifts the fields after it.
            pt_params.put("id", "DE62").put("value",String.format("%-40s%012d%03d%-20s%-40s%012d%012d", sdk.getUserAPIKey(), trace_no, batch_no, term_id, msisdn, admin_fee, merchant_fee));
            params.put(pt_params);
            pt_params = new JSONObject();
            pt_params.put("id", "DE98").put("value","31");
            params.put(pt_params);

            post.put("contents", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient2.postPlain(context, "https://api.qrpayment.example/qr/payment", post.toString(),
                new ApiClient2.StartListener() {
                    @Override
                    public void onStart() {
                    }
                },
                new ApiClient2.SuccessListener() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject transaksi = new JSONObject(response);
                            // Success needs both rescode '0000' and data.message 'MD_API_OK_00'; a
                            // '0000' with any other message is still reported as a failure.
                            if (transaksi.getString("rescode").equalsIgnoreCase("0000")) {

                                JSONObject data = transaksi.getJSONObject("data");

                                if (data.getString("message").equalsIgnoreCase("MD_API_OK_00")) {
                                    sdk.notifyTransaction(0,"PAYMENT SUCCESS",true);
                                } else {
                                    sdk.notifyTransaction(12,"PAYMENT FAILED",true);
                                }

                            } else if (transaksi.getString("rescode").equalsIgnoreCase("0038")) {
                                sdk.notifyTransaction(14,"SESSION EXPIRED",true);
                            } else {
                                sdk.notifyTransaction(12,"PAYMENT FAILED\n" + transaksi.getString("info").toUpperCase(),true);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            sdk.notifyTransaction(12,"PAYMENT FAILED",true);
                        }
                    }
                }, new ApiClient2.ErrorListener() {
                    @Override
                    public void onError() {
                        sdk.notifyTransaction(12,"PAYMENT FAILED",true);
                    }
                }, new ApiClient2.FinishListener() {
                    @Override
                    public void onFinish() {
                    }
                });
    }
}
