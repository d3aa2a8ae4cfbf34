/*
 * Holds the SDK's settings in static fields that every SDK screen shares. PayByQRSDK's setters and
 * UserAPIKeyHandler write the package-private fields, and the screens read them through the public
 * getters. Until they are set, the locale is Indonesian, the server is SERVER_URL_DEV, the minimum
 * transaction is 0, the flags are false and the API key is null.
 */
package com.mivivel.PayByQR;

import android.content.Context;

/** The SDK's settings, set through PayByQRSDK, and the screen in front (the SDK context). */
public class PayByQRProperties {

    /**
     * Set to the host activity by the PayByQRSDK constructor and kept until another PayByQRSDK is
     * built.
     */
    private static Context sdkContext;
    static PayByQRSDK.SDKLocale sdkLocale = PayByQRSDK.SDKLocale.INDONESIAN;
    static PayByQRSDK.ServerURL serverURL = PayByQRSDK.ServerURL.SERVER_URL_DEV;
    static int minimumTransaction;
    /**
     * Checked by the CartData and GoodsData log methods before they write anything.
     */
    static boolean debugMode;
    static boolean polling;
    static boolean usingCustomDialog;
    static String userAPIKey;

    public static Context getSDKContext() {
        return sdkContext;
    }

    public static void setSDKContext(Context context) {
        sdkContext = context;
    }

    public static PayByQRSDK.SDKLocale getSDKLocale() {
        return sdkLocale;
    }

    public static PayByQRSDK.ServerURL getServerURL() {
        return serverURL;
    }

    public static int getMinimumTransaction() {
        return minimumTransaction;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static boolean isPolling() {
        return polling;
    }

    public static boolean isUsingCustomDialog() {
        return usingCustomDialog;
    }

    public static String getUserAPIKey() {
        return userAPIKey;
    }
}
