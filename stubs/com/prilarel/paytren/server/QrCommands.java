package com.prilarel.paytren.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in server's answers to the commands of pay by QR, Koins, movies and donations (PayByQR, Koins, Movies, donation).
 *
 * The pay-by-QR SDK's commands (DIMO_*, sent by DIMOService) answer {"data": answer}: invoice INV001
 * (Rp 50.000), OFFLINE01 (an offline QR: the user types the amount; any code with an amount is a new
 * invoice for it), loyalty programs, merchants, cities and categories. Each invoice it gives out
 * carries the payment switch's data (trace and batch number, terminal, msisdn, fees); a paid one is
 * not given out again. DIMOPAYMENT is the host app's payment of such an invoice (fields DE4 amount,
 * DE54 tip in cents, DE61 invoice ID, DE62 the switch's data): with the member's PIN and balance it
 * takes the amount and the tip off, adds the sale to their history and marks the invoice paid, once.
 * The payment earns the member points of the program "Poin Kopi" (POINT_PER_EXPENSE for each
 * AMOUNT_PER_POINT paid), which the paid invoice's status tells with the member's points balance.
 * FETCHQURBAN and PAYQURBAN serve the qurban screen.
 */
class QrCommands {

    /** One instalment of the qurban package, paid from the member's balance with the PIN. */
    static final long QURBAN_INSTALMENT = 700000;
    /** The points program's rule: POINT_PER_EXPENSE points for each AMOUNT_PER_POINT rupiah paid. */
    static final int AMOUNT_PER_POINT = 10000;
    static final int POINT_PER_EXPENSE = 1;

