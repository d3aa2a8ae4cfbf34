package com.prilarel.paytren.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** The stand-in server's answers to the commands of the home screen, login, registration and licence (MainActivity, root screens, gcm, AboutUs, Promo). */
class HomeCommands {

    static final String[][] INBOX = {
            {"1", "Selamat datang", "Terima kasih telah bergabung.", "2024-01-01 08:00:00"},
            {"2", "Promo", "Ada promo baru minggu ini.", "2024-01-02 08:00:00"}};

    /** The regions of the registration's city picker: province, city. */
    static final String[][] REGIONS = {
            {"DKI Jakarta", "Jakarta Selatan"}, {"Jawa Barat", "Bandung"}, {"Jawa Barat", "Bogor"}, {"Jawa Timur", "Surabaya"}};

    static void register(StandInServer server) {
        // The ids of the inbox messages each member has read.
        Map<String, Set<String>> read = new HashMap<>();
        server.command("LOGOUT", server.forMember((member, request) -> {
            member.token = "";
            return StandInServer.reply(0, "OK");
        }));
        // The OTP of a login from a new device confirms that device for the member ("id": the member's id).
        server.command("CONFIRMOTP", request -> {
            StandInServer.Member member = server.member(StandInServer.text(request, "id").toUpperCase(Locale.ROOT));
            if (member == null || member.otp.isEmpty() || !member.otp.equals(StandInServer.text(request, "otp"))) {
                return StandInServer.reply(1, "Kode OTP salah");
            }
            member.devices.add(member.newDevice);
            member.otp = "";
            return StandInServer.reply(0, "OK");
        });
        server.command("GETUNREADCOUNT", server.forMember((member, request) -> {
            JsonObject reply = StandInServer.reply(0, "OK");
            reply.addProperty("unread", INBOX.length - read.computeIfAbsent(member.id, id -> new HashSet<>()).size());
            return reply;
        }));
        // A page of the inbox: the messages after lastId.
        server.command("GETINBOX", server.forMember((member, request) -> {
            JsonArray inbox = new JsonArray();
            int lastId = Integer.parseInt("0" + StandInServer.text(request, "lastid"));
            for (String[] message : INBOX) {
                if (Integer.parseInt(message[0]) > lastId) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", message[0]);
                    item.addProperty("subject", message[1]);
                    item.addProperty("message", message[2]);
                    item.addProperty("date_sent", message[3]);
                    item.addProperty("idref", "");
                    item.addProperty("idsender", "");
                    item.addProperty("type", 0);
                    item.addProperty("read", read.computeIfAbsent(member.id, id -> new HashSet<>()).contains(message[0]) ? 1 : 0);
                    item.addProperty("img", "");
                    inbox.add(item);
                }
            }
            JsonObject reply = StandInServer.reply(0, "OK");
            reply.add("inbox", inbox);
            return reply;
        }));
        server.command("MARKINBOXREAD", server.forMember((member, request) -> {
            read.computeIfAbsent(member.id, id -> new HashSet<>()).add(StandInServer.text(request, "id"));
            return StandInServer.reply(0, "OK");
        }));
        // The licence list holds no upgrade serial, so the app offers the purchase screen.
        server.command("CHECKUPGRADELICENSE", server.forMember((member, request) -> {
            JsonObject reply = StandInServer.reply(0, "OK");
            reply.add("info", new JsonArray());
            return reply;
        }));
        server.command("FETCHREGIONS", request -> StandInServer.listing(StandInServer.reply(0, "OK"), "info", REGIONS, "nama_prov", "nama_kabkot"));
        server.command("REGISTERUMRAH", server.forMember((member, request) -> StandInServer.reply(0, "Pendaftaran umrah diterima")));
    }
}
