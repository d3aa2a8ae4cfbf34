package com.prilarel.paytren.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The stand-in server's answers to the commands of flight, train, ferry and movie tickets (Transaksi/Tiket, Flight,
 * Train, Ferry, Movies). Flights: a small timetable flown on every route, and the members' bookings, which are
 * booked, paid from the balance (issued) or cancelled.
 */
class TicketCommands {

    /** The airlines: code and name. */
    static final String[][] AIRLINES = {{"GA", "Garuda Indonesia"}, {"JT", "Lion Air"}, {"QZ", "Indonesia AirAsia"}};
    /** Each airline's daily flight, flown on every route: airline, flight number, departure time, minutes, fare a seat. */
    static final String[][] FLIGHTS = {{"GA", "GA 402", "06:00", "95", "1150000"}, {"JT", "JT 25", "09:30", "100", "780000"},
            {"QZ", "QZ 7510", "14:15", "90", "820000"}};
    static final int SEATS = 9;
    /** Minutes a booking waits for its payment. */
    static final int PAY_WITHIN = 120;

    private final StandInServer server;
    /** The flight bookings by transaction number, oldest first, in the shape of the detail the app reads. */
    private final Map<String, JsonObject> bookings = new LinkedHashMap<>();

    private TicketCommands(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer server) {
        TicketCommands tickets = new TicketCommands(server);
        server.command("GETBALANCE", request -> {
            StandInServer.Member member = server.session(request);
            if (member == null) {
                return StandInServer.reply(1, "Sesi tidak berlaku");
            }
            JsonObject reply = StandInServer.reply(0, "OK");
            reply.addProperty("saldo", member.balance);
            return reply;
        });
        server.command("/rtsairline/airport", tickets::airlines);
        server.command("/rtsairline/schedule", tickets::schedule);
        server.command("/rtsairline/scheduleclass", tickets::schedule);
        server.command("/rtsairline/booking", tickets::book);
        server.command("GETBOOKINGHISTORY", tickets::history);
        server.command("/rtsairline/trxdetail", tickets::detail);
        server.command("/rtsairline/issued", tickets::issue);
        server.command("/rtsairline/cancelbook", tickets::cancel);
        server.command("/rtsairline/sendmail", request -> tickets.issuedOnly(request, "E-tiket telah dikirim ke "));
        server.command("/rtsairline/ticket", request -> tickets.issuedOnly(request, null));
    }

    /** The member of a ticket request, which carries agenid and token. */
    private StandInServer.Member agent(JsonObject request) {
        JsonObject session = new JsonObject();
        session.addProperty("uid", StandInServer.text(request, "agenid"));
        session.addProperty("token", StandInServer.text(request, "token"));
        return server.session(session);
    }

    private static JsonObject ticketReply(String rescode, String info) {
        JsonObject reply = new JsonObject();
        reply.addProperty("rescode", rescode);
        reply.addProperty("info", info);
        return reply;
    }

    private static String[] flight(String number) {
        for (String[] flight : FLIGHTS) {
            if (flight[1].equals(number)) {
                return flight;
            }
        }
        return null;
    }

