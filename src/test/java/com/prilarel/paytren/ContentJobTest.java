package com.prilarel.paytren;

import android.support.v4.app.Fragment;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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

    /**
     * Records each request of a command whose reply the app reads only under hidden (blank) keys, so the stand-in
     * does not answer it, and answers as the stand-in answers a command it does not know.
     */
    protected List<JsonObject> requests(final String command) {
        final List<JsonObject> requests = new CopyOnWriteArrayList<>();
        server.command(command, request -> {
            requests.add(request);
            JsonObject reply = new JsonObject();
            reply.addProperty("rescode", 99);
            reply.addProperty("info", "Perintah tidak dikenal: " + command);
            return reply;
        });
        return requests;
    }

    /** Waits until the command was asked, then lets its reply reach the screen. */
    protected static void waitForReply(List<JsonObject> requests) throws Exception {
        waitUntil(() -> !requests.isEmpty());
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(10);
        }
    }

    protected static String field(JsonObject request, String key) {
        return request.has(key) ? request.get(key).getAsString() : null;
    }
}
