/*
 * Tests ApiClient and ApiClient2 against a StandInServer, or against the address rewriting alone.
 * Each network test builds its client through clientOfTheStandInServer, which starts the server,
 * points the server property at it and stores a session. The answer comes back through a callback
 * into an AtomicReference that await polls while idling the main looper. After each test, stop
 * clears the property and stops the server, so later tests see the addresses as written.
 */
package com.prilarel.paytren.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.prilarel.paytren.server.StandInServer;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    /**
     * Stays null in tests that never start a server, which is why stop checks it before stopping.
     */
    private StandInServer server;

    @After
    public void stop() {
        // Cleared first, so a test that sets the property without starting a server does not pass
        // it on.
        System.clearProperty(ApiClient2.SERVER_PROPERTY);
        if (server != null) {
            server.stop();
        }
    }

    private ApiClient clientOfTheStandInServer() throws Exception {
        server = StandInServer.start(0);
        // With the property set, ApiClient2.serverUrl sends every address to this server while
        // keeping the path.
        System.setProperty(ApiClient2.SERVER_PROPERTY, server.url());
        Context context = RuntimeEnvironment.getApplication();
        // commit writes at once, so the user id and token are stored before the client is built.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("PREF_USERID", "PT0001").putString("PREF_TOKEN", "t1").commit();
        return new ApiClient(context);
    }

    /** Waits for the answer: loopj and AsyncTask deliver on the main looper, which runs only while the test idles it. */
    private static JSONObject await(AtomicReference<String> answer) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        // Each pass runs the callbacks queued on the main looper, then sleeps 10 ms so the request
        // threads can move on.
        while (answer.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer within 10 s", answer.get());
        return new JSONObject(answer.get());
    }

    @Test
    public void namedCommandGetsTheStandInServersAnswer() throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        clientOfTheStandInServer().getNewsDetail("N7", answer::set);

        JSONObject reply = await(answer);
        // rescode 99 and the command named in the info show that the server received GETNEWSDETAIL
        // as the command.
        assertEquals(99, reply.getInt("rescode"));
        assertEquals("Perintah tidak dikenal: GETNEWSDETAIL", reply.getString("info"));
    }

    @Test
    public void urlRequestGoesToThePathOnTheStandInServer() throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        clientOfTheStandInServer().postWithProgress("https://shop.example/api/gettoken", "{}", "", "", null, null, answer::set);

        // The host is replaced and the path /api/gettoken arrives as the command name.
        assertEquals("Perintah tidak dikenal: /api/gettoken", await(answer).getString("info"));
    }

    @Test
    public void settingPointsServerAddressesAtItsServerKeepingThePath() {
        System.setProperty(ApiClient2.SERVER_PROPERTY, "http://127.0.0.1:5000/");
        // The address is rebuilt from the host part only, so the path, the query string and the
        // trailing slash all survive, and an empty address stays empty.
        assertEquals("http://127.0.0.1:5000/", ApiClient2.serverUrl(ApiClient.SERVER_URL));
        assertEquals("http://127.0.0.1:5000/rtsairline/int/airport", ApiClient2.serverUrl("https://api.example/rtsairline/int/airport"));
        assertEquals("http://127.0.0.1:5000/qr/scan?id=1", ApiClient2.serverUrl("https://qr.example/qr/scan?id=1"));
        assertEquals("", ApiClient2.serverUrl(""));
    }

    @Test
    public void withoutTheSettingAddressesStayAsWritten() {
        assertEquals("https://app-server.example:7879/", ApiClient2.serverUrl(ApiClient.SERVER_URL));
        assertEquals("https://api.deposit.example/va/bnis/", ApiClient2.serverUrl("https://api.deposit.example/va/bnis/"));
    }

    @Test
    public void aPinInACommandOrAScanRequestIsNotWrittenToTheLog() throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        clientOfTheStandInServer().registerMessenger("PT0001", "654321", "t1", answer::set);
        await(answer);
        try {
            // The PIN goes in the JSON body of a request to a scan address.
            ApiClient2.postWithSession(RuntimeEnvironment.getApplication(), "https://scan.example/qr/scan", "{\"pin\":\"654321\"}", null, null, null, null);
        } catch (IllegalArgumentException stop) {
            // the secure post stops at its hidden charset (ApiClient2's body encoding), after the point that logged the body
        }

        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Every log message is checked, and String.valueOf keeps a null message from failing
            // the check itself.
            assertFalse(item.msg, String.valueOf(item.msg).contains("654321"));
        }
    }
}
