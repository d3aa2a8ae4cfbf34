/*
 * Sends the app's commands to its server and delivers each response as text. Each command method
 * packs a command name and its name, value pairs into one JSON object through send, along with the
 * user id and token read from preferences. send posts that object and shows a progress dialog
 * while it runs. On success it passes the response to the callback; on failure it shows an error
 * dialog. ApiTask is a second path: it posts a caller-supplied string or form body to a URL on an
 * AsyncTask, blocks its worker thread on a synchronous client and reports back in onPostExecute.
 * createRequest, post and the string request build that task for the caller to start, while
 * postWithProgress and the form request start it at once.
 */
package com.prilarel.paytren.Utility;

import android.content.Context;
import android.os.AsyncTask;

import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prilarel.paytren.R;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.Charset;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's client for its server: each named method sends one command, with its fields and the
 * session's user id and token, as a JSON body (a command field and named fields, the form that
 * LoginActivity uses) to the app server, and hands the response text to its callback. The
 * URL-based calls (createRequest, post, request, postWithProgress) post a body to the URL given.
 */
public class ApiClient {

    /** The app server that LoginActivity names; ApiClient2.serverUrl points it elsewhere when set. */
    static final String SERVER_URL = "https://app-server.example:7879/";

    /**
     * A single-method interface, so a lambda can be passed wherever a callback is taken. send
     * hands it the response bytes turned into a String, and ApiTask hands it the text from its
     * response handler.
     */
    public interface ResponseCallback {
        void onResponse(String response);
    }

    /** Callers implement one of the three names; each gets the response. */
    public interface ApiCallback extends ResponseCallback {
        @Override
        default void onResponse(String response) {
            // onResult runs before onSuccess, so an implementation that overrides both gets the
            // same text twice, in that order. Overriding onResponse itself bypasses both.
            onResult(response);
            onSuccess(response);
        }

        default void onResult(String response) {
        }

        default void onSuccess(String response) {
        }
    }

    /**
     * Declares no member of its own. Any ResponseCallback, not only this type, is accepted by the
     * methods here.
     */
    public interface RequestCallback extends ResponseCallback {
    }

    public interface Callback extends ResponseCallback {
    }

    /** Told when a request starts. */
    public interface ApiStartListener {
        /**
         * In both send and ApiTask this is called before the progress dialog is shown.
         */
        void onStart();
    }

    /**
     * Declares nothing beyond onStart, so within this class a listener of this type is only told
     * when a request starts.
     */
    public interface ApiCompletionListener extends ApiStartListener {
    }

    /**
     * Used for dialogs, string resources, preferences and the HTTP calls. Dialogs shown after a
     * response arrives also use it.
     */
    Context context;
    /**
     * Read on every send for PREF_USERID and PREF_TOKEN, so a changed session is picked up by the
     * next request without building a new client.
     */
    PrefsManager prefs;

    public ApiClient(Context context) {
        this.context = context;
        // One PrefsManager per client, built from the same context.
        this.prefs = new PrefsManager(context);
    }

    /** Hidden-string holder: returns its argument unchanged. */
    public static String decode(String s) {
        return s;
    }

