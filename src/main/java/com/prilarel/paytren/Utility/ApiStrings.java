package com.prilarel.paytren.Utility;

import android.content.Context;

/**
 * A hidden-string holder (decode returns its argument unchanged) and the ticket screens' client for
 * the travel partner's lists and orders: each call sends its command, with the partner's ticket
 * token, through ApiClient; sendRequest posts to the URL given.
 */
public class ApiStrings {

    public interface ResponseListener extends ApiClient.ResponseCallback {
    }

    ApiClient api;

    public ApiStrings(Context context) {
        api = new ApiClient(context);
    }

    /** Hidden-string holder: returns its argument unchanged. */
    public static String decode(String s) {
        return s;
    }

    public void fetchCountries(String ticketToken, ResponseListener listener) {
        api.send("FETCHCOUNTRIES", listener, "ticketToken", ticketToken);
    }

    public void fetchStations(String ticketToken, ResponseListener listener) {
        api.send("FETCHSTATIONS", listener, "ticketToken", ticketToken);
    }

    public void fetchAirports(String ticketToken, ResponseListener listener) {
        api.send("FETCHAIRPORTS", listener, "ticketToken", ticketToken);
    }

    public void checkOrder(String email, String prefix, String orderToken, ResponseListener listener) {
        api.send("CHECKORDER", listener, "email", email, "prefix", prefix, "orderToken", orderToken);
    }

    public void sendRequest(String url, ResponseListener listener) {
        api.postWithProgress(url, "", "", "", null, null, listener);
    }
}
