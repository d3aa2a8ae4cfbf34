package com.prilarel.paytren.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's answers to the commands of pay by QR, Koins, movies and donations (PayByQR, Koins, Movies, donation).
 *
 * The pay-by-QR SDK's commands (DIMO_*, sent by DIMOService) answer {"data": answer}: invoice INV001
 * (Rp 50.000), OFFLINE01 (an offline QR: the user types the amount; any code with an amount is an
 * invoice for it), loyalty programs, merchants, cities and categories. DIMOPAYMENT is the host
 * app's payment of an SDK invoice from the member's balance (fields DE4 amount, DE61 invoice ID);
 * it marks the invoice paid. FETCHQURBAN and PAYQURBAN serve the qurban screen.
 */
class QrCommands {

    static void register(StandInServer server) {
        Set<String> paidInvoices = new HashSet<>();
        Map<String, Integer> qurbanLeft = new HashMap<>();
        qurbanLeft.put("Q1", 3);

        server.command("DIMO_INVOICE_DETAIL", request -> data(invoice(StandInServer.text(request, "invoiceid"), StandInServer.text(request, "originalamount"))));
        server.command("DIMO_INVOICE_STATUS", request -> data(invoiceStatus(paidInvoices.contains(StandInServer.text(request, "invoiceid")))));
        server.command("DIMO_LOYALTY_LIST", request -> data(json("[{'loyaltyProgramType':'POINTS','label':'Poin Kopi','expenseType':'MONEY','rewardType':'CASH',"
                + "'amountPerPoint':10000,'pointPerExpense':1,'pointAmountForCoupon':10,'discountAmount':20000,'startDate':1483228800000,'endDate':1830297600000,"
                + "'membership':[{'memberBrandName':'Kopi Contoh','address1':'Jl. Contoh 1','city':'Jakarta Selatan'}],'fidelitizInfo':{'balance':4,'coupons':[]}},"
                + "{'loyaltyProgramType':'PERMANENT_PERCENTAGE_DISCOUNT','label':'Diskon Roti','discountAmount':10,'minTransAmountForDiscount':50000,"
                + "'maxDiscountAmount':20000,'startDate':1483228800000,'endDate':1830297600000,'membership':[]}]")));
        server.command("DIMO_MERCHANT_NEARBY", request -> data(merchants(request)));
        server.command("DIMO_MERCHANT_FILTERED", request -> data(StandInServer.text(request, "page").equals("0") ? merchants(request) : new JsonArray()));
        server.command("DIMO_CITY_FILTER", request -> data(json("[{'cityCode':'JKS','cityName':'Jakarta Selatan'},{'cityCode':'BDG','cityName':'Bandung'}]")));
        server.command("DIMO_CATEGORY_FILTER", request -> data(json("[{'mccCode':'5814','mccDescription':'Kafe'},{'mccCode':'5411','mccDescription':'Toko'}]")));

        server.command("DIMOPAYMENT", request -> {
            StandInServer.Member member = server.member(StandInServer.text(request, "agenid"));
            if (member == null || member.token.isEmpty() || !member.token.equals(StandInServer.text(request, "token"))) {
                return paymentReply("0038", "Sesi tidak berlaku");
            }
            Map<String, String> contents = new HashMap<>();
            for (JsonElement field : request.getAsJsonArray("contents")) {
                contents.put(field.getAsJsonObject().get("id").getAsString(), field.getAsJsonObject().get("value").getAsString());
            }
            long amount = Long.parseLong(contents.get("DE4"));
            if (amount > member.balance) {
                return paymentReply("0051", "Saldo tidak cukup");
            }
            member.balance -= amount;
            paidInvoices.add(contents.get("DE61"));
            JsonObject reply = paymentReply("0000", "OK");
            reply.add("data", json("{'message':'MD_API_OK_00'}"));
            return reply;
        });

        server.command("FETCHQURBAN", request -> {
            if (server.session(request) == null) {
                return StandInServer.reply(1, "Sesi tidak berlaku");
            }
            JsonObject reply = StandInServer.reply(0, "");
            reply.add("info", json("[{'id':'Q1','nama':'" + server.session(request).name + "','paket':'Kambing','sisa':'" + qurbanLeft.get("Q1") + "'}]"));
            return reply;
        });
        server.command("PAYQURBAN", request -> {
            if (server.session(request) == null || !qurbanLeft.containsKey(StandInServer.text(request, "qurbanid"))) {
                return StandInServer.reply(1, "Qurban tidak ditemukan");
            }
            qurbanLeft.put(StandInServer.text(request, "qurbanid"), Math.max(0, qurbanLeft.get(StandInServer.text(request, "qurbanid")) - 1));
            return StandInServer.reply(0, "Cicilan qurban dibayar");
        });
    }

    private static JsonObject data(JsonElement answer) {
        JsonObject reply = new JsonObject();
        reply.add("data", answer);
        return reply;
    }

    private static JsonElement json(String text) {
        return JsonParser.parseString(text);
    }

    /** The host's payment replies carry rescode as text. */
    private static JsonObject paymentReply(String rescode, String info) {
        JsonObject reply = new JsonObject();
        reply.addProperty("rescode", rescode);
        reply.addProperty("info", info);
        return reply;
    }

    private static JsonElement invoice(String id, String amount) {
        if (!amount.isEmpty() || id.equals("INV001")) {
            String paid = amount.isEmpty() ? "50000" : amount;
            return json("{'invoiceID':'" + id + "','merchantName':'" + (id.equals("INV001") ? "Warung Contoh" : "Toko Contoh") + "','originalAmount':" + paid
                    + ",'paidAmount':" + paid + ",'amountOfDiscount':0,'tipSuggestion':0,'tipProposition1':2000,'tipProposition2':5000}");
        }
        return json(id.startsWith("OFFLINE") ? "{'isOfflineQR':true}" : "{'errorCode':13,'errorMessage':'QR code tidak dikenal'}");
    }

    private static JsonElement invoiceStatus(boolean paid) {
        return json(paid ? "{'status':'PAID','fidelitizInfo':{'loyaltyProgramLabel':'Poin Kopi','rewardType':'CASH','expenseType':'MONEY','pointsGenerated':5,"
                + "'pointsBalance':9,'pointAmountForCoupon':10,'couponValue':20000,'amountPerPoint':10000,'pointPerExpense':1,"
                + "'startDate':1483228800000,'endDate':1830297600000,'membership':[]}}" : "{'status':'UNPAID'}");
    }

    /** The merchants whose name holds the keyword, of the category when one is given. */
    private static JsonArray merchants(JsonObject request) {
        JsonArray merchants = new JsonArray();
        String keyword = StandInServer.text(request, "keyword").toLowerCase();
        String category = StandInServer.text(request, "mcccode");
        for (JsonElement merchant : json("[{'storeCode':1,'mccCode':'5814','mccName':'Kafe','storeName':'Kopi Contoh','brandName':'Kopi Contoh',"
                + "'address':'Jl. Contoh 1, Jakarta Selatan','distance':350},{'storeCode':2,'mccCode':'5411','mccName':'Toko','storeName':'Toko Contoh',"
                + "'brandName':'Toko Contoh','address':'Jl. Contoh 2, Bandung','distance':1530}]").getAsJsonArray()) {
            JsonObject m = merchant.getAsJsonObject();
            if (m.get("storeName").getAsString().toLowerCase().contains(keyword) && (category.isEmpty() || category.equals(m.get("mccCode").getAsString()))) {
                merchants.add(m);
            }
        }
        return merchants;
    }
}
