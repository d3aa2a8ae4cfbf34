package com.prilarel.paytren.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

/** The stand-in server's answers to the commands of the home screen, login, registration and licence (MainActivity, root screens, gcm, AboutUs, Promo). */
class HomeCommands {

    /** The OTP the stand-in accepts for a login on a new device. */
    static final String OTP = "123456";

    static final String[][] INBOX = {
            {"1", "Selamat datang", "Terima kasih telah bergabung.", "2024-01-01 08:00:00"},
            {"2", "Promo", "Ada promo baru minggu ini.", "2024-01-02 08:00:00"}};

    static void register(StandInServer server) {
        Set<String> read = new HashSet<>();
        server.command("LOGOUT", request -> StandInServer.reply(0, "OK"));
        server.command("GETUNREADCOUNT", request -> {
            JsonObject reply = StandInServer.reply(0, "OK");
            reply.addProperty("unread", server.session(request) == null ? 0 : INBOX.length - read.size());
            return reply;
        });
        // A page of the inbox: the messages after lastId.
        server.command("GETINBOX", request -> {
            JsonArray inbox = new JsonArray();
            int lastId = Integer.parseInt("0" + StandInServer.text(request, "lastid"));
            for (String[] message : server.session(request) == null ? new String[0][] : INBOX) {
                if (Integer.parseInt(message[0]) > lastId) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", message[0]);
                    item.addProperty("subject", message[1]);
                    item.addProperty("message", message[2]);
                    item.addProperty("date_sent", message[3]);
                    item.addProperty("idref", "");
                    item.addProperty("idsender", "");
                    item.addProperty("type", 0);
                    item.addProperty("read", read.contains(message[0]) ? 1 : 0);
                    item.addProperty("img", "");
                    inbox.add(item);
                }
            }
            JsonObject reply = StandInServer.reply(0, "OK");
            reply.add("inbox", inbox);
            return reply;
        });
        server.command("MARKINBOXREAD", request -> {
            read.add(StandInServer.text(request, "id"));
            return StandInServer.reply(0, "OK");
        });
        // The licence list holds no upgrade serial, so the app offers the purchase screen.
        server.command("CHECKUPGRADELICENSE", request -> {
            JsonObject reply = StandInServer.reply(0, "OK");
            reply.add("info", new JsonArray());
            return reply;
        });
        server.command("CONFIRMOTP", request -> OTP.equals(StandInServer.text(request, "otp"))
                ? StandInServer.reply(0, "OK") : StandInServer.reply(1, "Kode OTP salah"));
        server.command("REGISTERUMRAH", request -> server.session(request) == null
                ? StandInServer.reply(1, "Sesi tidak berlaku") : StandInServer.reply(0, "Pendaftaran umrah diterima"));
    }
}
