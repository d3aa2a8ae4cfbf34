/*
 * Shared helpers for the content-screen tests, all acting on the one MainActivity that startMain()
 * builds and stores.
 */
package com.prilarel.paytren;

import android.support.v4.app.Fragment;

import com.google.gson.JsonObject;


import org.robolectric.Robolectric;

/** The content screens' job tests: the app from its start, and the requests of commands the stand-in does not answer. */
public abstract class ContentJobTest extends JobTest {
    protected MainActivity activity;

    protected void startMain() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    protected void tap(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Waits until the command was asked (the stand-in answers it as a command it does not know), then lets its reply reach the screen. */
    protected void waitForReply(final String command) throws Exception {
        // Once the request has been seen, twenty rounds of idle() with a 10 ms sleep, about 200 ms
        // in all, give the reply's callback time to be posted to the main looper and run.
        waitUntil(() -> !server.requests(command).isEmpty());
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(10);
        }
    }

    protected static String field(JsonObject request, String key) {
        // Returns null when the request lacks the key, rather than throwing.
        return request.has(key) ? request.get(key).getAsString() : null;
    }
}
