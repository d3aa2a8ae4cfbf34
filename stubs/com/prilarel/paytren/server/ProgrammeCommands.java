package com.prilarel.paytren.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The stand-in server's answers to the commands of Doku, ProFamily/ProCare/ProMitra, academy, e-books, driver sign-up and GMO (Doku, ProCare, PaytrenAcademy, Ibuk).
 *
 * Each member has a programme record: their profile (FETCHPROFILE, completed by SUBMITDATA), their ID card's
 * KYC check (FETCHKYCSTATUS: approve "3" approved, "2" in process), their Doku e-wallet account once
 * REGISTERDOKU opened it (id, balance, customer state: 5 verified) and their ProFamily participants. Doku's
 * answers carry rescode as text, "0000" on success. TRANSFERDOKU tops the account up from the member's balance,
 * with their PIN. Every command but FETCHPROVINCES needs the member's session.
 */
public class ProgrammeCommands {

    /** A member's profile, KYC check, Doku account and ProFamily participants. */
    public static class Programme {
        public final Map<String, String> profile = new HashMap<>();
        public String kycApprove = "3";
        public String idCardImage;
        /** The Doku account's id, null until REGISTERDOKU opened it. */
        public String dokuId;
        public long dokuBalance;
        public int customerState = 1;
        public final JsonArray participants = new JsonArray();
    }

    private static final Map<StandInServer, Map<String, Programme>> PROGRAMMES = new WeakHashMap<>();

    /** The member's programme record on the server, made on first use: an unfinished profile, the ID card approved, no Doku account. */
    public static synchronized Programme of(StandInServer server, StandInServer.Member member) {
        Map<String, Programme> programmes = PROGRAMMES.computeIfAbsent(server, s -> new HashMap<>());
        return programmes.computeIfAbsent(member.id, id -> {
            Programme programme = new Programme();
            String[][] profile = {{"userid", id}, {"nama", member.name}, {"email", id.toLowerCase() + "@contoh.id"}, {"hpagen", member.phone},
                    {"tempatlahir", ""}, {"tanggallahir", "0000-00-00"}, {"alamat", "Jl. Contoh 1"}, {"kota", "Bandung"}, {"kodepos", "40111"},
                    {"pekerjaan", ""}, {"pndk", "0"}, {"negara", "Indonesia"}, {"sex", "L"}, {"ktp", "3273010101800001"}};
            for (String[] field : profile) {
                programme.profile.put(field[0], field[1]);
            }
            programme.idCardImage = "ktp-" + id + ".jpg";
            return programme;
        });
    }

    /** The Doku account with this id, or null. */
    private static synchronized Programme account(StandInServer server, String dokuId) {
        for (Programme programme : PROGRAMMES.computeIfAbsent(server, s -> new HashMap<>()).values()) {
            if (programme.dokuId != null && programme.dokuId.equals(dokuId)) {
                return programme;
            }
        }
        return null;
    }

