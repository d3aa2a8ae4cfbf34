/*
 * Keeps its settings in PayByQRProperties and keeps the listener and module in static fields, so
 * every SDK screen reads the values of the most recently built instance. The setup calls must come
 * before startSDK for the screens to see them. closeSDK and notifyTransaction reach only receivers
 * in the same app, through LocalBroadcastManager.
 */
package com.mivivel.PayByQR;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.mivivel.PayByQR.activity.ScanQRActivity;

/**
 * The SDK's entry. The host builds it with its activity and its listener, sets it up and starts a
 * module (1: pay by QR). While the SDK runs, the host tells it the payment result
 * (notifyTransaction) or closes it (closeSDK); both reach the SDK screens as local broadcasts.
 */
public class PayByQRSDK {

    public enum SDKLocale {
        ENGLISH, INDONESIAN
    }

    /** The SDK server that DIMOService talks to. */
    public enum ServerURL {
        SERVER_URL_DEV("https://sdk.qrpayment.example/dimo");

        public final String url;

        ServerURL(String url) {
            this.url = url;
        }
    }

    /**
     * Static, so each new PayByQRSDK replaces the listener that every screen gets through
     * getListener.
     */
    private static PayByQRSDKListener listener;
    /**
     * Read by PaymentSuccessActivity and AlternateDialog: in module 3 they close the SDK whatever
     * the listener answers.
     */
    private static int module;
    private final Activity activity;

    public PayByQRSDK(Activity activity, PayByQRSDKListener listener) {
        this.activity = activity;
        PayByQRSDK.listener = listener;
        PayByQRProperties.setSDKContext(activity);
    }

    public static PayByQRSDKListener getListener() {
        return listener;
    }

    /** The module the SDK was started with. */
    public static int getModule() {
        return module;
    }

    /** Whether TipActivity also polls the invoice status while it waits for the payment result. */
    public void setIsPolling(boolean polling) {
        PayByQRProperties.polling = polling;
    }

    /** Whether results go to the listener's callbackShowDialog instead of the SDK's own screens. */
    public void setIsUsingCustomDialog(boolean usingCustomDialog) {
        PayByQRProperties.usingCustomDialog = usingCustomDialog;
    }

    public void setMinimumTransaction(int minimumTransaction) {
        PayByQRProperties.minimumTransaction = minimumTransaction;
    }

    public void setServerURL(ServerURL serverURL) {
        PayByQRProperties.serverURL = serverURL;
    }

    /** Opens the SDK's scanner screen. */
    public void startSDK(int module) {
        // Stored before the scanner opens, so the screens it leads to can read it.
        PayByQRSDK.module = module;
        activity.startActivity(new Intent(activity, ScanQRActivity.class));
    }

    /** The user API key that the host gave through callbackGenerateUserAPIKey. */
    public String getUserAPIKey() {
        return PayByQRProperties.getUserAPIKey();
    }

    /** Closes every SDK screen. */
    public void closeSDK() {
        // Carries no extras; the action name alone marks the close.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.mivivel.PayByQR.closeSDK"));
    }

    /** Tells the waiting payment screen the result: code 0 is paid; showLayout picks the SDK's result screens over its dialog. */
    public void notifyTransaction(int code, String description, boolean showLayout) {
        // The receiving screen reads the code, the description and showLayout back under these
        // three extra keys.
        Intent intent = new Intent("com.mivivel.PayByQR.notifyTrx");
        intent.putExtra("com.mivivel.PayByQR.intent.extra.notifyCode", code);
        intent.putExtra("com.mivivel.PayByQR.intent.extra.notifyDesc", description);
        intent.putExtra("com.mivivel.PayByQR.intent.extra.notifyLayout", showLayout);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }
}
