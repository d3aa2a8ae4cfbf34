package com.prilarel.paytren.Transaksi.Tiket;

import com.prilarel.paytren.JobTest;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** A ticket job's test, with flights booked on the stand-in server. */
public abstract class TicketTest extends JobTest {

    /** Books the airline's flight for one adult with the fields CheckOutFlightActivity sends (its reply stops at a hidden charset). */
    protected void book(String airline, String date) throws Exception {
        String flight = airline.equals("GA") ? "GA 402" : "JT 25";
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/rtsairline/booking").openConnection();
        connection.setDoOutput(true);
        String body = "{\"agenid\":\"PT0001\",\"token\":\"token-PT0001\",\"acDep\":\"" + airline + "\",\"acRet\":\"\",\"org\":\"CGK\",\"des\":\"DPS\","
                + "\"flight\":\"O\",\"tgl_dep\":\"" + date + "\",\"adt\":\"1\",\"chd\":\"0\",\"inf\":\"0\",\"selectedIDdep\":\"" + flight + "/" + date + "\","
                + "\"cpname\":\"Budi Santoso\",\"cptlp\":\"0812\",\"cpmail\":\"budi@example.com\",\"titadt_1\":\"MR\",\"fnadt_1\":\"Budi\",\"lnadt_1\":\"Santoso\",\"hpadt_1\":\"0812\"}";
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        connection.getResponseCode();
    }
}
