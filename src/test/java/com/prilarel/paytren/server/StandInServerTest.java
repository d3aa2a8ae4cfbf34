package com.prilarel.paytren.server;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class StandInServerTest {
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    private String post(String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            for (int b; (b = in.read()) >= 0; ) {
                answer.write(b);
            }
        }
        return new String(answer.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Sends the JSON as LoginActivity does (MIME Base64 moved two places back) and undoes the same on the answer. */
    private JsonObject postEncoded(String json) throws Exception {
        String body = StandInServer.transform(Base64.getMimeEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)), -2);
        String answer = StandInServer.transform(post(body), -2);
        return JsonParser.parseString(new String(Base64.getMimeDecoder().decode(answer), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private String login(String password) throws Exception {
        return "{\"Cmd\":\"Login cap\",\"Uid\":\"PT0001\",\"Sig\":\"" + StandInServer.sha256Hex(password) + "\",\"Imei\":\"1\",\"Id\":\"x\"}";
    }

    @Test
    public void loginGivesATokenThatGetMemberAccepts() throws Exception {
        JsonObject login = postEncoded(login("123456"));
        assertEquals(0, login.get("rescode").getAsInt());
        assertEquals("PT0001", login.get("agenid").getAsString());
        String token = login.get("token").getAsString();

        JsonObject member = JsonParser.parseString(post("{\"Cmd\":\"GETMEMBER\",\"Uid\":\"PT0001\",\"Token\":\"" + token + "\"}")).getAsJsonObject();
        assertEquals("Member Contoh", member.get("nama").getAsString());
        assertEquals("081234567890", member.get("hp1").getAsString());
        assertEquals(1, member.get("level").getAsInt());
    }

    @Test
    public void wrongPasswordAndWrongTokenAreRefused() throws Exception {
        assertEquals(1, postEncoded(login("654321")).get("rescode").getAsInt());
        JsonObject member = JsonParser.parseString(post("{\"cmd\":\"GETMEMBER\",\"uid\":\"PT0001\",\"token\":\"\"}")).getAsJsonObject();
        assertEquals(1, member.get("rescode").getAsInt());
    }

    @Test
    public void serialCheckAlwaysRefusesAndUnknownCommandsGetAnError() throws Exception {
        assertEquals(1, JsonParser.parseString(post("{\"cmd\":\"CEKSERIAL\",\"serial\":\"ANY\"}")).getAsJsonObject().get("rescode").getAsInt());
        assertEquals(99, JsonParser.parseString(post("{\"cmd\":\"NOSUCH\"}")).getAsJsonObject().get("rescode").getAsInt());
    }
}
