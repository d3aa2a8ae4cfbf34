/*
 * Each request method only names its command and fields and leaves the whole exchange to post. The
 * parse methods turn answer text into model objects. parseJSONLoyaltyList turns null text into
 * PayByQRException code 11 and bad text into code 14, while parseJSONInvoiceStatus lets Gson's
 * exception reach the caller. Nothing is kept between calls; every call opens a new connection and
 * uses a new Gson.
 */
package com.mivivel.PayByQR.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mivivel.PayByQR.PayByQRException;
import com.mivivel.PayByQR.PayByQRProperties;
import com.mivivel.PayByQR.R;
import com.mivivel.PayByQR.model.InvoiceStatusResponse;
import com.mivivel.PayByQR.model.LoyaltyListResponse;
import com.prilarel.paytren.Utility.ApiClient2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The SDK's network layer; call it off the main thread. Request form: each method POSTs a JSON
 * object {"cmd": command, "userAPIKey": the user's key, ...its named fields} to the SDK server's
 * address (PayByQRProperties.getServerURL, passed through the app's server setting,
 * ApiClient2.serverUrl); the server answers a JSON object whose "data" holds the answer, an object
 * or an array. A method returns that answer's JSON text, or null when there is no connection (no
 * reply, an HTTP error or a reply without data).
 */
public class DIMOService {

    public static String getInvoiceDetail(Activity activity, String invoiceId, String originalAmount) {
        // originalAmount goes to the server as a JSON string, not a number.
        return post("DIMO_INVOICE_DETAIL", "invoiceID", invoiceId, "originalAmount", originalAmount);
    }

    public static String getInvoiceStatus(Activity activity, String invoiceId) {
        return post("DIMO_INVOICE_STATUS", "invoiceID", invoiceId);
    }

    public static InvoiceStatusResponse parseJSONInvoiceStatus(Activity activity, String json) {
        InvoiceStatusResponse response = new Gson().fromJson(json, InvoiceStatusResponse.class);
        // Keeps the exact answer text next to the parsed fields.
        response.rawJSON = json;
        return response;
    }

    /** The loyalty programs, with the user's balance in each when withFidelitizInfo. */
    public static String getLoyaltyList(Context context, boolean withFidelitizInfo) {
        // Sent as a JSON true or false.
        return post("DIMO_LOYALTY_LIST", "withFidelitizInfo", withFidelitizInfo);
    }

    public static ArrayList<LoyaltyListResponse> parseJSONLoyaltyList(Context context, String json) throws PayByQRException {
        // Null means no connection, since every request method returns null for that.
        if (json == null) {
            throw new PayByQRException(11, context.getString(R.string.error_connection_message), context.getString(R.string.error_connection_detail));
        }
        ArrayList<LoyaltyListResponse> list = new ArrayList<>();
        try {
            // The answer must be a JSON array. An object here throws JSONException, which becomes
            // code 14.
            JSONArray items = new JSONArray(json);
            for (int i = 0; i < items.length(); i++) {
                // Each item is parsed from its own text, so rawJSON holds only that item. One bad
                // item fails the whole list.
                LoyaltyListResponse item = new Gson().fromJson(items.get(i).toString(), LoyaltyListResponse.class);
                item.rawJSON = items.get(i).toString();
                list.add(item);
            }
        } catch (JSONException | JsonParseException e) {
            throw new PayByQRException(14, context.getString(R.string.error_JSON_parser), e.getMessage());
        }
        return list;
    }

    public static String getMerchantNearby(Context context, double latitude, double longitude, String mccCode) {
        // Sent as JSON numbers.
        return post("DIMO_MERCHANT_NEARBY", "latitude", latitude, "longitude", longitude, "mccCode", mccCode);
    }

    public static String getMerchantFiltered(Context context, String cityCode, String mccCode, String keyword, int page) {
        // page is sent as a number; the other filter fields as strings.
        return post("DIMO_MERCHANT_FILTERED", "cityCode", cityCode, "mccCode", mccCode, "keyword", keyword, "page", page);
    }

    public static String getCityFilter(Context context) {
        return post("DIMO_CITY_FILTER");
    }

    public static String getCategoryFilter(Context context) {
        return post("DIMO_CATEGORY_FILTER");
    }

    /** Sends the command with its fields (name, value pairs) and returns the answer's JSON text, or null. */
    private static String post(String command, Object... fields) {
        try {
            JSONObject request = new JSONObject().put("cmd", command).put("userAPIKey", PayByQRProperties.getUserAPIKey());
            // Fields are read as name, value pairs. An odd count throws
            // ArrayIndexOutOfBoundsException and a non-String name throws ClassCastException, and
            // neither is caught here.
            for (int i = 0; i < fields.length; i += 2) {
                // org.json drops a name whose value is null. A NaN or infinite double throws
                // JSONException, so the call returns null.
                request.put((String) fields[i], fields[i + 1]);
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(ApiClient2.serverUrl(PayByQRProperties.getServerURL().url)).openConnection();
            // A timeout throws an IOException and so yields null, after at most 15 s to connect
            // and 30 s for each read.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                // The body is UTF-8, matching the JSON content type. Closing the stream completes
                // the request.
                out.write(request.toString().getBytes("UTF-8"));
            }
            // On any non-200 status the body is never read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    reply.write(buffer, 0, n);
                }
            }
            if (PayByQRProperties.isDebugMode()) {
                // The whole reply is logged, and only in debug mode.
                Log.d("SDK_LOG", command + ": " + reply.toString("UTF-8"));
            }
            // The reply must be a JSON object. An array or plain text throws JSONException and
            // yields null.
            Object data = new JSONObject(reply.toString("UTF-8")).opt("data");
            return data == null ? null : data.toString();
        } catch (IOException | JSONException e) {
            return null;
        }
    }
}