    /** The flight's one leg on the date: number, route, departure and arrival (times in the pattern given), minutes. */
    private static JsonObject leg(String[] flight, String date, String org, String des, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
        JsonObject leg = new JsonObject();
        leg.addProperty("FlightNo", flight[1]);
        leg.addProperty("STD", org);
        leg.addProperty("STA", des);
        try {
            long departs = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).parse(date + " " + flight[2]).getTime();
            leg.addProperty("ETD", format.format(new Date(departs)));
            leg.addProperty("ETA", format.format(new Date(departs + Integer.parseInt(flight[3]) * 60000L)));
        } catch (ParseException e) {
            leg.addProperty("ETD", date);
            leg.addProperty("ETA", date);
        }
        leg.addProperty("Durasi", Integer.parseInt(flight[3]));
        return leg;
    }

    /** The airlines the schedule screens name and show (the domestic airport reply that the app stores; its fields are hidden). */
    private JsonObject airlines(JsonObject request) {
        JsonArray airlines = new JsonArray();
        for (String[] airline : AIRLINES) {
            JsonObject item = new JsonObject();
            item.addProperty("ac", airline[0]);
            item.addProperty("airline", airline[1]);
            item.addProperty("logo", "");
            airlines.add(item);
        }
        JsonObject reply = ticketReply("0000", "OK");
        reply.add("airline", airlines);
        return reply;
    }

    /** One airline's flights on the route (also their fare classes), there and (for flight R) back; a fare's id is the flight number and date. */
    private JsonObject schedule(JsonObject request) {
        JsonObject result = new JsonObject();
        JsonObject reply = ticketReply("0000", "OK");
        reply.add("result", result);
        String ac = StandInServer.text(request, "ac");
        result.addProperty("ac", ac);
        result.addProperty("flight", StandInServer.text(request, "flight"));
        String[] flight = null;
        for (String[] each : FLIGHTS) {
            flight = each[0].equals(ac) ? each : flight;
        }
        if (agent(request) == null || flight == null) {
            result.addProperty("error_code", "001");
            result.addProperty("error_msg", agent(request) == null ? "Sesi tidak berlaku" : "Penerbangan tidak tersedia");
            return reply;
        }
        result.addProperty("error_code", "000");
        JsonObject schedule = new JsonObject();
        String org = StandInServer.text(request, "org");
        String des = StandInServer.text(request, "des");
        schedule.add("departure", offer(flight, StandInServer.text(request, "tgl_dep"), org, des, "selectedIDdep"));
        schedule.add("return", "R".equals(StandInServer.text(request, "flight"))
                ? offer(flight, StandInServer.text(request, "tgl_ret"), des, org, "selectedIDret") : new JsonArray());
        result.add("schedule", schedule);
        return reply;
    }

    private static JsonArray offer(String[] flight, String date, String org, String des, String idKey) {
        JsonObject fare = new JsonObject();
        fare.addProperty("SubClass", "Y");
        fare.addProperty("SeatAvb", SEATS);
        fare.addProperty("TotalFare", Long.parseLong(flight[4]));
        fare.addProperty(idKey, flight[1] + "/" + date);
        JsonArray segment = new JsonArray();
        segment.add(fare);
        JsonArray fares = new JsonArray();
        fares.add(segment);
        JsonArray legs = new JsonArray();
        legs.add(leg(flight, date, org, des, "yyyy-MM-dd HH:mm"));
        JsonObject entry = new JsonObject();
        entry.add("Flights", legs);
        entry.add("Fares", fares);
        JsonArray offers = new JsonArray();
        offers.add(entry);
        return offers;
    }

    /** The journey of the chosen fare (its id: flight number / date), or null. */
    private static JsonObject journey(String fareIds, String ac, String org, String des) {
        String[] id = fareIds.split(",")[0].split("/");
        String[] flight = id.length == 2 ? flight(id[0]) : null;
        if (flight == null) {
            return null;
        }
        JsonArray legs = new JsonArray();
        legs.add(leg(flight, id[1], org, des, "yyyy-MM-dd HH:mm:ss"));
        JsonObject journey = new JsonObject();
        journey.addProperty("ac", ac);
        journey.addProperty("org", org);
        journey.addProperty("des", des);
        journey.add("detail", legs);
        journey.addProperty("fare", Long.parseLong(flight[4]));
        return journey;
    }

    /** Books the chosen flights for the passengers, to be paid later (CheckOutFlightActivity's booking fields). */
    private JsonObject book(JsonObject request) {
        StandInServer.Member member = agent(request);
        if (member == null) {
            return ticketReply("0038", "Sesi tidak berlaku");
        }
        String org = StandInServer.text(request, "org");
        String des = StandInServer.text(request, "des");
        boolean roundTrip = "R".equals(StandInServer.text(request, "flight"));
        JsonObject departure = journey(StandInServer.text(request, "selectediddep"), StandInServer.text(request, "acdep"), org, des);
        JsonObject back = roundTrip ? journey(StandInServer.text(request, "selectedidret"), StandInServer.text(request, "acret"), des, org) : null;
        if (departure == null || roundTrip && back == null) {
            return ticketReply("0001", "Penerbangan tidak ditemukan");
        }
        String notrx = "TKT" + (1000 + bookings.size());
        int seats = 0;
        long fare = departure.get("fare").getAsLong() + (back == null ? 0 : back.get("fare").getAsLong());
        long price = 0;
        JsonArray passengers = new JsonArray();
        String[][] types = {{"adt", "A", "10"}, {"chd", "C", "10"}, {"inf", "I", "1"}};
        for (String[] type : types) {
            for (int i = 0; i <= Integer.parseInt("0" + StandInServer.text(request, type[0])); i++) {
                if (request.has("fn" + type[0] + "_" + i)) {
                    JsonObject passenger = new JsonObject();
                    passenger.addProperty("jns", type[1]);
                    passenger.addProperty("title", StandInServer.text(request, "tit" + type[0] + "_" + i));
                    passenger.addProperty("fn", StandInServer.text(request, "fn" + type[0] + "_" + i));
                    passenger.addProperty("ln", StandInServer.text(request, "ln" + type[0] + "_" + i));
                    passenger.addProperty("hp", StandInServer.text(request, "hp" + type[0] + "_" + i));
                    String birth = StandInServer.text(request, "birth" + type[0] + "_" + i);
                    passenger.addProperty("birth", birth.isEmpty() ? "0000-00-00" : birth);
                    passengers.add(passenger);
                    price += fare * Integer.parseInt(type[2]) / 10;
                    seats++;
                }
            }
        }
        if (seats == 0) {
            return ticketReply("0001", "Data penumpang belum diisi");
        }
        String pnr = "KB" + (4000 + bookings.size());
        departure.addProperty("pnr", pnr);
        JsonObject schedule = new JsonObject();
        schedule.add("departure", departure);
        if (back != null) {
            back.addProperty("pnr", pnr);
            schedule.add("return", back);
        }
        JsonObject booking = new JsonObject();
        booking.addProperty("notrx", notrx);
        booking.addProperty("agenid", member.id);
        booking.addProperty("created", System.currentTimeMillis());
        booking.addProperty("flight", roundTrip ? "R" : "O");
        booking.addProperty("status", "BOOKED");
        for (String key : new String[] {"cpname", "cptlp", "cpmail", "tgl_dep", "tgl_ret"}) {
            booking.addProperty(key, StandInServer.text(request, key));
        }
        JsonObject harga = new JsonObject();
        harga.addProperty("paxpaid", price);
        booking.add("harga", harga);
        booking.add("penumpang", passengers);
        booking.add("schedule", schedule);
        bookings.put(notrx, booking);
        return ticketReply("0000", "Pesanan " + notrx + " disimpan, bayar dalam " + PAY_WITHIN + " menit");
    }

    /** Minutes left to pay a booked order (0 once the time is up). */
    private static long minutesLeft(JsonObject booking) {
        long elapsed = (System.currentTimeMillis() - booking.get("created").getAsLong()) / 60000;
        return Math.max(0, PAY_WITHIN - elapsed);
    }

    /** The booking's status: BOOKED becomes EXPIRED when its time to pay is up. */
    private static String status(JsonObject booking) {
        String status = booking.get("status").getAsString();
        return "BOOKED".equals(status) && minutesLeft(booking) == 0 ? "EXPIRED" : status;
    }

    /** The request's booking, when it is the member's. */
    private JsonObject booking(JsonObject request) {
        StandInServer.Member member = agent(request);
        JsonObject booking = bookings.get(StandInServer.text(request, "notrx"));
        return member == null || booking == null || !member.id.equals(booking.get("agenid").getAsString()) ? null : booking;
    }

    /** The member's bookings, newest first, as the history list reads them (FlightBookingDetails). */
    private JsonObject history(JsonObject request) {
        StandInServer.Member member = server.session(request);
        if (member == null) {
            return StandInServer.reply(1, "Sesi tidak berlaku");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject booking : bookings.values()) {
            if (!member.id.equals(booking.get("agenid").getAsString())) {
                continue;
            }
            JsonObject schedule = booking.getAsJsonObject("schedule");
            JsonObject departure = schedule.getAsJsonObject("departure");
            boolean back = schedule.has("return");
            JsonObject row = new JsonObject();
            row.addProperty("origin", booking.get("notrx").getAsString());
            row.addProperty("transit", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(booking.get("created").getAsLong())));
            row.addProperty("classCode", status(booking));
            row.addProperty("contact", status(booking));
            row.addProperty("tripType", "BOOKED".equals(status(booking)) ? minutesLeft(booking) : 0);
            row.addProperty("ticketNumber", "ISSUED".equals(status(booking)) ? departure.get("pnr").getAsString() : "");
            row.addProperty("notes", "pesawat");
            row.addProperty("passengerName", departure.get("org").getAsString());
            row.addProperty("flightNumber", departure.get("des").getAsString());
            row.addProperty("price", booking.get("tgl_dep").getAsString());
            row.addProperty("passengerTotal", departure.get("ac").getAsString());
            row.addProperty("arrivalTime", departure.get("pnr").getAsString());
            row.addProperty("seatCode", back ? booking.get("tgl_ret").getAsString() : "");
            row.addProperty("cabinClass", back ? schedule.getAsJsonObject("return").get("ac").getAsString() : "");
            row.addProperty("duration", back ? departure.get("pnr").getAsString() : "");
            rows.add(0, row);
        }
        JsonArray list = new JsonArray();
        rows.forEach(list::add);
        JsonObject reply = StandInServer.reply(0, "OK");
        reply.add("bookings", list);
        return reply;
    }

    private JsonObject detail(JsonObject request) {
        JsonObject booking = booking(request);
        JsonObject result = booking == null ? new JsonObject() : booking.deepCopy();
        result.addProperty("error_code", booking == null ? "001" : "000");
        if (booking == null) {
            result.addProperty("error_msg", "Transaksi tidak ditemukan");
        } else {
            result.addProperty("status", status(booking));
        }
        JsonObject reply = ticketReply(booking == null ? "0001" : "0000", booking == null ? "Transaksi tidak ditemukan" : "OK");
        reply.add("result", result);
        return reply;
    }

    /** Pays a booked order from the member's balance with their PIN and issues its tickets. */
    private JsonObject issue(JsonObject request) {
        JsonObject booking = booking(request);
        if (booking == null || !"BOOKED".equals(status(booking))) {
            return ticketReply("0001", booking == null ? "Transaksi tidak ditemukan" : "Pesanan tidak dapat dibayar: " + status(booking));
        }
        StandInServer.Member member = agent(request);
        long price = booking.getAsJsonObject("harga").get("paxpaid").getAsLong();
        String refusal = server.refusal(member, StandInServer.text(request, "pin"), price);
        if (refusal != null) {
            return ticketReply("0001", refusal);
        }
        JsonObject departure = booking.getAsJsonObject("schedule").getAsJsonObject("departure");
        String notrx = booking.get("notrx").getAsString();
        server.charge(member, price, "Tiket pesawat " + departure.get("org").getAsString() + "-" + departure.get("des").getAsString(), notrx);
        booking.addProperty("status", "ISSUED");
        JsonObject eticket = booking.deepCopy();
        server.command("/rtsairline/eticket/" + notrx, ticket -> eticket);
        return ticketReply("0000", "Tiket terbit, kode booking " + departure.get("pnr").getAsString());
    }

    private JsonObject cancel(JsonObject request) {
        JsonObject booking = booking(request);
        if (booking == null || !"BOOKED".equals(status(booking))) {
            return ticketReply("0001", "Pesanan tidak dapat dibatalkan");
        }
        booking.addProperty("status", "CANCELED");
        return ticketReply("0000", "Pesanan dibatalkan");
    }

    /** Mails the issued tickets (a message given), or gives the e-ticket's address (none given). */
    private JsonObject issuedOnly(JsonObject request, String mailed) {
        JsonObject booking = booking(request);
        if (booking == null || !"ISSUED".equals(status(booking))) {
            return ticketReply("0001", "Tiket belum terbit");
        }
        if (mailed != null) {
            return ticketReply("0000", mailed + booking.get("cpmail").getAsString());
        }
        JsonObject reply = ticketReply("0000", "OK");
        reply.addProperty("result", server.url() + "/rtsairline/eticket/" + booking.get("notrx").getAsString());
        return reply;
    }
}