    static void register(StandInServer server) {
        server.command("FETCHDOKUSTATUS", request -> member(server, request, programme -> programme.dokuId == null
                ? StandInServer.reply("0001", "Belum terdaftar di Doku") : with(StandInServer.reply("0000", "OK"), "dokuid", programme.dokuId)));
        server.command("FETCHBALANCE", request -> ownAccount(server, request, programme -> with(StandInServer.reply("0000", "OK"), "lastBalance", String.valueOf(programme.dokuBalance))));
        server.command("FETCHCUSTOMERSTATE", request -> ownAccount(server, request, programme -> {
            JsonObject reply = StandInServer.reply("0000", "OK");
            JsonObject customer = new JsonObject();
            customer.addProperty("state", programme.customerState);
            reply.add("customer", customer);
            return reply;
        }));
        server.command("FETCHUPGRADEURL", request -> ownAccount(server, request, programme ->
                with(StandInServer.reply("0000", "OK"), "urlUpgrade", server.url() + "/doku/upgrade/" + programme.dokuId)));
        server.command("FETCHKYCSTATUS", request -> member(server, request, programme ->
                with(with(StandInServer.reply("0000", "OK"), "imgktp", programme.idCardImage), "approve", programme.kycApprove)));
        server.command("FETCHPROFILE", request -> member(server, request, programme -> {
            StandInServer.Member member = server.session(request);
            JsonObject reply = StandInServer.reply("0000", "OK");
            JsonObject profile = new JsonObject();
            programme.profile.forEach(profile::addProperty);
            reply.add("profile", profile);
            // The fields LoginActivity2 reads from the same command.
            reply.addProperty("nama", member.name);
            reply.addProperty("hp1", member.phone);
            reply.addProperty("level", member.level);
            reply.addProperty("foto", "");
            return reply;
        }));
        server.command("FETCHPROVINCES", request -> StandInServer.listing(StandInServer.reply("0000", "OK"), "info", HomeCommands.REGIONS, "nama_prov", "nama_kabkot"));
        server.command("SUBMITDATA", request -> member(server, request, programme -> {
            String[][] fields = {{"birthplace", "tempatlahir"}, {"birthdate", "tanggallahir"}, {"address", "alamat"}, {"city", "kota"},
                    {"postalcode", "kodepos"}, {"job", "pekerjaan"}, {"education", "pndk"}, {"country", "negara"}};
            for (String[] field : fields) {
                if (StandInServer.text(request, field[0]).trim().isEmpty()) {
                    return StandInServer.reply("0001", "Data belum lengkap");
                }
            }
            for (String[] field : fields) {
                programme.profile.put(field[1], StandInServer.text(request, field[0]).trim());
            }
            return StandInServer.reply("0000", "Data tersimpan");
        }));
        server.command("REGISTERDOKU", request -> member(server, request, programme -> {
            if (programme.dokuId != null) {
                return with(StandInServer.reply("0000", "Sudah terdaftar"), "dokuId", programme.dokuId);
            }
            String email = StandInServer.text(request, "email");
            int accounts = 0;
            for (Programme other : PROGRAMMES.get(server).values()) {
                if (other.dokuId != null && email.equalsIgnoreCase(other.profile.get("email"))) {
                    return StandInServer.reply("0001", "E-mail sudah terdaftar");
                }
                accounts += other.dokuId == null ? 0 : 1;
            }
            programme.profile.put("email", email);
            programme.dokuId = String.valueOf(1000000001L + accounts);
            return with(StandInServer.reply("0000", "Pendaftaran berhasil"), "dokuId", programme.dokuId);
        }));
        // A top-up of the Doku account from the member's balance, with their PIN.
        server.command("TRANSFERDOKU", request -> {
            StandInServer.Member member = server.session(request);
            Programme programme = account(server, StandInServer.text(request, "dokuid"));
            if (member == null || programme == null) {
                return StandInServer.reply("0002", member == null ? "Sesi tidak berlaku" : "ID Doku tidak dikenal");
            }
            long amount;
            try {
                amount = Long.parseLong(StandInServer.text(request, "amount"));
            } catch (NumberFormatException e) {
                return StandInServer.reply("0003", "Nominal tidak valid");
            }
            String refusal = amount < 1 ? "Nominal tidak valid" : server.refusal(member, StandInServer.text(request, "pin"), amount);
            if (refusal != null) {
                return StandInServer.reply("0001", refusal);
            }
            server.charge(member, amount, "Top up Doku", programme.dokuId);
            programme.dokuBalance += amount;
            return with(StandInServer.reply("0000", "Top up berhasil"), "balancepin", String.valueOf(member.balance));
        });
        server.command("REGISTERPARTICIPANT", server.forMember((member, request) -> {
            String refusal = server.refusal(member, StandInServer.text(request, "pin"), 0);
            if (refusal != null) {
                return StandInServer.reply(1, refusal);
            }
            JsonObject participant = new JsonObject();
            for (String field : new String[] {"name", "identitynumber", "birthdate"}) {
                participant.addProperty(field, StandInServer.text(request, field));
            }
            of(server, member).participants.add(participant);
            return StandInServer.reply(0, "Peserta ProFamily " + StandInServer.text(request, "name") + " terdaftar");
        }));
    }

    interface Answer {
        JsonObject answer(Programme programme);
    }

    /** The answer for the member whose session the request carries, or the refusal of a request without one. */
    private static JsonObject member(StandInServer server, JsonObject request, Answer answer) {
        StandInServer.Member member = server.session(request);
        return member == null ? StandInServer.reply("0002", "Sesi tidak berlaku") : answer.answer(of(server, member));
    }

    /** The answer about the member's own Doku account, named by the request's dokuId. */
    private static JsonObject ownAccount(StandInServer server, JsonObject request, Answer answer) {
        return member(server, request, programme -> programme.dokuId != null && programme.dokuId.equals(StandInServer.text(request, "dokuid"))
                ? answer.answer(programme) : StandInServer.reply("0004", "ID Doku tidak dikenal"));
    }

    private static JsonObject with(JsonObject reply, String key, String value) {
        reply.addProperty(key, value);
        return reply;
    }
}
