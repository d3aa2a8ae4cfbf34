package com.prilarel.paytren.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiFunction;

/**
 * Stand-in for the app's servers, not the real ones (whose command names and keys are mostly hidden
 * in the app): a small HTTP server on 127.0.0.1 that answers the app's commands from a little state
 * of its own. The app is pointed at it by the setting paytren.server=http://127.0.0.1:PORT (a system
 * property, read by ApiClient2.serverUrl). Tests start it on a free port; by hand:
 * java -cp target/classes:GSON_JAR com.prilarel.paytren.server.StandInServer [port]
 *
 * A request is a JSON object whose "cmd" names the command (keys in any case), sent plain or, as
 * LoginActivity sends it, as Base64 with each Base64 character moved two places back; an encoded
 * request gets its answer encoded the same way. A request without "cmd" is looked up by its URL path.
 * Adding a command is one entry in the constructor. Any other command gets a plain error reply
 * (rescode 99). Serial checks always refuse. A member's first login from a device (the request's "id")
 * asks for an OTP (rescode 85); CONFIRMOTP with that OTP confirms the device, and its next login is answered.
 */
public class StandInServer {

    /** A member: the password is kept as the app sends it, the lowercase hex SHA-256 of the password. */
    public static class Member {
        public final String id;
        public final String passwordHash;
        public String name;
        public String phone;
        public int level;
        public long balance;
        public String idSource = "1";
        public String token = "";
        /** The transaction PIN, which every paying command checks. */
        public String pin = "123456";
        /** The member's sales and payments, newest last: code, date, product, number, status, amount. */
        public final List<JsonObject> history = new ArrayList<>();
        /** The devices (LOGIN's "id") the member has confirmed by OTP. */
        public final Set<String> devices = new HashSet<>();
        /** The device of the last login that asked for an OTP, and the OTP sent for it ("" when none is waiting). */
        public String newDevice = "";
        public String otp = "";

        public Member(String id, String password, String name, String phone, int level, long balance) {
            this.id = id;
            this.passwordHash = sha256Hex(password);
            this.name = name;
            this.phone = phone;
            this.level = level;
            this.balance = balance;
        }
    }

    /** Answers one command: gets the request (keys lower-cased) and returns the reply. */
    public interface Command {
        JsonObject answer(JsonObject request);
    }

    public static final String BASE64_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    private final HttpServer http;
    private final Map<String, Member> members = new HashMap<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final List<JsonObject> received = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    public StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        addMember(new Member("PT0001", "123456", "Member Contoh", "081234567890", 1, 1000000));

