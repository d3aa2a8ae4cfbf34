/*
 * Stand-in for Firebase Crash Reporting (com.google.firebase:firebase-crash), which no registry
 * serves: only the members the app calls. It reports nothing.
 */
package com.google.firebase.crash;

public class FirebaseCrash {

    public static void report(Throwable throwable) {
    }
}