    static void register(StandInServer server) {
        Map<String, JsonElement> paidInvoices = new HashMap<>();
        Map<String, Integer> points = new HashMap<>();
        Map<String, JsonObject> invoices = new HashMap<>();
        int[] issued = {0};
        Map<String, Integer> qurbanLeft = new HashMap<>();
        qurbanLeft.put("Q1", 3);

        server.command("DIMO_INVOICE_DETAIL", request -> {
            if (paidInvoices.containsKey(StandInServer.text(request, "invoiceid"))) {
                return data(json("{'errorCode':13,'errorMessage':'Invoice sudah dibayar'}"));
            }
            JsonObject invoice = invoice(StandInServer.text(request, "invoiceid"), StandInServer.text(request, "originalamount"), ++issued[0]);
            if (invoice.has("invoiceID")) {
                invoices.put(invoice.get("invoiceID").getAsString(), invoice);
            }
            return data(invoice);
        });
        server.command("DIMO_INVOICE_STATUS", request -> data(paidInvoices.getOrDefault(StandInServer.text(request, "invoiceid"), json("{'status':'UNPAID'}"))));
        server.command("DIMO_LOYALTY_LIST", request -> data(json("[{'loyaltyProgramType':'POINTS','label':'Poin Kopi','expenseType':'MONEY','rewardType':'CASH',"
                + "'amountPerPoint':" + AMOUNT_PER_POINT + ",'pointPerExpense':" + POINT_PER_EXPENSE + ",'pointAmountForCoupon':10,'discountAmount':20000,'startDate':1483228800000,'endDate':1830297600000,"
                + "'membership':[{'memberBrandName':'Kopi Contoh','address1':'Jl. Contoh 1','city':'Jakarta Selatan'}],'fidelitizInfo':{'balance':4,'coupons':[]}},"
                + "{'loyaltyProgramType':'PERMANENT_PERCENTAGE_DISCOUNT','label':'Diskon Roti','discountAmount':10,'minTransAmountForDiscount':50000,"
                + "'maxDiscountAmount':20000,'startDate':1483228800000,'endDate':1830297600000,'membership':[]}]")));
        server.command("DIMO_MERCHANT_NEARBY", request -> data(merchants(request)));
        server.command("DIMO_MERCHANT_FILTERED", request -> data(StandInServer.text(request, "page").equals("0") ? merchants(request) : new JsonArray()));
        server.command("DIMO_CITY_FILTER", request -> data(json("[{'cityCode':'JKS','cityName':'Jakarta Selatan'},{'cityCode':'BDG','cityName':'Bandung'}]")));
        server.command("DIMO_CATEGORY_FILTER", request -> data(json("[{'mccCode':'5814','mccDescription':'Kafe'},{'mccCode':'5411','mccDescription':'Toko'}]")));

        server.command("DIMOPAYMENT", request -> {
            StandInServer.Member member = server.session(StandInServer.text(request, "agenid"), StandInServer.text(request, "token"));
            if (member == null) {
                return StandInServer.reply("0038", "Sesi tidak berlaku");
            }
            Map<String, String> contents = new HashMap<>();
            for (JsonElement field : request.getAsJsonArray("contents")) {
                contents.put(field.getAsJsonObject().get("id").getAsString(), field.getAsJsonObject().get("value").getAsString());
            }
            JsonObject invoice = invoices.get(contents.get("DE61"));
            if (invoice == null || paidInvoices.containsKey(contents.get("DE61"))) {
                return StandInServer.reply("0014", invoice == null ? "Invoice tidak ditemukan" : "Invoice sudah dibayar");
            }
            String switchData = String.format("%012d%03d%-20s%-40s%012d%012d", invoice.get("traceNo").getAsInt(), invoice.get("batchNo").getAsInt(),
                    invoice.get("terminalID").getAsString(), invoice.get("msisdn").getAsString(), invoice.get("adminFee").getAsInt(), invoice.get("merchantFee").getAsInt());
            if (!contents.get("DE4").equals(invoice.get("paidAmount").getAsString()) || !contents.get("DE62").endsWith(switchData)) {
                return StandInServer.reply("0030", "Data invoice tidak cocok");
            }
            long amount = Long.parseLong(contents.get("DE4")) + Long.parseLong(contents.get("DE54")) / 100;
            String refusal = server.refusal(member, StandInServer.text(request, "pin"), amount);
            if (refusal != null) {
                return StandInServer.reply(refusal.equals("PIN salah") ? "0055" : "0051", refusal);
            }
            server.charge(member, amount, "QR " + contents.get("DE43"), contents.get("DE61"));
            int generated = (int) (amount / AMOUNT_PER_POINT) * POINT_PER_EXPENSE;
            paidInvoices.put(contents.get("DE61"), paidStatus(generated, points.merge(member.id, generated, Integer::sum)));
            JsonObject reply = StandInServer.reply("0000", "OK");
            reply.add("data", json("{'message':'MD_API_OK_00'}"));
            return reply;
        });

        server.command("FETCHQURBAN", server.forMember((member, request) -> {
            JsonObject reply = StandInServer.reply(0, "");
            reply.add("info", json("[{'id':'Q1','nama':'" + member.name + "','paket':'Kambing','sisa':'" + qurbanLeft.get("Q1") + "'}]"));
            return reply;
        }));
        server.command("PAYQURBAN", request -> {
            StandInServer.Member member = server.session(request);
            String id = StandInServer.text(request, "qurbanid");
            if (member == null || !qurbanLeft.containsKey(id) || qurbanLeft.get(id) == 0) {
                return StandInServer.reply(1, "Qurban tidak ditemukan");
            }
            String refusal = server.refusal(member, StandInServer.text(request, "pin"), QURBAN_INSTALMENT);
            if (refusal != null) {
                return StandInServer.reply(1, refusal);
            }
            server.charge(member, QURBAN_INSTALMENT, "Cicilan qurban", id);
            qurbanLeft.put(id, qurbanLeft.get(id) - 1);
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

    /** The invoice for a scanned code, given out as the n-th with its switch data; an offline QR's amount makes a new invoice. */
    private static JsonObject invoice(String id, String amount, int n) {
        if (!amount.isEmpty() || id.equals("INV001")) {
            String paid = amount.isEmpty() ? "50000" : amount;
            return json("{'invoiceID':'" + (amount.isEmpty() ? id : id + "-" + n) + "','merchantName':'" + (id.equals("INV001") ? "Warung Contoh" : "Toko Contoh")
                    + "','originalAmount':" + paid + ",'paidAmount':" + paid + ",'amountOfDiscount':0,'tipSuggestion':0,'tipProposition1':2000,'tipProposition2':5000,"
                    + "'traceNo':" + n + ",'batchNo':1,'terminalID':'TQR0001','msisdn':'081200000001','adminFee':0,'merchantFee':" + Integer.parseInt(paid) / 100 + "}").getAsJsonObject();
        }
        return json(id.startsWith("OFFLINE") ? "{'isOfflineQR':true}" : "{'errorCode':13,'errorMessage':'QR code tidak dikenal'}").getAsJsonObject();
    }

    /** A paid invoice's status: the points its payment earned and the member's points balance after it. */
    private static JsonElement paidStatus(int generated, int balance) {
        return json("{'status':'PAID','fidelitizInfo':{'loyaltyProgramLabel':'Poin Kopi','rewardType':'CASH','expenseType':'MONEY','pointsGenerated':" + generated
                + ",'pointsBalance':" + balance + ",'pointAmountForCoupon':10,'couponValue':20000,'amountPerPoint':" + AMOUNT_PER_POINT + ",'pointPerExpense':" + POINT_PER_EXPENSE
                + ",'startDate':1483228800000,'endDate':1830297600000,'membership':[{'memberBrandName':'Kopi Contoh','address1':'Jl. Contoh 1','city':'Jakarta Selatan'}]}}");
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