        commands.put("LOGIN", this::login);
        // LoginActivity's command is the string resource login_cap, whose value is the words of its name.
        commands.put("LOGIN CAP", this::login);
        commands.put("GETMEMBER", forMember(this::getMember));
        // A registration (REGISTER) carries a serial too, refused the same way.
        for (String serialCheck : new String[] {"CEKSERIAL", "CHECKREGISTRATIONSERIAL", "UPGRADELICENSE", "REGISTER"}) {
            commands.put(serialCheck, request -> reply(1, "Serial tidak valid"));
        }
        // RegistrasiActivity reads the serial's sponsor, its name and its status.
        commands.put("CHECKSERIAL", request -> {
            JsonObject reply = reply(1, "Serial tidak valid");
            reply.addProperty("idsponsor", "");
            reply.addProperty("nama", "");
            reply.addProperty("status", "pasif");
            return reply;
        });
        // The commands of each part of the app.
        HomeCommands.register(this);
        QrCommands.register(this);
        DepositCommands.register(this);
        SalesCommands.register(this);
        DonationCommands.register(this);
        TicketCommands.register(this);
        ProgrammeCommands.register(this);
        ContentCommands.register(this);
    }

    /** Adds (or replaces) the answer to a command. */
    public synchronized void command(String name, Command command) {
        commands.put(name, command);
    }

    /** The member whose uid and token the request carries, or null when the session is not valid. */
    public synchronized Member session(JsonObject request) {
        return session(text(request, "uid"), text(request, "token"));
    }

    /** The member with the uid, when the token is their session's, or null. */
    public synchronized Member session(String uid, String token) {
        Member member = members.get(uid);
        return member == null || member.token.isEmpty() || !member.token.equals(token) ? null : member;
    }

    /** A command for a logged-in member: a request without a valid session is refused. */
    public Command forMember(BiFunction<Member, JsonObject, JsonObject> answer) {
        return request -> {
            Member member = session(request);
            return member == null ? reply(1, "Sesi tidak berlaku") : answer.apply(member, request);
        };
    }

    /** Why the member can't pay the amount with the PIN (a wrong PIN, too little balance), or null when they can. */
    public synchronized String refusal(Member member, String pin, long amount) {
        if (!member.pin.equals(pin)) {
            return "PIN salah";
        }
        return amount > member.balance ? "Saldo tidak cukup" : null;
    }

    /** Takes the amount off the member's balance and adds the sale to their history; returns the sale's code. */
    public synchronized String charge(Member member, long amount, String product, String number) {
        member.balance -= amount;
        String code = "TRX" + (1000 + member.history.size());
        JsonObject sale = new JsonObject();
        sale.addProperty("code", code);
        sale.addProperty("date", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
        sale.addProperty("product", product);
        sale.addProperty("number", number);
        sale.addProperty("status", "SUKSES");
        sale.addProperty("amount", amount);
        member.history.add(sale);
        return code;
    }

    /** Starts a server on the port (0: a free one). */
    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** The value for the setting paytren.server, e.g. http://127.0.0.1:40123 */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public synchronized void addMember(Member member) {
        members.put(member.id, member);
    }

    public synchronized Member member(String id) {
        return members.get(id);
    }

    /** The requests of the command (keys lower-cased) that the server was sent, oldest first. */
    public synchronized List<JsonObject> requests(String command) {
        List<JsonObject> requests = new ArrayList<>();
        for (JsonObject request : received) {
            if (text(request, "cmd").equalsIgnoreCase(command)) {
                requests.add(request);
            }
        }
        return requests;
    }

    /** The last request of the command (keys lower-cased) that the server was sent, or null. */
    public synchronized JsonObject lastRequest(String command) {
        List<JsonObject> requests = requests(command);
        return requests.isEmpty() ? null : requests.get(requests.size() - 1);
    }

    // Commands

    private JsonObject login(JsonObject request) {
        Member member = members.get(text(request, "uid").toUpperCase(Locale.ROOT));
        if (member == null || !member.passwordHash.equals(text(request, "sig"))) {
            return reply(1, "ID atau password salah");
        }
        String device = text(request, "id");
        if (!member.devices.contains(device)) {
            member.newDevice = device;
            member.otp = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
            return reply(85, "Perangkat baru: masukkan kode OTP yang dikirim ke nomor " + member.phone);
        }
        member.token = UUID.randomUUID().toString().replace("-", "");
        JsonObject reply = reply(0, "OK");
        reply.addProperty("agenid", member.id);
        reply.addProperty("token", member.token);
        reply.addProperty("idsource", member.idSource);
        return reply;
    }

    private JsonObject getMember(Member member, JsonObject request) {
        JsonObject reply = reply(0, "OK");
        reply.addProperty("nama", member.name);
        reply.addProperty("hp1", member.phone);
        reply.addProperty("level", member.level);
        reply.addProperty("foto", "");
        return reply;
    }

    // The exchange

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        JsonObject request = object(body);
        boolean encoded = false;
        if (request == null) {
            request = object(unshift(body));
            encoded = request != null;
        }
        if (request == null) {
            request = new JsonObject();
        }
        String answer = answer(request, exchange.getRequestURI().getPath()).toString();
        if (encoded) {
            answer = transform(Base64.getEncoder().encodeToString(answer.getBytes(StandardCharsets.UTF_8)), 2);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", encoded ? "text/plain" : "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JsonObject answer(JsonObject request, String path) {
        JsonObject fields = new JsonObject();
        for (Map.Entry<String, JsonElement> field : request.entrySet()) {
            fields.add(field.getKey().toLowerCase(Locale.ROOT), field.getValue());
        }
        String name = fields.has("cmd") ? text(fields, "cmd").toUpperCase(Locale.ROOT) : path;
        received.add(fields);
        Command command = commands.get(name);
        return command == null ? reply(99, "Perintah tidak dikenal: " + name) : command.answer(fields);
    }

    static JsonObject reply(int rescode, String info) {
        JsonObject reply = new JsonObject();
        reply.addProperty("rescode", rescode);
        reply.addProperty("info", info);
        return reply;
    }

    /** A reply whose rescode is text, as the host's payment, ticket and Doku replies carry it. */
    static JsonObject reply(String rescode, String info) {
        JsonObject reply = new JsonObject();
        reply.addProperty("rescode", rescode);
        reply.addProperty("info", info);
        return reply;
    }

    /** The reply with the table's rows listed under the key, each row's columns under the names given. */
    static JsonObject listing(JsonObject reply, String key, String[][] table, String... names) {
        JsonArray list = new JsonArray();
        for (String[] row : table) {
            JsonObject item = new JsonObject();
            for (int i = 0; i < names.length; i++) {
                item.addProperty(names[i], row[i]);
            }
            list.add(item);
        }
        reply.add(key, list);
        return reply;
    }

    static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** The JSON object in the text, or null. */
    private static JsonObject object(String text) {
        try {
            JsonElement element = JsonParser.parseString(text);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Undoes LoginActivity's encoding: moves the characters two places on, then decodes the Base64. */
    private static String unshift(String text) {
        try {
            return new String(Base64.getMimeDecoder().decode(transform(text, 2)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** Moves each character of the Base64 alphabet n places along it, wrapping round; others stay. */
    public static String transform(String text, int n) {
        int size = BASE64_ALPHABET.length();
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            int i = BASE64_ALPHABET.indexOf(c);
            out.append(i < 0 ? c : BASE64_ALPHABET.charAt(((i + n) % size + size) % size));
        }
        return out.toString();
    }

    public static String sha256Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in server at " + server.url() + " (run the app with -Dpaytren.server=" + server.url() + ")");
    }
}
