/*
 * Stores the key in PayByQRProperties, where PayByQRSDK.getUserAPIKey reads it; each call replaces
 * the previous key.
 */
package com.mivivel.PayByQR;

/** Given to the host's callbackGenerateUserAPIKey; the host passes the user's API key back through it. */
public class UserAPIKeyHandler {

    public void setUserAPIKey(String userAPIKey) {
        PayByQRProperties.userAPIKey = userAPIKey;
    }
}
