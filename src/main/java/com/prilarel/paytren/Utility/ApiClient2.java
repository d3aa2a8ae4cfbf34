/*
 * Sends the app's HTTP requests in two ways: static methods that share one AsyncHttpClient, and
 * instance methods that send ticket commands through an ApiClient. Each static sender first passes
 * the address through serverUrl. For addresses that contain either of two decoded markers, it also
 * installs on the shared client a socket factory built from a bundled CA certificate. Each static
 * sender except fetch also sets the shared client's timeout, so these settings carry over to later
 * calls, fetch included. postJsonOptions does the JSON posting: postEncrypted, postSecure,
 * postPlain and the JSON postWithSession only choose its body-encoding and response-decoding
 * flags, while the params-based postWithSession and postWithProgress send form fields and sort the
 * JSON status of the answer into the success listener, session-expired handling or a message
 * dialog.
 */
package com.prilarel.paytren.Utility;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.loopj.android.http.MySSLSocketFactory;
import com.prilarel.paytren.R;
import com.prilarel.paytren.model.ColumnStrings;
import com.prilarel.paytren.model.ItemRecord;
import com.prilarel.paytren.model.LicenseInfo;
import com.prilarel.paytren.model.RouteRecord;
import com.prilarel.paytren.model.TextUnscrambler;
import com.prilarel.paytren.model.TransferRecord;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient2
{
    /**
     * One client for the whole process: every static method changes its socket factory and timeout
     * in place, so a call sees whatever the previous call left behind.
     */
    private static com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();

    /** The setting (a system property) naming the server that every server address goes to, e.g. http://127.0.0.1:8080. */
    public static final String SERVER_PROPERTY = "paytren.server";

    /**
     * Points a server address at the server that the setting names, keeping its path and query.
     * Without the setting, and for an address that isn't http(s) (a blank one), it stays as written.
     */
    public static String serverUrl(String url) {
        // Read on each call, so changing the property takes effect on the next request without a
        // restart.
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        return url.replaceFirst("^(?i)https?://[^/?#]*", Matcher.quoteReplacement(server.replaceAll("/+$", "")));
    }

    public interface StartListener
    {
        void onStart();
    }

    public interface FinishListener
    {
        void onFinish();
    }

    public interface ErrorListener
    {
        void onError();
    }

    public interface SuccessListener
    {
        void onSuccess(String response) throws JSONException;
    }

    public interface ArrayListener
    {
        void onArray(JSONArray array) throws JSONException;
    }

    /**
     * Posts form params and interprets the JSON answer itself: a matching status reaches
     * successListener, a second status triggers session-expired handling, and any other status
     * shows the answer's message. successListener is called without a null check, so it must be
     * given; the other three listeners may be null.
     */
    public static void postWithSession(final Context context, String url, com.loopj.android.http.RequestParams params, final StartListener startListener, final SuccessListener successListener, final ErrorListener errorListener, final FinishListener finishListener)
    {
        url = serverUrl(url);
        final PrefsManager prefsManager = new PrefsManager(context);

        // Only addresses containing one of the two decoded markers get a custom socket factory;
        // other addresses keep whatever factory the shared client already has.
        if (url.contains(LicenseInfo.decode("")) || url.contains(ApiClient.decode("")))
        {
            try {
                // Load CAs from an InputStream
                KeyStore trusted = MySSLSocketFactory.getKeystoreOfCA(context.getResources().openRawResource(R.raw.__mytreni_com));
                // The second CA replaces the first rather than being added to it, so the key store
                // holds only the CA for the matched marker.
                if(url.contains(LicenseInfo.decode(""))) {
                    trusted = MySSLSocketFactory.getKeystoreOfCA(context.getResources().openRawResource(R.raw._paytren_co_id));
                }
                // Create the socket factory from the key store: it trusts the loaded CA alone
                SSLSocketFactory socketFactory = new SSLSocketFactory(trusted);
                /**
                 * Verify the server's hostname against its certificate
                 */
                socketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
                // Installed on the shared static client, so later requests of any method,
                // including fetch, also use this factory.
                client.setSSLSocketFactory(socketFactory);
            } catch (KeyStoreException e) {
                // Each failure is only printed and the request still goes out, using the factory
                // the client had before.
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnrecoverableKeyException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
        }

        // 10 × 60 × 1000 = 600000 ms, which is ten minutes. That is twice the 300000 ms that the
        // other senders set, and it stays on the shared client until the next call changes it.
        client.setTimeout(10 * 60 * 1000);

        // Each request carries the user's saved language under a decoded key, plus one more fixed
        // decoded pair.
        params.put(ApiClient.decode(""), prefsManager.getLanguage());

        params.put(LicenseInfo.decode(""), ApiClient.decode(
                ""
        ));

        // Logs all params, including the two fields added above, to the debug log.
        Log.d(LicenseInfo.decode(""), params.toString());

        final DialogHelper dialogHelper = new DialogHelper(context);

        // The library invokes onStart before the request and onFinish after either onSuccess or
        // onFailure, so a wait dialog opened in startListener can be closed in finishListener.
        final com.loopj.android.http.AsyncHttpResponseHandler handler = new com.loopj.android.http.AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = "";
                try {
                    // The body is decoded with a named charset; if that name is unsupported,
                    // response stays empty.
                    response = new String(responseBody, ItemRecord.decode(""));
                } catch (UnsupportedEncodingException e) {
                    // After this dialog, the empty response also reaches the empty-answer branch
                    // below, which shows a second dialog.
                    dialogHelper.showTextDialog(XorDecoder24.decode(
                            ""
                    ), ItemRecord.decode(""));
                }

                Log.d(XorDecoder24.decode(""), response);

                if (!response.isEmpty()) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                        // The same status field is read for both comparisons; matching ignores
                        // case.
                        if (jsonObject.getString(ItemRecord.decode("")).equalsIgnoreCase(XorDecoder24.decode(
                                ""
                        ))) {
                            // onSuccess may throw JSONException, and the catch below turns that
                            // into the generic error dialog.
                            successListener.onSuccess(response);
                        } else if(jsonObject.getString(ItemRecord.decode("")).equalsIgnoreCase(XorDecoder24.decode(
                                ""
                        ))) {
                            dialogHelper.handleSessionExpired();
                        } else {
                            // A status that matches neither value is shown with the answer's own
                            // message field; if that field is missing, getString throws and the
                            // catch below runs instead.
                            dialogHelper.showTextDialog(ItemRecord.decode(""), jsonObject.getString(XorDecoder24.decode(
                                    ""
                            )));
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON, a missing status field or a listener's
                        // JSONException all end here.
                        e.printStackTrace();
                        dialogHelper.showTextDialog(ItemRecord.decode(""), context.getString(R.string.kesalahan));
                    }
                } else {
                    dialogHelper.showTextDialog(XorDecoder24.decode(""), ItemRecord.decode(""));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // An error listener fully replaces the default dialog, so it must show its own
                // message if one is wanted.
                if (errorListener != null) {
                    errorListener.onError();
                } else {
                    dialogHelper.showTextDialog(context.getString(R.string.terjadi_kesalahan), context.getString(R.string.coba_beberapa_saat_lagi));
                }
            }

            @Override
            public void onStart() {
                super.onStart();

                if (startListener != null) {
                    startListener.onStart();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

                if (finishListener != null) {
                    finishListener.onFinish();
                }
            }
        };

        // Sent as form params; the host is the one serverUrl chose.
        client.post(url, params, handler);
    }

    /** The session post with a JSON body (the PIN-bearing scan requests): sent as postSecure sends it. */
    public static void postWithSession(Context context, String url, String r, StartListener startListener, SuccessListener successListener, ErrorListener errorListener, FinishListener finishListener) {
        postSecure(context, url, r, startListener, successListener, errorListener, finishListener);
    }

    /**
     * Sends a request with params.
     */
    public static void send(final Context context,  String url, com.loopj.android.http.RequestParams params, final com.loopj.android.http.AsyncHttpResponseHandler responseHandler) {
        // Despite its name, this method sends a GET, with params in the query string, and the
        // caller's handler does all interpretation of the answer.
        url = serverUrl(url);

        if (url.contains(ApiClient.decode("")) || url.contains(LicenseInfo.decode(""))) {
            try {
                // Load CAs from an InputStream
                KeyStore trusted = MySSLSocketFactory.getKeystoreOfCA(context.getResources().openRawResource(R.raw.__mytreni_com));
                if(url.contains(ApiClient.decode(""))) {
                    trusted = MySSLSocketFactory.getKeystoreOfCA(context.getResources().openRawResource(R.raw._paytren_co_id));
                }
                trusted.load(null,null);
                // Create the socket factory from the key store
                MySSLSocketFactory trustAllSocketFactory = new MySSLSocketFactory(trusted);
                /**
                 * Allow all to avoid verification of hostname
                 */
                trustAllSocketFactory.setHostnameVerifier(MySSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
            } catch (KeyStoreException e) {
                e.printStackTrace();
                // Unlike postWithSession, any failure to load the certificate store ends the call
                // without sending the request, so the handler's callbacks never run.
                return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            } catch (CertificateException e) {
                e.printStackTrace();
                return;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return;
            } catch (UnrecoverableKeyException e) {
                e.printStackTrace();
                return;
            } catch (KeyManagementException e) {
                e.printStackTrace();
                return;
            }}

        // 300000 ms is five minutes, left on the shared client afterwards.
        client.setTimeout(300000);
        // The params become the GET query string.
        client.get(url, params, responseHandler);
    }

    /**
     * Sends a request without params.
     */
    public static void fetch(String url, final com.loopj.android.http.ResponseHandlerInterface responseHandler) {
        // Adds no certificate or timeout setup, so it relies on whatever the last static call
        // configured on the shared client.
        url = serverUrl(url);
        client.get(url, responseHandler);
    }


    /**
     * Sends a request with params.
     */
    public static void post(final Context context,  String url, com.loopj.android.http.RequestParams params, final com.loopj.android.http.AsyncHttpResponseHandler responseHandler) {
        url = serverUrl(url);

        // Same certificate setup as postWithSession, but here a setup failure returns without
        // posting.
        if (url.contains(LicenseInfo.decode("")) || url.contains(ApiClient.decode(""))) {
            try {
                // Load CAs from an InputStream
                KeyStore trusted = MySSLSocketFactory.getKeystoreOfCA(context.getResources().openRawResource(R.raw.__mytreni_com));
                if(url.contains(LicenseInfo.decode(""))) {
                    trusted = MySSLSocketFactory.getKeystoreOfCA(context.getResources().openRawResource(R.raw._paytren_co_id));
                }
                // Create the socket factory from the key store: it trusts the loaded CA alone
                SSLSocketFactory socketFactory = new SSLSocketFactory(trusted);
                /**
                 * Verify the server's hostname against its certificate
                 */
                socketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
                client.setSSLSocketFactory(socketFactory);
            } catch (KeyStoreException e) {
                e.printStackTrace();
                return;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return;
            } catch (UnrecoverableKeyException e) {
                e.printStackTrace();
                return;
            } catch (KeyManagementException e) {
                e.printStackTrace();
                return;
            }}

        // Five minutes, as in send.
        client.setTimeout(300000);
        client.post(url, params, responseHandler);
    }

    public interface ProgressListener {
        void onProgress(long bytesWritten, long totalSize);
    }

    /**
     * Core JSON poster: adds the language to the body, optionally encodes the request body and
     * decodes the answer, then hands the answer to successListener unless its status marks an
     * expired session. Unlike postWithSession, other error statuses also reach successListener, so
     * callers such as postEncryptedForArray check the status themselves.
     */
    public static void postJsonOptions(final Context context, String url, String r, final boolean withEncryted, final boolean withDecrypted, final StartListener startListener, final ProgressListener progressListener, final SuccessListener successListener, final ErrorListener errorListener, final FinishListener finishListener) {
        url = serverUrl(url);
        final DialogHelper dialogHelper = new DialogHelper(context);

        if (url.contains(LicenseInfo.decode("")) || url.contains(ApiClient.decode("")))
        {
            try {
                // Load CAs from an InputStream
                KeyStore trusted = MySSLSocketFactory.getKeystoreOfCA(context.getResources().openRawResource(R.raw.__mytreni_com));
                if(url.contains(LicenseInfo.decode(""))) {
                    trusted = MySSLSocketFactory.getKeystoreOfCA(context.getResources().openRawResource(R.raw._paytren_co_id));
                }
                // Create the socket factory from the key store: it trusts the loaded CA alone
                SSLSocketFactory socketFactory = new SSLSocketFactory(trusted);
                /**
                 * Verify the server's hostname against its certificate
                 */
                socketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
                client.setSSLSocketFactory(socketFactory);
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnrecoverableKeyException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
        }

        final PrefsManager prefsManager = new PrefsManager(context);

        JSONObject jsonObject;
        // If r is not a JSON object, the parse below fails and r is sent unchanged, without the
        // language field.
        String dataString = r;

        try {
            jsonObject = new JSONObject(r);
            // Adding the language field with put replaces any value r already has under that key.
            jsonObject.put(ApiClient.decode(""), prefsManager.getLanguage());

            dataString = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        client.setTimeout(300000);

        StringEntity entity = null;

        // With the flag set, the body is first turned into bytes with a named charset, then
        // Base64-encoded with the DEFAULT flags (which break lines every 76 characters), and the
        // result is passed to AppUtils.transform with -2.
        if(withEncryted) {
            String string = null;

            try {
                // Base64-encode the body, then transform it
                string = AppUtils.transform(Base64.encodeToString(dataString.toString().getBytes(ApiClient.decode("")), Base64.DEFAULT), -2);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            try {
                entity = new StringEntity(string);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            try {
                entity = new StringEntity(dataString.toString());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // One handler for all three flag combinations; only onSuccess depends on withDecrypted.
        final com.loopj.android.http.AsyncHttpResponseHandler handler = new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Logs the raw body, decoded with the platform charset, before any decoding of the
                // answer.
                Log.d(ColumnStrings.decode(""), new String(responseBody));

                String response = "";
                try {
                    byte[] responseBytes = responseBody;

                    if (withDecrypted) {
                        // Reverses the request steps in the opposite order: transform with -2
                        // first, then Base64-decode. A body that is not valid Base64 throws
                        // IllegalArgumentException, which the catch below handles.
                        responseBytes = Base64.decode(AppUtils.transform(new String(responseBody), -2), Base64.DEFAULT);
                    }

                    response = new String(responseBytes, RouteRecord.decode(""));
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    response = "";

                    DialogHelper dialogHelper = new DialogHelper(context);
                    dialogHelper.showTextDialog(ColumnStrings.decode(""), RouteRecord.decode(""));
                }

                Log.d(ColumnStrings.decode(""), response);

                if (!response.isEmpty())
                {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                        // Only the session-expired status is singled out; every other parsed
                        // answer goes to the success listener.
                        if(jsonObject.getString(RouteRecord.decode("")).equalsIgnoreCase(ColumnStrings.decode(
                                ""
                        ))) {
                            DialogHelper dialogHelper = new DialogHelper(context);
                            dialogHelper.handleSessionExpired();
                        } else {
                            successListener.onSuccess(response);
                        }
                    } catch (JSONException e) {
                        // Also reached when the success listener throws JSONException, so the user
                        // sees the generic "try again later" dialog.
                        dialogHelper.showTextDialog(context.getString(R.string.terjadi_kesalahan), context.getString(R.string.coba_beberapa_saat_lagi));
                        e.printStackTrace();
                    }
                } else {
                    dialogHelper.showTextDialog(context.getString(R.string.terjadi_kesalahan), context.getString(R.string.coba_beberapa_saat_lagi));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The error body, when there is one, is logged before the listener or dialog runs.
                if (responseBody != null) {
                    Log.d(RouteRecord.decode(""), new String(responseBody));
                }

                if (errorListener != null) {
                    errorListener.onError();
                } else {
                    dialogHelper.showTextDialog(context.getString(R.string.terjadi_kesalahan), context.getString(R.string.coba_beberapa_saat_lagi));
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();

                if (finishListener != null) {
                    finishListener.onFinish();
                }
            }

            @Override
            public void onStart() {
                super.onStart();

                if (startListener != null) {
                    startListener.onStart();
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);

                if (progressListener != null) {
                    progressListener.onProgress(bytesWritten, totalSize);
                }
            }
        };

        // The entity is posted with a decoded content type; the Context lets the library tie the
        // request to it.
        client.post(context, url, entity, ApiClient.decode(
                ""
        ), handler);
    }

    /**
     * Posts r verbatim, without the language field or any encoding, with the same certificate
     * setup as postJsonOptions; the caller's handler interprets the answer.
     */
    public static void postRaw(final Context context, String url, String r, final com.loopj.android.http.AsyncHttpResponseHandler responseHandler) {
        url = serverUrl(url);

        if (url.contains(LicenseInfo.decode("")) || url.contains(ApiClient.decode(""))) {
            try {
                // Load CAs from an InputStream
                KeyStore trusted = MySSLSocketFactory.getKeystoreOfCA(context.getResources().openRawResource(R.raw.__mytreni_com));
                if(url.contains(LicenseInfo.decode(""))) {
                    trusted = MySSLSocketFactory.getKeystoreOfCA(context.getResources().openRawResource(R.raw._paytren_co_id));
                }
                // Create the socket factory from the key store: it trusts the loaded CA alone
                SSLSocketFactory socketFactory = new SSLSocketFactory(trusted);
                /**
                 * Verify the server's hostname against its certificate
                 */
                socketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
                client.setSSLSocketFactory(socketFactory);
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnrecoverableKeyException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
        }

        client.setTimeout(300000);
        StringEntity entity = null;
        try {
            // If building the entity fails, it stays null and the post is still attempted.
            entity = new StringEntity(r);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        client.post(context, url, entity, ApiClient.decode(
                ""
        ), responseHandler);
    }

    /**
     * Encodes the request body but reads the answer as plain text.
     */
    public static void postEncrypted(Context context, String url, String r, StartListener startListener, SuccessListener successListener, ErrorListener errorListener, FinishListener finishListener) {
        boolean withEncrypted = true;
        boolean withDecrypted = false;

        postJsonOptions(context, url, r, withEncrypted, withDecrypted, startListener, null, successListener, errorListener, finishListener);
    }

    /**
     * postEncrypted with the wait dialog shown while it runs: the list of a successful answer goes
     * to the listener; another answer's message is shown.
     */
    public static void postEncryptedForArray(Context context, String url, String r, final ArrayListener arrayListener) {
        // One DialogHelper shows the wait dialog at start and dismisses it at finish, so onFinish
        // closes the same dialog that onStart opened.
        final DialogHelper progress = new DialogHelper(context);
        postEncrypted(context, url, r, new StartListener() {
            @Override
            public void onStart() {
                progress.showWaitDialog();
            }
        }, new SuccessListener() {
            @Override
            public void onSuccess(String response) throws JSONException {
                JSONObject result = new JSONObject(response);
                // Because postJsonOptions forwards error statuses, the status is checked here:
                // only a matching status passes the answer's array on, and a missing array field
                // throws JSONException, which postJsonOptions turns into the generic error dialog.
                if (result.getString(ApiClient.decode("")).equalsIgnoreCase(ApiClient.decode(""))) {
                    arrayListener.onArray(result.getJSONArray(ApiClient.decode("")));
                } else {
                    // Any other status is shown with the answer's own message field.
                    progress.showTextDialog(ApiClient.decode(""), result.getString(ApiClient.decode("")));
                }
            }
        }, null, new FinishListener() {
            @Override
            public void onFinish() {
                // onFinish runs after both success and failure. With no error listener given, a
                // failure shows postJsonOptions's default dialog while this closes the wait
                // dialog.
                progress.dismissProgress();
            }
        });
    }

    /**
     * Encodes the request body and decodes the answer.
     */
    public static void postSecure(Context context, String url, String r, StartListener startListener, SuccessListener successListener, ErrorListener errorListener, FinishListener finishListener) {
        boolean withEncrypted = true;
        boolean withDecrypted = true;

        postJsonOptions(context, url, r, withEncrypted, withDecrypted, startListener, null, successListener, errorListener, finishListener);
    }

    /**
     * Sends the JSON as it is and reads the answer as plain text.
     */
    public static void postPlain(Context context, String url, String r, StartListener startListener, SuccessListener successListener, ErrorListener errorListener, FinishListener finishListener) {
        boolean withEncrypted = false;
        boolean withDecrypted = false;

        postJsonOptions(context, url, r, withEncrypted, withDecrypted, startListener, null, successListener, errorListener, finishListener);
    }

    public static void postWithoutProgress(Context context, final String url, com.loopj.android.http.RequestParams params, final StartListener startListener, final SuccessListener successListener, final ErrorListener errorListener, final FinishListener finishListener) {

        // Same as postWithProgress with no progress listener.
        postWithProgress(context, url, params, startListener, null, successListener, errorListener, finishListener);
    }

    /**
     * Same flow as the params-based postWithSession, with upload progress forwarded and a
     * five-minute timeout instead of ten.
     */
    public static void postWithProgress(final Context context, String url, com.loopj.android.http.RequestParams params, final StartListener startListener, final ProgressListener progressListener, final SuccessListener successListener, final ErrorListener errorListener, final FinishListener finishListener)
    {
        url = serverUrl(url);
        final PrefsManager prefsManager = new PrefsManager(context);

        if (url.contains(LicenseInfo.decode("")) || url.contains(ApiClient.decode("")))
        {
            try {
                // Load CAs from an InputStream
                KeyStore trusted = MySSLSocketFactory.getKeystoreOfCA(context.getResources().openRawResource(R.raw.__mytreni_com));
                if(url.contains(LicenseInfo.decode(""))) {
                    trusted = MySSLSocketFactory.getKeystoreOfCA(context.getResources().openRawResource(R.raw._paytren_co_id));
                }
                // Create the socket factory from the key store: it trusts the loaded CA alone
                SSLSocketFactory socketFactory = new SSLSocketFactory(trusted);
                /**
                 * Verify the server's hostname against its certificate
                 */
                socketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
                client.setSSLSocketFactory(socketFactory);
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnrecoverableKeyException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
        }

        client.setTimeout(300000);

        // Adds the same two fields as postWithSession, so both form senders send the language.
        params.put(ApiClient.decode(""), prefsManager.getLanguage());

        params.put(LicenseInfo.decode(""), ApiClient.decode(
                ""
        ));

        Log.d(LicenseInfo.decode(""), params.toString());

        final DialogHelper dialogHelper = new DialogHelper(context);

        final com.loopj.android.http.AsyncHttpResponseHandler handler = new com.loopj.android.http.AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = "";
                try {
                    // An unsupported charset leads to two dialogs here too: this one and the
                    // empty-answer dialog below.
                    response = new String(responseBody, TextUnscrambler.decode(""));
                } catch (UnsupportedEncodingException e) {
                    dialogHelper.showTextDialog(TransferRecord.decode(
                            ""
                    ), TextUnscrambler.decode(""));
                }

                Log.d(TransferRecord.decode(""), response);

                if (!response.isEmpty()) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                        if (jsonObject.getString(TextUnscrambler.decode("")).equalsIgnoreCase(TransferRecord.decode(
                                ""
                        ))) {
                            // successListener must be non-null; a JSONException it throws ends in
                            // the generic error dialog.
                            successListener.onSuccess(response);
                        } else if(jsonObject.getString(TextUnscrambler.decode("")).equalsIgnoreCase(TransferRecord.decode(
                                ""
                        ))) {
                            dialogHelper.handleSessionExpired();
                        } else {
                            dialogHelper.showTextDialog(TextUnscrambler.decode(""), jsonObject.getString(TransferRecord.decode(
                                    ""
                            )));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dialogHelper.showTextDialog(TextUnscrambler.decode(""), context.getString(R.string.kesalahan));
                    }
                } else {
                    dialogHelper.showTextDialog(TransferRecord.decode(""), TextUnscrambler.decode(""));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (errorListener != null) {
                    errorListener.onError();
                } else {
                    // Shown only when no error listener was given.
                    dialogHelper.showTextDialog(context.getString(R.string.terjadi_kesalahan), context.getString(R.string.coba_beberapa_saat_lagi));
                }
            }

            @Override
            public void onStart() {
                super.onStart();

                if (startListener != null) {
                    startListener.onStart();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

                if (finishListener != null) {
                    finishListener.onFinish();
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);

                if (progressListener != null) {
                    progressListener.onProgress(bytesWritten, totalSize);
                }
            }
        };

        client.post(url, params, handler);
    }

    // The travel partner's calls of the older ticket screens, made on an instance: each sends its
    // command and fields (with the partner's ticket token) through ApiClient, and checkout and
    // submitCustomer post their fields to the URL that the partner gave.

    public interface ApiCallback extends ApiClient.ResponseCallback {
        /**
         * The default onResponse forwards the answer to onSuccess, so implementers only need
         * onSuccess; onSuccess itself does nothing by default.
         */
        @Override
        default void onResponse(String response) {
            onSuccess(response);
        }

        default void onSuccess(String response) {
        }
    }

    /**
     * Instance methods send through this ApiClient, not through the static client and setup above.
     */
    private ApiClient api;

    /**
     * Each instance wraps its own ApiClient built from the given Context.
     */
    public ApiClient2(Context context) {
        api = new ApiClient(context);
    }

    /** Sends a trip search command: the route, dates and passengers, then the fields given in more. */
    private void sendTrip(String cmd, ApiCallback callback, String ticketToken, String origin, String destination, String departDate, String returnDate,
                          String adult, String child, String infant, String... more) {
        // The trip fields come as alternating name and value: eight pairs, 16 entries.
        String[] trip = {"ticketToken", ticketToken, "origin", origin, "destination", destination, "departDate", departDate, "returnDate", returnDate,
                "adult", adult, "child", child, "infant", infant};
        // copyOf grows the array to hold more and pads it with nulls, and arraycopy then fills
        // those slots. For example, with more = {"option", value}, 16 + 2 = 18 entries.
        String[] fields = Arrays.copyOf(trip, trip.length + more.length);
        System.arraycopy(more, 0, fields, trip.length, more.length);
        // The extra fields end up after the trip fields, in the order given.
        api.send(cmd, callback, fields);
    }

    /** Posts the fields as a JSON body to the URL given. */
    private void postTo(String url, ApiCallback callback, String... fields) {
        // The alternating fields are built into a JSON object and posted as its string to the
        // given address. The two empty strings and two nulls are passed as they stand.
        api.postWithProgress(url, ApiClient.fields(new JSONObject(), fields).toString(), "", "", null, null, callback);
    }

    public void searchTrains(String ticketToken, String origin, String destination, String departDate, String returnDate, String adult, String child, String infant, String option, ApiCallback callback) {
        // The four trip calls differ only in command and last field: three send "option", and
        // checkFlightUpdate sends "timestamp".
        sendTrip("SEARCHTRAINS", callback, ticketToken, origin, destination, departDate, returnDate, adult, child, infant, "option", option);
    }

    public void searchFlights(String ticketToken, String origin, String destination, String departDate, String returnDate, String adult, String child, String infant, String option, ApiCallback callback) {
        sendTrip("SEARCHFLIGHTS", callback, ticketToken, origin, destination, departDate, returnDate, adult, child, infant, "option", option);
    }

    public void fetchUpdatedFlights(String ticketToken, String origin, String destination, String departDate, String returnDate, String adult, String child, String infant, String option, ApiCallback callback) {
        sendTrip("FETCHUPDATEDFLIGHTS", callback, ticketToken, origin, destination, departDate, returnDate, adult, child, infant, "option", option);
    }

    public void checkFlightUpdate(String ticketToken, String origin, String destination, String departDate, String returnDate, String adult, String child, String infant, String timestamp, ApiCallback callback) {
        sendTrip("CHECKFLIGHTUPDATE", callback, ticketToken, origin, destination, departDate, returnDate, adult, child, infant, "timestamp", timestamp);
    }

    public void getOrder(String ticketToken, ApiCallback callback) {
        // The smaller commands pass their fields straight to ApiClient as name and value pairs,
        // without sendTrip.
        api.send("GETORDER", callback, "ticketToken", ticketToken);
    }

    public void getSeats(String departDate, String orderDetailId, String subclass, String ticketToken, ApiCallback callback) {
        api.send("GETSEATS", callback, "departDate", departDate, "orderDetailId", orderDetailId, "subclass", subclass, "ticketToken", ticketToken);
    }

    public void cancelOrderDetail(String orderDetailId, String ticketToken, ApiCallback callback) {
        api.send("CANCELORDERDETAIL", callback, "orderDetailId", orderDetailId, "ticketToken", ticketToken);
    }

    /** Sends the passenger form's fields. */
    public void postForm(List<NameValuePair> form, ApiCallback callback) {
        // Flattens each pair into a name followed by its value. Duplicate names are kept in order,
        // and an empty form sends the command with no fields.
        List<String> fields = new ArrayList<String>();
        for (NameValuePair pair : form) {
            fields.add(pair.getName());
            fields.add(pair.getValue());
        }
        // toArray with an empty array gives a String[] sized to the list.
        api.send("POSTFORM", callback, fields.toArray(new String[0]));
    }

    public void checkout(String url, String ticketToken, ApiCallback callback) {
        // Posts only the ticket token to the address the caller passes in.
        postTo(url, callback, "ticketToken", ticketToken);
    }

    public void submitCustomer(String url, String ticketToken, String title, String firstName, String lastName, String email, String phone, ApiCallback callback) {
        // Posts the token and the customer's details as one JSON object to the address the caller
        // passes in.
        postTo(url, callback, "ticketToken", ticketToken, "title", title, "firstName", firstName, "lastName", lastName, "email", email, "phone", phone);
    }
}
