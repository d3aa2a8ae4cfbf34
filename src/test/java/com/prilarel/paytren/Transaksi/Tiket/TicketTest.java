package com.prilarel.paytren.Transaksi.Tiket;

import com.prilarel.paytren.JobTest;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/** A ticket job's test, with orders that a screen which stops before sending them sends to the stand-in server. */
public abstract class TicketTest extends JobTest {

    /** Posts the fields (name, value pairs) as a JSON body to the path, as the app's client does. */
    protected void post(String path, String... fields) throws Exception {
        JSONObject body = new JSONObject();
        for (int i = 0; i + 1 < fields.length; i += 2) {
            body.put(fields[i], fields[i + 1]);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        connection.getResponseCode();
    }

    /** Books the airline's flight for one adult with CheckOutFlightActivity's booking fields (its reply stops at a hidden charset). */
    protected void book(String airline, String date) throws Exception {
        post("/rtsairline/booking", "agenid", "PT0001", "token", "token-PT0001", "acDep", airline, "acRet", "", "org", "CGK", "des", "DPS",
                "flight", "O", "tgl_dep", date, "adt", "1", "chd", "0", "inf", "0", "selectedIDdep", (airline.equals("GA") ? "GA 402/" : "JT 25/") + date,
                "cpname", "Budi Santoso", "cptlp", "0812", "cpmail", "budi@example.com", "titadt_1", "MR", "fnadt_1", "Budi", "lnadt_1", "Santoso", "hpadt_1", "0812");
    }
}
