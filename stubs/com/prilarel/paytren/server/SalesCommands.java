package com.prilarel.paytren.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in server's answers to the commands of prepaid, bills, transaction history and receipts (Transaksi screens, CetakStrukActivity).
 *
 * GETPRODUCTS lists the products of a category (PULSA, TV) and LOADOPERATORLIST the bill operators, from PRODUCTS.
 * BUYVOUCHER takes a product's price, PAYBILL an unpaid bill (BILLS) plus the operator's admin fee, off the member's
 * balance with their PIN; each leaves a row in the member's history and the receipt of that sale, which CHECKINVOICE
 * gives by the sale's code. CHECKBILL tells a customer's unpaid bill; a paid bill is gone.
 */
class SalesCommands {

    /** id, code, operator, category, name, denom, price (a bill operator's: its admin fee), type. */
    static final String[][] PRODUCTS = {
            {"1", "TSEL5", "TELKOMSEL", "PULSA", "Telkomsel 5.000", "5000", "6000", "1"},
            {"2", "TSEL10", "TELKOMSEL", "PULSA", "Telkomsel 10.000", "10000", "11000", "1"},
            {"3", "ISAT10", "INDOSAT", "PULSA", "Indosat 10.000", "10000", "11000", "1"},
            {"4", "KVIS50", "K-VISION", "TV", "K-Vision 50.000", "50000", "51000", "1"},
            {"5", "PLNPASCA", "PLN", "TAGIHAN", "PLN Pascabayar", "0", "2500", "3"},
            {"6", "TELKOM", "TELKOM", "TAGIHAN", "Telkom", "0", "2500", "3"}};

    /** The unpaid bills at the start: operator code, customer id, customer name, amount. */
    static final String[][] BILLS = {
            {"PLNPASCA", "512345678901", "Budi Santoso", "150000"},
            {"TELKOM", "0215550123", "Siti Aminah", "275000"}};