    /** Puts the fields, given as name, value pairs, into the object and returns it. */
    static JSONObject fields(JSONObject object, String... fields) {
        // The whole loop sits inside the try. If put throws part way, for example on a null name,
        // the pairs before it stay and the ones after it are skipped. The partly filled object is
        // still returned.
        try {
            // Walks the array in pairs: fields[i] is the name and fields[i + 1] its value. An odd
            // count drops the last name. With three strings, i = 0 puts one pair, then i = 2 fails
            // the test 2 + 1 < 3 and the loop ends.
            for (int i = 0; i + 1 < fields.length; i += 2) {
                // JSONObject.put replaces an existing name, so a later pair with the same name
                // wins. On Android's JSONObject a null value removes the name instead of storing
                // it.
                object.put(fields[i], fields[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    void showError() {
        // The shared failure path for send, and for ApiTask when no error listener was given. It
        // only shows a dialog built from two string resources; no callback is called.
        new DialogHelper(context).showTextDialog(context.getString(R.string.terjadi_kesalahan), context.getString(R.string.coba_beberapa_saat_lagi));
    }

    void send(String cmd, ResponseCallback callback, String... fields) {
        // The shortcut used by almost every command method: no start listener.
        send(cmd, null, callback, fields);
    }

    /**
     * Sends cmd with the fields given as name, value pairs, plus uid and token from the session,
     * showing progress while it runs and an error dialog when the server can't be reached.
     */
    void send(String cmd, final ApiStartListener startListener, final ResponseCallback callback, String... fields) {
        // Session fields go in first and the caller's fields after, so a caller who passes uid or
        // token overrides the stored values. For example, fetchProfile(uid, token, cb) sends the
        // given pair, not the one from preferences. A field named cmd would likewise replace the
        // command.
        JSONObject body = fields(new JSONObject(), "cmd", cmd, "uid", prefs.getString2("PREF_USERID"), "token", prefs.getString2("PREF_TOKEN"));
        // Built before the request so that the same helper both shows and dismisses the progress
        // dialog.
        final DialogHelper dialogHelper = new DialogHelper(context);
        // The JSON object goes as its text form. All results are delivered in the handler
        // callbacks below; this method returns nothing.
        ApiClient2.postRaw(context, SERVER_URL, fields(body, fields).toString(), new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // The listener runs first and the dialog second, so the listener runs before
                // progress is visible.
                if (startListener != null) {
                    startListener.onStart();
                }
                // The false argument makes the dialog not cancelable by the user.
                dialogHelper.showProgress(context.getString(R.string.mohon_tunggu), false, 500);
            }

            @Override
            public void onFinish() {
                // onFinish follows both success and failure, so the dialog closes on either path.
                dialogHelper.dismissProgress();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A null callback drops the response. The bytes become text with the platform
                // default charset.
                if (callback != null) {
                    callback.onResponse(new String(responseBody));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure the callback is never called. The caller learns of it only through
                // this dialog, and any start listener has already run.
                showError();
            }
        });
    }

    /**
     * A request that posts its body as it is to a URL: shows progress (when a title or message is
     * given) and tells the start listener before, then hands the response to the callback, or
     * tells the error listener (or shows the error dialog) when the server can't be reached.
     */
    public class ApiTask extends AsyncTask<Void, Void, String> {
        /**
         * Holds the URL after ApiClient2.serverUrl has processed it once in the constructor; it is
         * not re-resolved per run.
         */
        final String url;
        /**
         * A StringEntity or a UrlEncodedFormEntity, depending on which factory built the task.
         */
        final HttpEntity body;
        final String title;
        final String message;
        final boolean cancelable;
        final ApiStartListener startListener;
        /**
         * When set, it takes the place of the error dialog for failed requests.
         */
        final ApiClient2.ErrorListener errorListener;
        final ResponseCallback callback;
        /**
         * Created with the task, so the dialog shown in onPreExecute is the one dismissed in
         * onPostExecute.
         */
        final DialogHelper dialogHelper = new DialogHelper(context);

        ApiTask(String url, HttpEntity body, String title, String message, boolean cancelable, ApiStartListener startListener, ApiClient2.ErrorListener errorListener, ResponseCallback callback) {
            // Every route into ApiTask passes through this call, so any change to how URLs are
            // formed applies to all of them.
            this.url = ApiClient2.serverUrl(url);
            this.body = body;
            this.title = title;
            this.message = message;
            this.cancelable = cancelable;
            this.startListener = startListener;
            this.errorListener = errorListener;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs before doInBackground, so the listener is told before any network
            // work starts.
            if (startListener != null) {
                startListener.onStart();
            }
            // The title wins over the message; the message is used only when the title is empty.
            // For example, title "" and message "Please wait" shows the message, and both empty
            // shows no dialog. The title must be non-null, and so must the message whenever the
            // title is empty, since isEmpty is called on them.
            String text = title.isEmpty() ? message : title;
            if (!text.isEmpty()) {
                dialogHelper.showProgress(text, cancelable, 0);
            }
        }

        @Override
        protected String doInBackground(Void... nothing) {
            // A one-element array, because the anonymous handler cannot assign a local variable.
            // SyncHttpClient finishes the request and runs the handler before post returns, so the
            // slot is filled or left null by the time it is read.
            final String[] response = new String[1];
            // Runs on AsyncTask's worker thread, so the blocking call does not hold the UI thread.
            // The null fourth argument is the content type.
            new SyncHttpClient().post(context, url, body, null, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    response[0] = responseString;
                }

                // Nothing is stored here, so a failed request leaves response[0] null.
                // onPostExecute reads that null as failure.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                }
            });
            return response[0];
        }

        @Override
        protected void onPostExecute(String response) {
            // Dismissed first on every path, including when no dialog was opened because title and
            // message were both empty.
            dialogHelper.dismissProgress();
            // The error listener, when given, replaces the shared dialog. Only a non-null response
            // reaches the callback, and an empty string counts as success.
            if (response == null && errorListener != null) {
                errorListener.onError();
            } else if (response == null) {
                showError();
            } else if (callback != null) {
                callback.onResponse(response);
            }
        }
    }

    // URL-based requests: createRequest, post and request return the task for the caller to run.

    public ApiTask createRequest(String url, String body, String title, String message, ApiStartListener startListener, ApiClient2.ErrorListener errorListener, ResponseCallback callback) {
        // Wraps the string in a UTF-8 StringEntity and makes the task non-cancelable. The task is
        // returned unstarted, so the caller must execute it, and as an AsyncTask it can be
        // executed only once.
        return new ApiTask(url, new StringEntity(body, "UTF-8"), title, message, false, startListener, errorListener, callback);
    }

    public ApiTask post(String url, String body, String title, String message, ApiStartListener startListener, ApiClient2.ErrorListener errorListener, ResponseCallback callback) {
        // Passes every argument straight through to createRequest.
        return createRequest(url, body, title, message, startListener, errorListener, callback);
    }

    public ApiTask request(String url, String body, String title, String message, ApiStartListener startListener, ApiClient2.ErrorListener errorListener, ResponseCallback callback) {
        // Builds exactly the same task as post; either name can be used.
        return createRequest(url, body, title, message, startListener, errorListener, callback);
    }

    /** Runs at once. */
    public void postWithProgress(String url, String body, String title, String message, ApiStartListener startListener, ApiClient2.ErrorListener errorListener, ResponseCallback callback) {
        // THREAD_POOL_EXECUTOR lets this run alongside other AsyncTasks instead of queuing behind
        // them on the default serial executor.
        createRequest(url, body, title, message, startListener, errorListener, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Posts the form to the URL; runs at once. */
    public void request(String url, List<NameValuePair> form, String title, String message, boolean cancelable, ApiStartListener startListener, ResponseCallback callback) {
        // The form is URL-encoded in UTF-8. No error listener is passed, so a failure shows the
        // shared error dialog. Unlike createRequest, the caller chooses whether the progress
        // dialog can be cancelled.
        new ApiTask(url, new UrlEncodedFormEntity(form, Charset.forName("UTF-8")), title, message, cancelable, startListener, null, callback)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // Session, profile, inbox, device

    public void logout(ResponseCallback callback) {
        // Carries only cmd, uid and token, the three fields every command gets from send.
        send("LOGOUT", callback);
    }

    public void confirmOtp(String id, String otp, ResponseCallback callback) {
        // id and otp are added after the session fields under their own names.
        send("CONFIRMOTP", callback, "id", id, "otp", otp);
    }

    public void getInbox(String lastId, ResponseCallback callback) {
        // Every value here is a String, so lastId is sent as text even when it holds a number.
        send("GETINBOX", callback, "lastId", lastId);
    }

    public void getUnreadCount(ResponseCallback callback) {
        send("GETUNREADCOUNT", callback);
    }

    public void markInboxRead(String id, ResponseCallback callback) {
        send("MARKINBOXREAD", callback, "id", id);
    }

    public void updateToken(String uid, String fcmToken, String longitude, String latitude, ResponseCallback callback) {
        // Passing uid here replaces the stored user id in the body, while token still comes from
        // preferences. fcmToken is a separate name and does not replace token.
        send("UPDATETOKEN", callback, "uid", uid, "fcmToken", fcmToken, "longitude", longitude, "latitude", latitude);
    }

    public void checkUpdate(ResponseCallback callback) {
        send("CHECKUPDATE", callback);
    }

    public void fetchCompanyInfo(ResponseCallback callback) {
        send("FETCHCOMPANYINFO", callback);
    }

    public void fetchAltCompanyInfo(ResponseCallback callback) {
        send("FETCHALTCOMPANYINFO", callback);
    }

    public void fetchProfile(ResponseCallback callback) {
        // Uses the uid and token from preferences.
        send("FETCHPROFILE", callback);
    }

    public void fetchProfile(String uid, String token, ResponseCallback callback) {
        // The given uid and token replace the stored pair in the body, so what is sent is what the
        // caller passes, not the session values.
        send("FETCHPROFILE", callback, "uid", uid, "token", token);
    }

    public void loadProfile(String uid, String token, ResponseCallback callback) {
        // Same override of uid and token as the fetchProfile overload, under LOADPROFILE.
        send("LOADPROFILE", callback, "uid", uid, "token", token);
    }

    public void lookupUser(String destination, String token, ResponseCallback callback) {
        // Only the token is overridden; uid still comes from preferences.
        send("LOOKUPUSER", callback, "destination", destination, "token", token);
    }

    public void checkMember(String destination, String token, ResponseCallback callback) {
        send("CHECKMEMBER", callback, "destination", destination, "token", token);
    }

    public void resetPassword(String mitraId, String phone, ResponseCallback callback) {
        // mitraId and phone are added to the session fields, like any other pair.
        send("RESETPASSWORD", callback, "mitraId", mitraId, "phone", phone);
    }

    public void checkMessengerStatus(String uid, String token, ResponseCallback callback) {
        send("CHECKMESSENGERSTATUS", callback, "uid", uid, "token", token);
    }

    public void registerMessenger(String uid, String pin, String token, ResponseCallback callback) {
        // pin is just one more string field of the body, like every pin in this class.
        send("REGISTERMESSENGER", callback, "uid", uid, "pin", pin, "token", token);
    }

    public void fetchDetail(String id, ResponseCallback callback) {
        send("FETCHDETAIL", callback, "id", id);
    }

    // Registration serial, licence, upgrade, mitra

    public void cekserial(String serial, ResponseCallback callback) {
        // CEKSERIAL, CHECKREGISTRATIONSERIAL and CHECKSERIAL all send the single serial field.
        // Only the command name tells them apart.
        send("CEKSERIAL", callback, "serial", serial);
    }

    public void checkRegistrationSerial(String serial, ResponseCallback callback) {
        send("CHECKREGISTRATIONSERIAL", callback, "serial", serial);
    }

    public void checkSerial(String serial, ResponseCallback callback) {
        send("CHECKSERIAL", callback, "serial", serial);
    }

    public void register(String name, String email, String countryCode, String password, String confirmPassword, ResponseCallback callback) {
        // The three register overloads send the same REGISTER command and differ only in arity (6,
        // 8 and 14 parameters) and in the field names sent. The server can tell them apart only by
        // which names are present.
        send("REGISTER", callback, "name", name, "email", email, "countryCode", countryCode, "password", password, "confirmPassword", confirmPassword);
    }

    public void register(String serial, String email, String phone, String password, String confirmPassword, String name, String pairingCode, ResponseCallback callback) {
        // pairingCode is sent only by this overload.
        send("REGISTER", callback, "serial", serial, "email", email, "phone", phone, "password", password, "confirmPassword", confirmPassword, "name", name, "pairingCode", pairingCode);
    }

    public void register(String reloval, String option, String sponsor, String name, String gender, String serial, String email, String phone, String country, String city, String birthPlace, String birthDate, String idNumber, ResponseCallback callback) {
        // Thirteen caller pairs, so the varargs array holds 26 strings, all put after the session
        // fields. None of its names clash with uid, token or cmd.
        send("REGISTER", callback, "reloval", reloval, "option", option, "sponsor", sponsor, "name", name, "gender", gender, "serial", serial, "email", email, "phone", phone,
                "country", country, "city", city, "birthPlace", birthPlace, "birthDate", birthDate, "idNumber", idNumber);
    }

    public void fetchRegions(ResponseCallback callback) {
        send("FETCHREGIONS", callback);
    }

    public void checkUpgradeLicense(String uid, String token, ResponseCallback callback) {
        // Both the stored and the given uid and token pass through fields; the given ones end up
        // in the body.
        send("CHECKUPGRADELICENSE", callback, "uid", uid, "token", token);
    }

    public void requestLicenseList(String uid, String token, ResponseCallback callback) {
        send("REQUESTLICENSELIST", callback, "uid", uid, "token", token);
    }

    public void upgradeLicense(String serial, String pin, ResponseCallback callback) {
        // serial and pin only; the session pair comes from preferences.
        send("UPGRADELICENSE", callback, "serial", serial, "pin", pin);
    }

    public void checkMemberStatus(ResponseCallback callback) {
        send("CHECKMEMBERSTATUS", callback);
    }

    public void buyUpgradeEpin(String uid, String type, String packageCode, String serial, String agencyId, String pin, String token, ResponseCallback callback) {
        // Seven caller pairs. uid and token override the session values, and the other five are
        // new names.
        send("BUYUPGRADEEPIN", callback, "uid", uid, "type", type, "packageCode", packageCode, "serial", serial, "agencyId", agencyId, "pin", pin, "token", token);
    }

    public void activateMitra(String pin, ResponseCallback callback) {
        // ACTIVATEMITRA and UNREGISTERMITRA send the same single pin field; only cmd differs.
        send("ACTIVATEMITRA", callback, "pin", pin);
    }

    public void unregisterMitra(String pin, ResponseCallback callback) {
        send("UNREGISTERMITRA", callback, "pin", pin);
    }

    public void getMitraStatus(ResponseCallback callback) {
        send("GETMITRASTATUS", callback);
    }

    // Balance, deposit, transfer, mutations

    public void getBalance(String uid, String token, ResponseCallback callback) {
        // GETBALANCE, CHECKBALANCE and REQUESTBALANCE share an identical field list of an
        // overriding uid and token.
        send("GETBALANCE", callback, "uid", uid, "token", token);
    }

    public void checkBalance(String uid, String token, ResponseCallback callback) {
        send("CHECKBALANCE", callback, "uid", uid, "token", token);
    }

    public void requestBalance(String uid, String token, ResponseCallback callback) {
        send("REQUESTBALANCE", callback, "uid", uid, "token", token);
    }

    public void fetchBalance(String dokuId, ResponseCallback callback) {
        // dokuId goes in under its own name; uid and token still come from preferences.
        send("FETCHBALANCE", callback, "dokuId", dokuId);
    }

    public void getDepositInfo(String uid, String token, ResponseCallback callback) {
        send("GETDEPOSITINFO", callback, "uid", uid, "token", token);
    }

    public void loadDepositInfo(String uid, String token, ResponseCallback callback) {
        send("LOADDEPOSITINFO", callback, "uid", uid, "token", token);
    }

    public void fetchDepositHistory(String date, String keyword, ResponseCallback callback) {
        // date and keyword are passed through as given, with no formatting applied here.
        send("FETCHDEPOSITHISTORY", callback, "date", date, "keyword", keyword);
    }

    public void requestDeposit(String type, String uid, String amount, String bankCode, String pin, String token, ResponseCallback callback) {
        // amount is sent as a JSON string, not a number. For example, "50000" arrives as "50000"
        // with quotes, because fields stores String values.
        send("REQUESTDEPOSIT", callback, "type", type, "uid", uid, "amount", amount, "bankCode", bankCode, "pin", pin, "token", token);
    }

    public void requestEpinDeposit(String uid, String amount, String pin, String token, ResponseCallback callback) {
        send("REQUESTEPINDEPOSIT", callback, "uid", uid, "amount", amount, "pin", pin, "token", token);
    }

    public void requestTransactionDeposit(String uid, String amount, String pin, String token, ResponseCallback callback) {
        send("REQUESTTRANSACTIONDEPOSIT", callback, "uid", uid, "amount", amount, "pin", pin, "token", token);
    }

    public void transferDeposit(String uid, String destination, String amount, String note, String token, String pin, ResponseCallback callback) {
        // JSONObject keeps no meaningful order, so the order of these pairs does not matter. Each
        // value reaches the server only by its name.
        send("TRANSFERDEPOSIT", callback, "uid", uid, "destination", destination, "amount", amount, "note", note, "token", token, "pin", pin);
    }

    public void transferEpinDeposit(String uid, String destination, String amount, String note, String token, String pin, ResponseCallback callback) {
        send("TRANSFEREPINDEPOSIT", callback, "uid", uid, "destination", destination, "amount", amount, "note", note, "token", token, "pin", pin);
    }

    public void submitPinDeposit(String amount, String pin, ResponseCallback callback) {
        // There are no uid or token arguments, so the stored ones are used.
        send("SUBMITPINDEPOSIT", callback, "amount", amount, "pin", pin);
    }

    public void getInternationalDepositBanks(ResponseCallback callback) {
        send("GETINTERNATIONALDEPOSITBANKS", callback);
    }

    public void getBankAccounts(ResponseCallback callback) {
        send("GETBANKACCOUNTS", callback);
    }

    public void confirmDeposit(String bank, String amount, String date, String fromAccount, String accountName, ResponseCallback callback) {
        // All five values are strings supplied by the caller; date is sent in whatever form the
        // caller gives.
        send("CONFIRMDEPOSIT", callback, "bank", bank, "amount", amount, "date", date, "fromAccount", fromAccount, "accountName", accountName);
    }

    public void checkDeposit(ResponseCallback callback) {
        send("CHECKDEPOSIT", callback);
    }

    public void loadHistory(ResponseCallback callback) {
        // The no-argument form sends only the session fields; the overload below adds five filter
        // fields under the same command.
        send("LOADHISTORY", callback);
    }

    public void loadHistory(String type, String year, String month, String page, String method, ResponseCallback callback) {
        send("LOADHISTORY", callback, "type", type, "year", year, "month", month, "page", page, "method", method);
    }

    public void getTransactionHistory(ResponseCallback callback) {
        send("GETTRANSACTIONHISTORY", callback);
    }

    // ePIN: packages, agencies, stock, transfer, status

    public void getEpinPackages(String uid, String token, ApiStartListener startListener, ResponseCallback callback) {
        // The only command method that passes a start listener. Its onStart runs just before send
        // shows the progress dialog.
        send("GETEPINPACKAGES", startListener, callback, "uid", uid, "token", token);
    }

    public void buyEpin(String uid, String typeId, String agencyId, String amount, String agency, String pin, String token, ResponseCallback callback) {
        // Both agencyId and agency are sent, each under its own name.
        send("BUYEPIN", callback, "uid", uid, "typeId", typeId, "agencyId", agencyId, "amount", amount, "agency", agency, "pin", pin, "token", token);
    }

    public void getAgensiList(String uid, String type, String area, String kind, String token, ResponseCallback callback) {
        send("GETAGENSILIST", callback, "uid", uid, "type", type, "area", area, "kind", kind, "token", token);
    }

    public void getEpinStock(String uid, String token, ResponseCallback callback) {
        send("GETEPINSTOCK", callback, "uid", uid, "token", token);
    }

    public void checkPinTarget(String destination, String token, ResponseCallback callback) {
        send("CHECKPINTARGET", callback, "destination", destination, "token", token);
    }

    public void transferEpin(String uid, String destination, String pin, String pins, String token, ResponseCallback callback) {
        // pin and pins are separate names, and both go into the body.
        send("TRANSFEREPIN", callback, "uid", uid, "destination", destination, "pin", pin, "pins", pins, "token", token);
    }

    public void getEpinHistory(String uid, String token, ResponseCallback callback) {
        send("GETEPINHISTORY", callback, "uid", uid, "token", token);
    }

    public void getPinList(String uid, String token, ResponseCallback callback) {
        send("GETPINLIST", callback, "uid", uid, "token", token);
    }

    public void checkDestination(String destination, String token, ResponseCallback callback) {
        send("CHECKDESTINATION", callback, "destination", destination, "token", token);
    }

    public void transferPin(String uid, String destination, String password, String pins, String token, ResponseCallback callback) {
        // Same shape as transferEpin, but under TRANSFERPIN and with password in place of pin.
        send("TRANSFERPIN", callback, "uid", uid, "destination", destination, "password", password, "pins", pins, "token", token);
    }

    public void changeEpinStatus(String uid, String invoice, String status, String token, ResponseCallback callback) {
        // CHANGEEPINSTATUS and SETEPINSTATUS send identical fields; only the command name differs.
        send("CHANGEEPINSTATUS", callback, "uid", uid, "invoice", invoice, "status", status, "token", token);
    }

    public void setEpinStatus(String uid, String invoice, String status, String token, ResponseCallback callback) {
        send("SETEPINSTATUS", callback, "uid", uid, "invoice", invoice, "status", status, "token", token);
    }

    // Purchases and bill payment

    public void getProviderList(ResponseCallback callback) {
        send("GETPROVIDERLIST", callback);
    }

    public void getVoucherProducts(ResponseCallback callback) {
        send("GETVOUCHERPRODUCTS", callback);
    }

    public void getProducts(String category, ResponseCallback callback) {
        // category is the single extra field.
        send("GETPRODUCTS", callback, "category", category);
    }

    public void buyVoucher(String productCode, String phone, String pin, ResponseCallback callback) {
        send("BUYVOUCHER", callback, "productCode", productCode, "phone", phone, "pin", pin);
    }

    public void loadCategories(ResponseCallback callback) {
        send("LOADCATEGORIES", callback);
    }

    public void loadProducts(ResponseCallback callback) {
        send("LOADPRODUCTS", callback);
    }

    public void checkCustomer(String phone, ResponseCallback callback) {
        send("CHECKCUSTOMER", callback, "phone", phone);
    }

    public void submitPurchase(String phone, String destination, String pin, ResponseCallback callback) {
        // This 4-parameter overload sends destination. The 5-parameter overload below sends
        // productCode and option instead, both under SUBMITPURCHASE.
        send("SUBMITPURCHASE", callback, "phone", phone, "destination", destination, "pin", pin);
    }

    public void submitPurchase(String productCode, String phone, String option, String pin, ResponseCallback callback) {
        send("SUBMITPURCHASE", callback, "productCode", productCode, "phone", phone, "option", option, "pin", pin);
    }

    public void loadOperatorList(ResponseCallback callback) {
        send("LOADOPERATORLIST", callback);
    }

    public void payBill(String productCode, String customerId, String amount, String pin, ResponseCallback callback) {
        send("PAYBILL", callback, "productCode", productCode, "customerId", customerId, "amount", amount, "pin", pin);
    }

    public void checkBill(String productCode, String customerId, ResponseCallback callback) {
        // Sends the same productCode and customerId as payBill, without amount or pin.
        send("CHECKBILL", callback, "productCode", productCode, "customerId", customerId);
    }

    public void pay(String billing, String idnum, String payType, String pin, ResponseCallback callback) {
        send("PAY", callback, "billing", billing, "idnum", idnum, "payType", payType, "pin", pin);
    }

    public void payWithBalance(String productId, String idnum, String pin, ResponseCallback callback) {
        // PAYWITHBALANCE and PAYWITHALTBALANCE share the same three fields; only cmd differs.
        send("PAYWITHBALANCE", callback, "productId", productId, "idnum", idnum, "pin", pin);
    }

    public void payWithAltBalance(String productId, String idnum, String pin, ResponseCallback callback) {
        send("PAYWITHALTBALANCE", callback, "productId", productId, "idnum", idnum, "pin", pin);
    }

    public void payPartner(String destination, String amount, String description, String pin, ResponseCallback callback) {
        send("PAYPARTNER", callback, "destination", destination, "amount", amount, "description", description, "pin", pin);
    }

    public void fetchIbuks(ResponseCallback callback) {
        send("FETCHIBUKS", callback);
    }

    public void fetchHistory(ResponseCallback callback) {
        send("FETCHHISTORY", callback);
    }

    public void registerPurchase(String name, String phone, String email, String city, String date, String ibukId, String pin, ResponseCallback callback) {
        // Seven caller pairs with no overlap with the session fields.
        send("REGISTERPURCHASE", callback, "name", name, "phone", phone, "email", email, "city", city, "date", date, "ibukId", ibukId, "pin", pin);
    }

    public void fetchCities(ResponseCallback callback) {
        send("FETCHCITIES", callback);
    }

    public void getCities(ResponseCallback callback) {
        // FETCHCITIES and GETCITIES both carry only the session fields.
        send("GETCITIES", callback);
    }

    // Tickets

    public void payTicket(String uid, String token, String orderToken, String email, String pin, ResponseCallback callback) {
        // The given uid and token override the stored ones. orderToken is a separate name and does
        // not replace token.
        send("PAYTICKET", callback, "uid", uid, "token", token, "orderToken", orderToken, "email", email, "pin", pin);
    }

    public void issueFlightTicket(String booking, ResponseCallback callback) {
        send("ISSUEFLIGHTTICKET", callback, "booking", booking);
    }

    public void requestKaiToken(ResponseCallback callback) {
        send("REQUESTKAITOKEN", callback);
    }

    public void requestFlightToken(ResponseCallback callback) {
        send("REQUESTFLIGHTTOKEN", callback);
    }

    public void fetchBandaraList(ResponseCallback callback) {
        send("FETCHBANDARALIST", callback);
    }

    public void getBookingHistory(ResponseCallback callback) {
        send("GETBOOKINGHISTORY", callback);
    }

    public void getFerryRoutes(ResponseCallback callback) {
        send("GETFERRYROUTES", callback);
    }

    // Donation, sedekah, aqiqah, commission

    public void fetchDonationTypes(ResponseCallback callback) {
        send("FETCHDONATIONTYPES", callback);
    }

    public void fetchDonationHistory(ResponseCallback callback) {
        send("FETCHDONATIONHISTORY", callback);
    }

    public void sendDonation(String targetId, String amount, String pin, ResponseCallback callback) {
        // targetId, amount and pin are all strings.
        send("SENDDONATION", callback, "targetId", targetId, "amount", amount, "pin", pin);
    }

    public void fetchQurban(ResponseCallback callback) {
        send("FETCHQURBAN", callback);
    }

    public void payQurban(String qurbanId, String pin, ResponseCallback callback) {
        send("PAYQURBAN", callback, "qurbanId", qurbanId, "pin", pin);
    }

    public void submitPayment(String typeCode, String amount, String pin, ResponseCallback callback) {
        // SUBMITPAYMENT, SUBMITDONATION and SUBMITSEDEKAH each send one id-like field, amount and
        // pin; the field and command names are what differ.
        send("SUBMITPAYMENT", callback, "typeCode", typeCode, "amount", amount, "pin", pin);
    }

    public void submitDonation(String optionId, String amount, String pin, ResponseCallback callback) {
        send("SUBMITDONATION", callback, "optionId", optionId, "amount", amount, "pin", pin);
    }

    public void loadOptions(ResponseCallback callback) {
        send("LOADOPTIONS", callback);
    }

    public void submitSedekah(String tagId, String amount, String pin, ResponseCallback callback) {
        send("SUBMITSEDEKAH", callback, "tagId", tagId, "amount", amount, "pin", pin);
    }

    public void fetchProductiveDonations(ResponseCallback callback) {
        send("FETCHPRODUCTIVEDONATIONS", callback);
    }

    public void checkSedekahNasional(ResponseCallback callback) {
        send("CHECKSEDEKAHNASIONAL", callback);
    }

    public void getSubscriptions(ResponseCallback callback) {
        send("GETSUBSCRIPTIONS", callback);
    }

    public void subscribeSlot(String slot, ResponseCallback callback) {
        // SUBSCRIBESLOT and UNSUBSCRIBESLOT both send the single slot field.
        send("SUBSCRIBESLOT", callback, "slot", slot);
    }

    public void unsubscribeSlot(String slot, ResponseCallback callback) {
        send("UNSUBSCRIBESLOT", callback, "slot", slot);
    }

    public void getAqiqahPackages(ResponseCallback callback) {
        send("GETAQIQAHPACKAGES", callback);
    }

    public void registerAqiqah(String fullName, String bin, String birthPlace, String birthDate, String address, String city, String phone, String email, String job, String packageId, String pin, ResponseCallback callback) {
        // Eleven caller pairs after the session fields; bin is sent under that name as given.
        send("REGISTERAQIQAH", callback, "fullName", fullName, "bin", bin, "birthPlace", birthPlace, "birthDate", birthDate, "address", address, "city", city, "phone", phone, "email", email,
                "job", job, "packageId", packageId, "pin", pin);
    }

    public void checkCommission(ResponseCallback callback) {
        send("CHECKCOMMISSION", callback);
    }

    public void donateCommission(String pin, String transactionId, String amount, ResponseCallback callback) {
        // The parameters start with pin here, unlike most payment methods where pin comes last.
        // Callers must match this order, since every parameter is a String and a swap would still
        // compile.
        send("DONATECOMMISSION", callback, "pin", pin, "transactionId", transactionId, "amount", amount);
    }

    public void donateDeposit(String pin, String amount, ResponseCallback callback) {
        send("DONATEDEPOSIT", callback, "pin", pin, "amount", amount);
    }

    public void checkUmumSedekah(ResponseCallback callback) {
        send("CHECKUMUMSEDEKAH", callback);
    }

    public void fetchKomisi(ResponseCallback callback) {
        send("FETCHKOMISI", callback);
    }

    public void submitKomisi(String pin, String commissionCode, String amount, ResponseCallback callback) {
        // Same pin-first parameter order as donateCommission.
        send("SUBMITKOMISI", callback, "pin", pin, "commissionCode", commissionCode, "amount", amount);
    }

    public void submitSedekahUmum(String pin, String amount, ResponseCallback callback) {
        // Also pin first, then amount.
        send("SUBMITSEDEKAHUMUM", callback, "pin", pin, "amount", amount);
    }

    // Affiliate programmes: academy, ProCare, ProFamily, Protren

    public void checkAcademyRegistration(ResponseCallback callback) {
        send("CHECKACADEMYREGISTRATION", callback);
    }

    public void registerAcademy(String email, String name, String facebook, ResponseCallback callback) {
        send("REGISTERACADEMY", callback, "email", email, "name", name, "facebook", facebook);
    }

    public void loadAcademySchedule(ResponseCallback callback) {
        send("LOADACADEMYSCHEDULE", callback);
    }

    public void loadAcademyHistory(ResponseCallback callback) {
        send("LOADACADEMYHISTORY", callback);
    }

    public void getAcademyDetail(String registrationId, ResponseCallback callback) {
        send("GETACADEMYDETAIL", callback, "registrationId", registrationId);
    }

    public void payAcademy(String registrationId, String pin, ResponseCallback callback) {
        // registrationId is the same field sent by getAcademyDetail.
        send("PAYACADEMY", callback, "registrationId", registrationId, "pin", pin);
    }

    public void loadProCareStatus(ResponseCallback callback) {
        send("LOADPROCARESTATUS", callback);
    }

    public void registerProCare(String pin, String planCode, ResponseCallback callback) {
        // REGISTERPROCARE adds planCode; UNREGISTERPROCARE below sends only pin.
        send("REGISTERPROCARE", callback, "pin", pin, "planCode", planCode);
    }

    public void unregisterProCare(String pin, ResponseCallback callback) {
        send("UNREGISTERPROCARE", callback, "pin", pin);
    }

    public void getParticipants(ResponseCallback callback) {
        send("GETPARTICIPANTS", callback);
    }

    public void getParticipantDetail(String path, ResponseCallback callback) {
        // path is sent as a body field; it does not change the URL the request goes to.
        send("GETPARTICIPANTDETAIL", callback, "path", path);
    }

    public void registerParticipant(String name, String identityNumber, String birthDate, String pin, ResponseCallback callback) {
        // Four caller pairs; birthDate is sent in whatever text form the caller gives.
        send("REGISTERPARTICIPANT", callback, "name", name, "identityNumber", identityNumber, "birthDate", birthDate, "pin", pin);
    }

    public void getProtrenStatus(ResponseCallback callback) {
        send("GETPROTRENSTATUS", callback);
    }

    public void registerProtren(String pin, ResponseCallback callback) {
        // REGISTERPROTREN and UNREGISTERPROTREN send the same pin field.
        send("REGISTERPROTREN", callback, "pin", pin);
    }

    public void unregisterProtren(String pin, ResponseCallback callback) {
        send("UNREGISTERPROTREN", callback, "pin", pin);
    }

    // Doku e-wallet

    public void registerDoku(String uid, String name, String email, String phone, String birthPlace, String birthDate, String address, String city, String postalCode,
                             String sex, String job, String idCardImage, String education, String country, String idNumber, ResponseCallback callback) {
        // Fifteen caller pairs, including uid, which overrides the session id. idCardImage goes in
        // as a string like every other value.
        send("REGISTERDOKU", callback, "uid", uid, "name", name, "email", email, "phone", phone, "birthPlace", birthPlace, "birthDate", birthDate, "address", address,
                "city", city, "postalCode", postalCode, "sex", sex, "job", job, "idCardImage", idCardImage, "education", education, "country", country, "idNumber", idNumber);
    }

    public void submitData(String birthPlace, String birthDate, String option, String address, String city, String postalCode, String job, String education, String country, ResponseCallback callback) {
        // Nine pairs with no uid or token, so the stored pair is sent.
        send("SUBMITDATA", callback, "birthPlace", birthPlace, "birthDate", birthDate, "option", option, "address", address, "city", city, "postalCode", postalCode,
                "job", job, "education", education, "country", country);
    }

    public void fetchDokuStatus(ResponseCallback callback) {
        send("FETCHDOKUSTATUS", callback);
    }

    public void fetchKycStatus(ResponseCallback callback) {
        send("FETCHKYCSTATUS", callback);
    }

    public void fetchCustomerState(String dokuId, ResponseCallback callback) {
        send("FETCHCUSTOMERSTATE", callback, "dokuId", dokuId);
    }

    public void fetchProvinces(ResponseCallback callback) {
        send("FETCHPROVINCES", callback);
    }

    public void fetchUpgradeUrl(String dokuId, ResponseCallback callback) {
        send("FETCHUPGRADEURL", callback, "dokuId", dokuId);
    }

    public void transferDoku(String amount, String pin, String dokuId, ResponseCallback callback) {
        // This overload leaves out dokuToken, so that name is absent from the body rather than
        // sent empty.
        send("TRANSFERDOKU", callback, "amount", amount, "pin", pin, "dokuId", dokuId);
    }

    public void transferDoku(String amount, String pin, String dokuToken, String dokuId, ResponseCallback callback) {
        // Adds dokuToken alongside dokuId under the same TRANSFERDOKU command.
        send("TRANSFERDOKU", callback, "amount", amount, "pin", pin, "dokuToken", dokuToken, "dokuId", dokuId);
    }

    public void checkDokuId(String dokuId, ResponseCallback callback) {
        send("CHECKDOKUID", callback, "dokuId", dokuId);
    }

    public void getTransferResult(String transferId, ResponseCallback callback) {
        send("GETTRANSFERRESULT", callback, "transferId", transferId);
    }

    public void upgradeDoku(String dokuToken, ResponseCallback callback) {
        send("UPGRADEDOKU", callback, "dokuToken", dokuToken);
    }

    public void getDokuActivity(String dokuId, ResponseCallback callback) {
        send("GETDOKUACTIVITY", callback, "dokuId", dokuId);
    }

    public void getDokuToken(String dokuId, ResponseCallback callback) {
        // dokuId is the only extra field; the token comes back in the response text.
        send("GETDOKUTOKEN", callback, "dokuId", dokuId);
    }

    // Content: news, events, inspirasi, SMI, promo claims, receipts

    public void loadNews(ResponseCallback callback) {
        send("LOADNEWS", callback);
    }

    public void getNews(String lastId, String limit, ResponseCallback callback) {
        // lastId and limit are sent as text, for example limit "10" rather than the number 10.
        send("GETNEWS", callback, "lastId", lastId, "limit", limit);
    }

    public void getPromos(String lastId, String limit, ResponseCallback callback) {
        send("GETPROMOS", callback, "lastId", lastId, "limit", limit);
    }

    public void getEvents(String lastId, String category, String limit, ResponseCallback callback) {
        // category sits between lastId and limit in the parameter list; getPromos above has no
        // category.
        send("GETEVENTS", callback, "lastId", lastId, "category", category, "limit", limit);
    }

    public void getRssFeed(ResponseCallback callback) {
        send("GETRSSFEED", callback);
    }

    public void getNewsDetail(String newsId, ResponseCallback callback) {
        send("GETNEWSDETAIL", callback, "newsId", newsId);
    }

    public void getEventDetail(String eventId, ResponseCallback callback) {
        send("GETEVENTDETAIL", callback, "eventId", eventId);
    }

    public void getInspirasiList(ResponseCallback callback) {
        send("GETINSPIRASILIST", callback);
    }

    public void getComments(String timestamp, String code, ResponseCallback callback) {
        // timestamp and code are passed through as given.
        send("GETCOMMENTS", callback, "timestamp", timestamp, "code", code);
    }

    public void postComment(String code, String comment, ResponseCallback callback) {
        send("POSTCOMMENT", callback, "code", code, "comment", comment);
    }

    public void getLikeStatus(String code, ResponseCallback callback) {
        send("GETLIKESTATUS", callback, "code", code);
    }

    public void sendLike(String code, String like, ResponseCallback callback) {
        // like is a string value whose text the caller chooses.
        send("SENDLIKE", callback, "code", code, "like", like);
    }

    public void subscribe(String name, String email, String phone, ResponseCallback callback) {
        // None of these names clash with the session fields.
        send("SUBSCRIBE", callback, "name", name, "email", email, "phone", phone);
    }

    public void getSmiList(ResponseCallback callback) {
        send("GETSMILIST", callback);
    }

    public void getMateri(String urlName, ResponseCallback callback) {
        send("GETMATERI", callback, "urlName", urlName);
    }

    public void registerSmi(String name, String phone, String email, String city, String profession, String sendMateri, String pin, ResponseCallback callback) {
        // sendMateri is a string like every other value, so a yes or no choice must be passed as
        // text.
        send("REGISTERSMI", callback, "name", name, "phone", phone, "email", email, "city", city, "profession", profession, "sendMateri", sendMateri, "pin", pin);
    }

    public void getClaimStatus(ResponseCallback callback) {
        send("GETCLAIMSTATUS", callback);
    }

    public void submitClaim(String productCode, String deliveryCode, String address, String cityCode, ResponseCallback callback) {
        // Four caller pairs, all strings, with no pin.
        send("SUBMITCLAIM", callback, "productCode", productCode, "deliveryCode", deliveryCode, "address", address, "cityCode", cityCode);
    }

    public void registerUmrah(String name, String phone, ResponseCallback callback) {
        send("REGISTERUMRAH", callback, "name", name, "phone", phone);
    }

    public void checkInvoice(String invoiceNo, ResponseCallback callback) {
        // Like every command method it returns nothing. Its callback runs only when the request
        // succeeds; a failure shows the error dialog instead.
        send("CHECKINVOICE", callback, "invoiceNo", invoiceNo);
    }
}
