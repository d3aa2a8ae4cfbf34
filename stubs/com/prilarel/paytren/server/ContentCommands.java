package com.prilarel.paytren.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/** The stand-in server's answers to the commands of favourites, news, inspiration, about, complaints and push (Education, Inspirasi, AboutUs, gcm). */
public class ContentCommands {

    /** Each server's push registrations: member id -> the fcmToken, longitude and latitude their device last sent. */
    private static final Map<StandInServer, Map<String, JsonObject>> DEVICES = new WeakHashMap<>();

    static void register(StandInServer server) {
        Map<String, JsonObject> devices = new HashMap<>();
        synchronized (ContentCommands.class) {
            DEVICES.put(server, devices);
        }
        // The complaints each member has filed, by id, with the comments on them.
        Map<String, Map<String, JsonObject>> complaints = new HashMap<>();
        complaints.put("PT0001", new HashMap<>());
        complaints.get("PT0001").put("1", complaint("1", "Deposit", "Deposit belum masuk", "Diproses",
                "Admin", "Sedang kami periksa", "2024-01-03 09:00:00"));

        server.command("FETCHDETAIL", server.forMember((member, request) -> {
            JsonObject complaint = complaints.getOrDefault(member.id, new HashMap<>()).get(StandInServer.text(request, "id"));
            if (complaint == null) {
                return StandInServer.reply(1, "Pengaduan tidak ditemukan");
            }
            JsonObject reply = StandInServer.reply(0, "OK");
            reply.add("pengaduan", complaint);
            return reply;
        }));
        server.command("UPDATETOKEN", server.forMember((member, request) -> {
            JsonObject device = new JsonObject();
            for (String key : new String[] {"fcmtoken", "longitude", "latitude"}) {
                device.addProperty(key, StandInServer.text(request, key));
            }
            synchronized (ContentCommands.class) {
                devices.put(member.id, device);
            }
            return StandInServer.reply(0, "OK");
        }));
    }

    /** The push registration (fcmtoken, longitude, latitude) that UPDATETOKEN stored for the member, or null. */
    public static synchronized JsonObject device(StandInServer server, String memberId) {
        Map<String, JsonObject> devices = DEVICES.get(server);
        return devices == null ? null : devices.get(memberId);
    }

    private static JsonObject complaint(String id, String type, String text, String status, String from, String comment, String date) {
        JsonObject complaint = new JsonObject();
        complaint.addProperty("id", id);
        complaint.addProperty("jenis", type);
        complaint.addProperty("isi", text);
        complaint.addProperty("status", status);
        JsonObject reply = new JsonObject();
        reply.addProperty("dari", from);
        reply.addProperty("isi", comment);
        reply.addProperty("tanggal", date);
        JsonArray comments = new JsonArray();
        comments.add(reply);
        complaint.add("komen", comments);
        return complaint;
    }
}
