/*
 * Registers handlers on the server for balance, flight, train, ferry and country commands, all
 * answered from the fixed tables above, so every route and date gets the same flights and trains
 * with times worked out from the requested date. Flight bookings are kept in a map keyed by
 * transaction number and train orders in a list, both held in this object's memory. A BOOKED
 * booking or order reads as expired once PAY_WITHIN minutes have passed since it was created.
 * Paying asks the server's refusal check with the PIN and price before charging, then marks the
 * record ISSUED or PAID. An issued flight also gets its own e-ticket command registered under its
 * transaction number.
 */
package com.prilarel.paytren.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The stand-in server's answers to the commands of flight, train, ferry and movie tickets (Transaksi/Tiket, Flight,
 * Train, Ferry, Movies). Flights: a small timetable flown on every route, and the members' bookings, which are
 * booked, paid from the balance (issued) or cancelled.
 */
class TicketCommands {

    /** The airlines: code, name and logo (none). */
    static final String[][] AIRLINES = {{"GA", "Garuda Indonesia", ""}, {"JT", "Lion Air", ""}, {"QZ", "Indonesia AirAsia", ""}};
    /** Each airline's daily flight, flown on every route: airline, flight number, departure time, minutes, fare a seat. */
    static final String[][] FLIGHTS = {{"GA", "GA 402", "06:00", "95", "1150000"}, {"JT", "JT 25", "09:30", "100", "780000"},
            {"QZ", "QZ 7510", "14:15", "90", "820000"}};
    static final int SEATS = 9;
    /** The airports of the partner's flight search: code, name, city. */
    static final String[][] AIRPORTS = {{"CGK", "Soekarno-Hatta", "Jakarta"}, {"DPS", "Ngurah Rai", "Denpasar"}, {"KNO", "Kualanamu", "Medan"}};
    /** Minutes a booking waits for its payment. */
    static final int PAY_WITHIN = 120;

    /** The countries of the passengers' phone numbers: id, name, area code. */
    static final String[][] COUNTRIES = {{"id", "Indonesia", "62"}, {"my", "Malaysia", "60"}};
    /** The train stations: code, name, city. */
    static final String[][] STATIONS = {{"GMR", "Gambir", "Jakarta"}, {"BD", "Bandung", "Bandung"}, {"YK", "Yogyakarta", "Yogyakarta"}};
    /** The trains, running daily between any two stations: number, name, class, subclass, departure time, minutes, adult fare. */
    static final String[][] TRAINS = {{"7", "Argo Parahyangan", "Eksekutif", "A", "05:00", "180", "150000"},
            {"43", "Lodaya", "Bisnis", "B", "08:30", "190", "120000"}};
    /** The ferry routes: id, category name, countries, cities, ports and their codes, international (1) or not, status, category. */
    static final String[][] FERRY_ROUTES = {
            {"1", "Domestik", "Indonesia", "Indonesia", "Batam", "Tanjung Pinang", "Batam Centre", "Sri Bintan Pura", "BTC", "SBP", "0", "1", "1"},
            {"2", "Internasional", "Indonesia", "Singapura", "Batam", "Singapura", "Batam Centre", "HarbourFront", "BTC", "HFC", "1", "1", "2"}};
    /** The service charge of a train order. */
    static final long TRAIN_SERVICE = 7500;

    private final StandInServer server;
    /** The train orders, oldest first. */
    private final List<JsonObject> trainOrders = new ArrayList<>();
    /** The flight bookings by transaction number, oldest first, in the shape of the detail the app reads. */
    private final Map<String, JsonObject> bookings = new LinkedHashMap<>();

