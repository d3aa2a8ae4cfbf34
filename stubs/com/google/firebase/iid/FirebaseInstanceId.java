/*
 * Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), which no registry serves:
 * only the members the app calls. There is no push service, so there is no token.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** Always null: the stand-in never registers with a push service. */
    public String getToken() {
        return null;
    }
}
