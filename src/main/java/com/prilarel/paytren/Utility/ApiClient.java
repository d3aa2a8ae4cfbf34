package com.prilarel.paytren.Utility;

import android.content.Context;

import com.prilarel.paytren.R;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's client for its server: each named method sends one command, with its fields and the
 * session's user id and token, as a JSON body (a command field and named fields, the form that
 * LoginActivity uses) to the app server, and hands the response text to its callback.
 */
public class ApiClient {

    /** The app server that LoginActivity names; ApiClient2.serverUrl points it elsewhere when set. */
    static final String SERVER_URL = "https://app-server.example:7879/";

    public interface ResponseCallback {
        void onResponse(String response);
    }

    Context context;
    PrefsManager prefs;

    public ApiClient(Context context) {
        this.context = context;
        this.prefs = new PrefsManager(context);
    }

    /** Hidden-string holder: returns its argument unchanged. */
    public static String decode(String s) {
        return s;
    }

    /**
     * Sends cmd with the fields given as name, value pairs, plus uid and token from the session,
     * showing progress while it runs and an error dialog when the server can't be reached.
     */
    void send(String cmd, final ResponseCallback callback, String... fields) {
        JSONObject body = new JSONObject();
        try {
            body.put("cmd", cmd);
            body.put("uid", prefs.getString2("PREF_USERID"));
            body.put("token", prefs.getString2("PREF_TOKEN"));
            for (int i = 0; i + 1 < fields.length; i += 2) {
                body.put(fields[i], fields[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final DialogHelper dialogHelper = new DialogHelper(context);
        ApiClient2.postRaw(context, SERVER_URL, body.toString(), new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                dialogHelper.showProgress(context.getString(R.string.mohon_tunggu), false, 500);
            }

            @Override
            public void onFinish() {
                dialogHelper.dismissProgress();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (callback != null) {
                    callback.onResponse(new String(responseBody));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dialogHelper.showTextDialog(context.getString(R.string.terjadi_kesalahan), context.getString(R.string.coba_beberapa_saat_lagi));
            }
        });
    }

    public void fetchDonationTypes(ResponseCallback callback) {
        send("FETCHDONATIONTYPES", callback);
    }

    public void sendDonation(String targetId, String amount, String pin, ResponseCallback callback) {
        send("SENDDONATION", callback, "targetId", targetId, "amount", amount, "pin", pin);
    }
}