    private TicketCommands(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer server) {
        TicketCommands tickets = new TicketCommands(server);
        server.command("GETBALANCE", server.forMember((member, request) -> {
            JsonObject reply = StandInServer.reply(0, "OK");
            reply.addProperty("saldo", member.balance);
            return reply;
        }));
        server.command("/rtsairline/airport", tickets::airlines);
        server.command("/rtsairline/schedule", tickets::schedule);
        server.command("/rtsairline/scheduleclass", tickets::schedule);
        server.command("/rtsairline/booking", tickets::book);
        server.command("GETBOOKINGHISTORY", server.forMember(tickets::history));
        server.command("/rtsairline/trxdetail", tickets::detail);
        server.command("/rtsairline/issued", tickets::issue);
        server.command("/rtsairline/cancelbook", tickets::cancel);
        server.command("/rtsairline/sendmail", request -> tickets.issuedOnly(request, "E-tiket telah dikirim ke "));
        server.command("/rtsairline/ticket", request -> tickets.issuedOnly(request, null));
        server.command("FETCHCOUNTRIES", request -> StandInServer.listing(StandInServer.reply(0, "OK"), "listCountry", COUNTRIES, "country_id", "country_name", "country_areacode"));
        server.command("SEARCHFLIGHTS", TicketCommands::searchFlights);
        server.command("FETCHUPDATEDFLIGHTS", TicketCommands::searchFlights);
        // The timetable doesn't change while a search is shown.
        server.command("CHECKFLIGHTUPDATE", request -> {
            JsonObject reply = StandInServer.reply(0, "OK");
            reply.addProperty("update", 0);
            return reply;
        });
        server.command("SEARCHTRAINS", tickets::searchTrains);
        server.command("POSTFORM", tickets::orderTrain);
        server.command("GETORDER", tickets::trainOrder);
        server.command("/kai/checkout", request -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("next_checkout_uri", server.url() + "/kai/customer");
            return reply;
        });
        server.command("/kai/customer", tickets::trainCustomer);
        server.command("PAYTICKET", tickets::payTrain);
        server.command("CANCELORDERDETAIL", tickets::cancelTrain);
        server.command("GETFERRYROUTES", request -> StandInServer.listing(StandInServer.reply(0, "OK"), "routes", FERRY_ROUTES, "ruteid", "rutes", "country_from",
                "country_to", "city_from", "city_to", "port_from", "port_to", "port_from_code", "port_to_code", "international", "status", "categoryId"));
    }

    /** The member of a ticket request, which carries agenid and token. */
    private StandInServer.Member agent(JsonObject request) {
        return server.session(StandInServer.text(request, "agenid"), StandInServer.text(request, "token"));
    }

    /** The table's row whose column holds the key (in any case), or null. */
    private static String[] row(String[][] table, int column, String key) {
        for (String[] row : table) {
            if (row[column].equalsIgnoreCase(key)) {
                return row;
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
        return StandInServer.listing(StandInServer.reply("0000", "OK"), "airline", AIRLINES, "ac", "airline", "logo");
    }

    /** One airline's flights on the route (also their fare classes), there and (for flight R) back; a fare's id is the flight number and date. */
    private JsonObject schedule(JsonObject request) {
        JsonObject result = new JsonObject();
        JsonObject reply = StandInServer.reply("0000", "OK");
        reply.add("result", result);
        String ac = StandInServer.text(request, "ac");
        result.addProperty("ac", ac);
        result.addProperty("flight", StandInServer.text(request, "flight"));
        String[] flight = row(FLIGHTS, 0, ac);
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
        String[] flight = id.length == 2 ? row(FLIGHTS, 1, id[0]) : null;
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
            return StandInServer.reply("0038", "Sesi tidak berlaku");
        }
        String org = StandInServer.text(request, "org");
        String des = StandInServer.text(request, "des");
        boolean roundTrip = "R".equals(StandInServer.text(request, "flight"));
        JsonObject departure = journey(StandInServer.text(request, "selectediddep"), StandInServer.text(request, "acdep"), org, des);
        JsonObject back = roundTrip ? journey(StandInServer.text(request, "selectedidret"), StandInServer.text(request, "acret"), des, org) : null;
        if (departure == null || roundTrip && back == null) {
            return StandInServer.reply("0001", "Penerbangan tidak ditemukan");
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
            return StandInServer.reply("0001", "Data penumpang belum diisi");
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
        return StandInServer.reply("0000", "Pesanan " + notrx + " disimpan, bayar dalam " + PAY_WITHIN + " menit");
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
    private JsonObject history(StandInServer.Member member, JsonObject request) {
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
        JsonObject reply = StandInServer.reply(booking == null ? "0001" : "0000", booking == null ? "Transaksi tidak ditemukan" : "OK");
        reply.add("result", result);
        return reply;
    }

    /** Pays a booked order from the member's balance with their PIN and issues its tickets. */
    private JsonObject issue(JsonObject request) {
        JsonObject booking = booking(request);
        if (booking == null || !"BOOKED".equals(status(booking))) {
            return StandInServer.reply("0001", booking == null ? "Transaksi tidak ditemukan" : "Pesanan tidak dapat dibayar: " + status(booking));
        }
        StandInServer.Member member = agent(request);
        long price = booking.getAsJsonObject("harga").get("paxpaid").getAsLong();
        String refusal = server.refusal(member, StandInServer.text(request, "pin"), price);
        if (refusal != null) {
            return StandInServer.reply("0001", refusal);
        }
        JsonObject departure = booking.getAsJsonObject("schedule").getAsJsonObject("departure");
        String notrx = booking.get("notrx").getAsString();
        server.charge(member, price, "Tiket pesawat " + departure.get("org").getAsString() + "-" + departure.get("des").getAsString(), notrx);
        booking.addProperty("status", "ISSUED");
        JsonObject eticket = booking.deepCopy();
        server.command("/rtsairline/eticket/" + notrx, ticket -> eticket);
        return StandInServer.reply("0000", "Tiket terbit, kode booking " + departure.get("pnr").getAsString());
    }

    private JsonObject cancel(JsonObject request) {
        JsonObject booking = booking(request);
        if (booking == null || !"BOOKED".equals(status(booking))) {
            return StandInServer.reply("0001", "Pesanan tidak dapat dibatalkan");
        }
        booking.addProperty("status", "CANCELED");
        return StandInServer.reply("0000", "Pesanan dibatalkan");
    }

    /** Mails the issued tickets (a message given), or gives the e-ticket's address (none given). */
    private JsonObject issuedOnly(JsonObject request, String mailed) {
        JsonObject booking = booking(request);
        if (booking == null || !"ISSUED".equals(status(booking))) {
            return StandInServer.reply("0001", "Tiket belum terbit");
        }
        if (mailed != null) {
            return StandInServer.reply("0000", mailed + booking.get("cpmail").getAsString());
        }
        JsonObject reply = StandInServer.reply("0000", "OK");
        reply.addProperty("result", server.url() + "/rtsairline/eticket/" + booking.get("notrx").getAsString());
        return reply;
    }

    // Trains (the travel partner's calls of the train screens)

    /** The departure and arrival of the train on the date, "yyyy-MM-dd HH:mm". */
    private static String[] times(String[] train, String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
        try {
            long departs = format.parse(date + " " + train[4]).getTime();
            return new String[] {format.format(new Date(departs)), format.format(new Date(departs + Integer.parseInt(train[5]) * 60000L))};
        } catch (ParseException e) {
            return null;
        }
    }

    /** The trains from one station to another on the date, as the schedule list reads them. */
    private static JsonObject trains(String from, String to, String date) {
        JsonArray result = new JsonArray();
        String[] departure = row(STATIONS, 0, from);
        String[] arrival = row(STATIONS, 0, to);
        for (String[] train : departure == null || arrival == null || departure == arrival ? new String[0][] : TRAINS) {
            String[] times = times(train, date);
            if (times == null) {
                break;
            }
            int minutes = Integer.parseInt(train[5]);
            JsonObject item = new JsonObject();
            String[][] fields = {{"id", train[0] + "/" + date}, {"detail_availability", "50"}, {"train_id", train[0]}, {"train_name", train[1]},
                    {"departure_station", departure[0]}, {"departure_time", train[4]}, {"departure_timestamp", times[0]}, {"arrival_station", arrival[0]},
                    {"arrival_time", times[1].substring(11)}, {"arrival_timestamp", times[1]}, {"class_name", train[2]}, {"class_name_lang", train[2]},
                    {"detail_class_name", train[2] + " (" + train[3] + ")"}, {"subclass_name", train[3]}, {"is_promo", "0"}, {"timestamp", times[0]},
                    {"formatted_schedule_date", date}, {"price_adult_clean", train[6]}, {"price_adult", train[6] + ".00"}, {"price_child_clean", train[6]},
                    {"price_child", train[6] + ".00"}, {"price_infant_clean", "0"}, {"price_infant", "0.00"}, {"price_total_clean", train[6]},
                    {"price_total", train[6] + ".00"}, {"duration", minutes / 60 + " jam " + minutes % 60 + " menit"}};
            for (String[] field : fields) {
                item.addProperty(field[0], field[1]);
            }
            JsonObject diff = new JsonObject();
            diff.addProperty("diff_hour", String.valueOf(minutes / 60));
            diff.addProperty("diff_minute", String.valueOf(minutes % 60));
            diff.addProperty("is_next_day", !times[0].regionMatches(0, times[1], 0, 10));
            item.add("time_diff", diff);
            item.addProperty("can_be_shown", true);
            item.addProperty("selected_schedule", false);
            item.addProperty("is_closing", false);
            result.add(item);
        }
        JsonObject leg = new JsonObject();
        leg.add("result", result);
        return leg;
    }

    /** A partner search's reply: its diagnostic (status and time). */
    private static JsonObject searchReply() {
        JsonObject reply = new JsonObject();
        JsonObject diagnostic = new JsonObject();
        diagnostic.addProperty("status", "200");
        diagnostic.addProperty("unix_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        reply.add("diagnostic", diagnostic);
        return reply;
    }

    /** The partner's flight search (the older flight screens): the timetable's flights between two airports, there and back. */
    private static JsonObject searchFlights(JsonObject request) {
        JsonObject reply = searchReply();
        String[][] legs = {{"departures", "go_det", "origin", "destination", "departdate"}, {"returns", "ret_det", "destination", "origin", "returndate"}};
        for (String[] leg : legs) {
            String[] from = row(AIRPORTS, 0, StandInServer.text(request, leg[2]));
            String[] to = row(AIRPORTS, 0, StandInServer.text(request, leg[3]));
            String date = StandInServer.text(request, leg[4]);
            JsonArray result = new JsonArray();
            for (String[] flight : from == null || to == null || from == to || date.isEmpty() ? new String[0][] : FLIGHTS) {
                JsonObject stop = leg(flight, date, from[0], to[0], "HH:mm");
                JsonObject item = new JsonObject();
                String[][] fields = {{"flight_id", flight[1] + "/" + date}, {"airlines_name", row(AIRLINES, 0, flight[0])[1]}, {"flight_number", flight[1]},
                        {"price_value", flight[4]}, {"timestamp", date}, {"price_adult", flight[4] + ".00"}, {"price_child", flight[4] + ".00"},
                        {"price_infant", Long.parseLong(flight[4]) / 10 + ".00"}, {"simple_departure_time", stop.get("ETD").getAsString()},
                        {"simple_arrival_time", stop.get("ETA").getAsString()}, {"stop", "Langsung"}, {"long_via", ""}, {"full_via", ""}, {"image", ""},
                        {"departure_city", from[0]}, {"arrival_city", to[0]}, {"departure_city_name", from[2]}, {"arrival_city_name", to[2]},
                        {"duration", Integer.parseInt(flight[3]) / 60 + " j " + Integer.parseInt(flight[3]) % 60 + " m"}};
                for (String[] field : fields) {
                    item.addProperty(field[0], field[1]);
                }
                JsonObject info = new JsonObject();
                info.addProperty("flight_number", flight[1]);
                info.addProperty("departure_city", from[0]);
                info.addProperty("arrival_city", to[0]);
                info.addProperty("simple_departure_time", stop.get("ETD").getAsString());
                info.addProperty("simple_arrival_time", stop.get("ETA").getAsString());
                JsonArray infos = new JsonArray();
                infos.add(info);
                JsonObject flightInfos = new JsonObject();
                flightInfos.add("flight_info", infos);
                item.add("flight_infos", flightInfos);
                item.addProperty("is_promo", 0);
                result.add(item);
            }
            JsonObject found = new JsonObject();
            found.add("result", result);
            reply.add(leg[0], found);
            JsonObject detail = new JsonObject();
            detail.addProperty("formatted_date", date);
            String[][] ends = {{"dep_airport", StandInServer.text(request, leg[2])}, {"arr_airport", StandInServer.text(request, leg[3])}};
            for (String[] end : ends) {
                String[] airport = row(AIRPORTS, 0, end[1]);
                JsonObject place = new JsonObject();
                place.addProperty("location_name", airport == null ? "false" : airport[2]);
                place.addProperty("short_name", end[1]);
                detail.add(end[0], place);
            }
            reply.add(leg[1], detail);
        }
        return reply;
    }

    private JsonObject searchTrains(JsonObject request) {
        String from = StandInServer.text(request, "origin");
        String to = StandInServer.text(request, "destination");
        String date = StandInServer.text(request, "departdate");
        String back = StandInServer.text(request, "returndate");
        JsonObject reply = searchReply();
        JsonObject queries = new JsonObject();
        String[][] route = {{"dep", from}, {"arr", to}};
        for (String[] end : route) {
            String[] station = row(STATIONS, 0, end[1]);
            queries.addProperty(end[0] + "_station", station == null ? end[1] : station[1]);
            queries.addProperty(end[0] + "_city", station == null ? "false" : station[2]);
        }
        queries.addProperty("date", date);
        queries.addProperty("return_date", back);
        reply.add("search_queries", queries);
        reply.add("departures", trains(from, to, date));
        if (!back.isEmpty()) {
            reply.add("returns", trains(to, from, back));
        }
        return reply;
    }

    /** One leg of a train order: the train, route and date, and the passengers' seats. */
    private static JsonObject trainLeg(String orderId, int leg, String[] train, String from, String to, String date, int adults, int infants) {
        String[] times = times(train, date);
        String[] departure = row(STATIONS, 0, from);
        String[] arrival = row(STATIONS, 0, to);
        if (times == null || departure == null || arrival == null) {
            return null;
        }
        JsonObject detail = new JsonObject();
        String[][] fields = {{"train_name", train[1]}, {"train_no", train[0]}, {"train_from_station", departure[1]}, {"train_to_station", arrival[1]},
                {"train_from", departure[0]}, {"train_to", arrival[0]}, {"departure_datetime", times[0]}, {"arrival_datetime", times[1]},
                {"train_subclass", train[3]}, {"tiket_seating", adults + " kursi"}, {"price", adults * Long.parseLong(train[6]) + ".00"}, {"discount_price", "0.00"}};
        for (String[] field : fields) {
            detail.addProperty(field[0], field[1]);
        }
        detail.addProperty("count_adult", adults);
        detail.addProperty("count_child", 0);
        detail.addProperty("count_infant", infants);
        JsonObject item = new JsonObject();
        item.addProperty("order_detail_id", orderId + "-" + leg);
        item.addProperty("order_type", "kereta");
        item.addProperty("order_photo", "");
        item.add("detail", detail);
        return item;
    }

    /** Orders the trains of the passenger form (KAAddOrderActivity) for the ticket token it carries. */
    private JsonObject orderTrain(JsonObject request) {
        int adults = Integer.parseInt("0" + StandInServer.text(request, "adult"));
        int infants = Integer.parseInt("0" + StandInServer.text(request, "infant"));
        String orderId = "KAI" + (1000 + trainOrders.size());
        JsonArray legs = new JsonArray();
        String[][] trips = {{"train_id", "d", "a", "date"}, {"train_id_ret", "a", "d", "ret_date"}};
        for (String[] trip : trips) {
            if (request.has(trip[0])) {
                String[] train = row(TRAINS, 0, StandInServer.text(request, trip[0]));
                JsonObject leg = train == null ? null : trainLeg(orderId, legs.size(), train, StandInServer.text(request, trip[1]),
                        StandInServer.text(request, trip[2]), StandInServer.text(request, trip[3]), adults, infants);
                if (leg == null) {
                    return StandInServer.reply(1, "Kereta tidak ditemukan");
                }
                legs.add(leg);
            }
        }
        if (legs.size() == 0 || adults == 0 || !request.has("nameadult" + adults)) {
            return StandInServer.reply(1, "Data pesanan belum lengkap");
        }
        long fares = 0;
        for (int i = 0; i < legs.size(); i++) {
            String price = legs.get(i).getAsJsonObject().getAsJsonObject("detail").get("price").getAsString();
            fares += Long.parseLong(price.substring(0, price.length() - 3));
        }
        JsonObject order = new JsonObject();
        order.addProperty("order_id", orderId);
        order.addProperty("uid", StandInServer.text(request, "uid"));
        order.addProperty("ticketToken", StandInServer.text(request, "token"));
        order.addProperty("created", System.currentTimeMillis());
        order.addProperty("status", "BOOKED");
        order.addProperty("total_tax", String.valueOf(TRAIN_SERVICE));
        order.addProperty("discount_amount", "0.00");
        order.addProperty("total_without_tax", String.valueOf(fares));
        order.add("data", legs);
        trainOrders.add(order);
        JsonObject reply = StandInServer.reply(0, "OK");
        reply.addProperty("order_id", orderId);
        return reply;
    }

    /** The latest train order under the ticket token (and of the member, when given), or null. */
    private JsonObject trainOrder(String ticketToken, StandInServer.Member member) {
        for (int i = trainOrders.size() - 1; i >= 0; i--) {
            JsonObject order = trainOrders.get(i);
            if (order.get("ticketToken").getAsString().equals(ticketToken) && (member == null || member.id.equals(order.get("uid").getAsString()))) {
                return order;
            }
        }
        return null;
    }

    private JsonObject trainOrder(JsonObject request) {
        StandInServer.Member member = server.session(request);
        JsonObject order = member == null ? null : trainOrder(StandInServer.text(request, "tickettoken"), member);
        if (order == null) {
            return StandInServer.reply(1, "Pesanan tidak ditemukan");
        }
        JsonObject shown = order.deepCopy();
        String expire = "BOOKED".equals(order.get("status").getAsString()) ? String.valueOf(minutesLeft(order)) : "0";
        for (JsonElement leg : shown.getAsJsonArray("data")) {
            leg.getAsJsonObject().addProperty("expire", expire);
        }
        JsonObject reply = new JsonObject();
        reply.add("myorder", shown);
        reply.addProperty("checkout", server.url() + "/kai/checkout");
        return reply;
    }

    /** The customer step of the checkout: gives the order's own token, which pays it. */
    private JsonObject trainCustomer(JsonObject request) {
        JsonObject order = trainOrder(StandInServer.text(request, "tickettoken"), null);
        JsonObject reply = new JsonObject();
        JsonObject diagnostic = new JsonObject();
        diagnostic.addProperty("status", order == null ? "404" : "200");
        reply.add("diagnostic", diagnostic);
        if (order != null) {
            reply.addProperty("token", order.get("order_id").getAsString());
        }
        return reply;
    }

    private JsonObject orderById(String orderId, StandInServer.Member member) {
        for (JsonObject order : trainOrders) {
            if (order.get("order_id").getAsString().equals(orderId) && member.id.equals(order.get("uid").getAsString())) {
                return order;
            }
        }
        return null;
    }

    /** Pays a train order from the balance with the PIN, which the order screen sends encrypted (Crypto.encode). */
    private JsonObject payTrain(JsonObject request) {
        StandInServer.Member member = server.session(request);
        JsonObject order = member == null ? null : orderById(StandInServer.text(request, "ordertoken"), member);
        if (order == null || !"BOOKED".equals(order.get("status").getAsString()) || minutesLeft(order) == 0) {
            return StandInServer.reply(1, "Pesanan tidak dapat dibayar");
        }
        long amount = Long.parseLong(order.get("total_without_tax").getAsString()) + TRAIN_SERVICE;
        String refusal = server.refusal(member, decryptPin(StandInServer.text(request, "pin")), amount);
        if (refusal != null) {
            return StandInServer.reply(1, refusal);
        }
        server.charge(member, amount, "Tiket kereta " + order.get("order_id").getAsString(), StandInServer.text(request, "email"));
        order.addProperty("status", "PAID");
        return StandInServer.reply(0, "Tiket kereta terbit");
    }

    /** Cancels one leg of the member's unpaid order; the order is cancelled with its last leg. */
    private JsonObject cancelTrain(JsonObject request) {
        StandInServer.Member member = server.session(request);
        JsonObject order = member == null ? null : trainOrder(StandInServer.text(request, "tickettoken"), member);
        if (order == null || !"BOOKED".equals(order.get("status").getAsString())) {
            return StandInServer.reply(1, "Pesanan tidak dapat dibatalkan");
        }
        boolean open = false;
        for (JsonElement leg : order.getAsJsonArray("data")) {
            JsonObject item = leg.getAsJsonObject();
            if (item.get("order_detail_id").getAsString().equals(StandInServer.text(request, "orderdetailid"))) {
                item.addProperty("cancelled", true);
            }
            open |= !item.has("cancelled");
        }
        if (!open) {
            order.addProperty("status", "CANCELED");
        }
        return StandInServer.reply(0, "Pesanan dibatalkan");
    }

    /** The PIN that the app encrypts with its own key (Utility.Crypto: AES/CBC, zero IV, Base64), or "" when it doesn't decrypt. */
    private static String decryptPin(String base64) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("prilarel.paytren".getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(new byte[16]));
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }
}