    static void register(StandInServer server) {
        Map<String, String[]> bills = new HashMap<>();
        for (String[] bill : BILLS) {
            bills.put(bill[0] + ":" + bill[1], bill);
        }
        // The receipt of each sale, by member id and sale code: invtype and info as CetakStrukActivity reads them.
        Map<String, JsonObject> receipts = new HashMap<>();

        server.command("GETPRODUCTS", request -> products(StandInServer.text(request, "category")));
        server.command("LOADOPERATORLIST", request -> products("TAGIHAN"));

        server.command("BUYVOUCHER", server.forMember((member, request) -> {
            String[] product = product(StandInServer.text(request, "productcode"));
            if (product == null || product[3].equals("TAGIHAN")) {
                return StandInServer.reply(1, "Produk tidak dikenal");
            }
            long price = Long.parseLong(product[6]);
            String refusal = server.refusal(member, StandInServer.text(request, "pin"), price);
            if (refusal != null) {
                return StandInServer.reply(1, refusal);
            }
            String phone = StandInServer.text(request, "phone");
            JsonObject sale = sale(server, member, price, product[4], phone);
            sale.addProperty("vtype", product[4]);
            sale.addProperty("tujuan", phone);
            sale.addProperty("harga", product[6]);
            sale.addProperty("vsn", String.format("%016d", Math.floorMod(new SecureRandom().nextLong(), 10_000_000_000_000_000L)));
            return receipt(receipts, member, "PULSA", sale, "Pembelian " + product[4] + " ke " + phone + " berhasil.");
        }));

        server.command("CHECKBILL", request -> {
            String[] product = product(StandInServer.text(request, "productcode"));
            String[] bill = bills.get(StandInServer.text(request, "productcode") + ":" + StandInServer.text(request, "customerid"));
            if (product == null || bill == null) {
                return StandInServer.reply(1, "Tagihan tidak ditemukan");
            }
            long total = Long.parseLong(bill[3]) + Long.parseLong(product[6]);
            JsonObject reply = StandInServer.reply(0, product[4] + " " + bill[1] + " a.n. " + bill[2] + "\nTagihan Rp " + bill[3]
                    + " + admin Rp " + product[6] + " = Rp " + total);
            reply.addProperty("amount", String.valueOf(total));
            return reply;
        });

        server.command("PAYBILL", server.forMember((member, request) -> {
            String[] product = product(StandInServer.text(request, "productcode"));
            String[] bill = bills.get(StandInServer.text(request, "productcode") + ":" + StandInServer.text(request, "customerid"));
            if (product == null || bill == null) {
                return StandInServer.reply(1, "Tagihan tidak ditemukan");
            }
            long total = Long.parseLong(bill[3]) + Long.parseLong(product[6]);
            if (!StandInServer.text(request, "amount").equals(String.valueOf(total))) {
                return StandInServer.reply(1, "Jumlah tidak sesuai tagihan");
            }
            String refusal = server.refusal(member, StandInServer.text(request, "pin"), total);
            if (refusal != null) {
                return StandInServer.reply(1, refusal);
            }
            bills.remove(bill[0] + ":" + bill[1]);
            JsonObject sale = sale(server, member, total, product[4], bill[1]);
            sale.addProperty("prod", product[4]);
            sale.addProperty("nopel", bill[1]);
            sale.addProperty("nama", bill[2]);
            sale.addProperty("reff", "REF" + sale.get("code").getAsString());
            sale.addProperty("rptag", bill[3]);
            sale.addProperty("rpadm", product[6]);
            sale.addProperty("totag", String.valueOf(total));
            return receipt(receipts, member, "TAGIHAN", sale, "Pembayaran " + product[4] + " " + bill[1] + " berhasil.");
        }));

        server.command("GETTRANSACTIONHISTORY", server.forMember((member, request) -> {
            JsonArray data = new JsonArray();
            for (JsonObject sale : member.history) {
                JsonObject row = new JsonObject();
                for (String key : new String[] {"code", "date", "product", "number", "status"}) {
                    row.add(key, sale.get(key));
                }
                data.add(row);
            }
            JsonObject reply = StandInServer.reply(0, "OK");
            reply.add("data", data);
            return reply;
        }));

        server.command("CHECKINVOICE", request -> {
            StandInServer.Member member = server.session(request);
            JsonObject receipt = member == null ? null : receipts.get(member.id + ":" + StandInServer.text(request, "invoiceno"));
            if (receipt == null) {
                return StandInServer.reply(1, "Invoice tidak ditemukan");
            }
            JsonObject reply = StandInServer.reply(0, "OK");
            reply.add("invtype", receipt.get("invtype"));
            reply.add("info", receipt.get("info"));
            return reply;
        });
    }

    private static String[] product(String code) {
        for (String[] product : PRODUCTS) {
            if (product[1].equals(code)) {
                return product;
            }
        }
        return null;
    }

    /** The products of the category as data[] of id, code, operator, name, denom, price and type. */
    private static JsonObject products(String category) {
        JsonArray data = new JsonArray();
        for (String[] product : PRODUCTS) {
            if (product[3].equalsIgnoreCase(category)) {
                JsonObject item = new JsonObject();
                String[] keys = {"id", "code", "operator", null, "name", "denom", "price", "type"};
                for (int i = 0; i < keys.length; i++) {
                    if (keys[i] != null) {
                        item.addProperty(keys[i], product[i]);
                    }
                }
                data.add(item);
            }
        }
        JsonObject reply = StandInServer.reply(0, "OK");
        reply.add("data", data);
        return reply;
    }

    /** Charges the sale and starts its receipt info with the sale's code and date (tanggal). */
    private static JsonObject sale(StandInServer server, StandInServer.Member member, long amount, String product, String number) {
        String code = server.charge(member, amount, product, number);
        JsonObject info = new JsonObject();
        info.addProperty("code", code);
        info.addProperty("tanggal", member.history.get(member.history.size() - 1).get("date").getAsString());
        return info;
    }

    /** Keeps the sale's receipt and answers the sale with its invoice number. */
    private static JsonObject receipt(Map<String, JsonObject> receipts, StandInServer.Member member, String type, JsonObject info, String message) {
        String code = info.remove("code").getAsString();
        JsonObject receipt = new JsonObject();
        receipt.addProperty("invtype", type);
        receipt.add("info", info);
        receipts.put(member.id + ":" + code, receipt);
        return StandInServer.reply(0, message + " No Inv: " + code);
    }
}
