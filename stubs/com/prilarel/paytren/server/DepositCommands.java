package com.prilarel.paytren.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The stand-in server's answers to the commands of deposit, e-PIN and top-up (Transaksi deposit/Epin screens).
 *
 * GETBANKACCOUNTS lists the accounts a member transfers a deposit to: one virtual account a bank, whose number is
 * the bank's prefix and the member's phone number, in the member's name. CONFIRMDEPOSIT records a transfer to one
 * of those banks as a deposit waiting to be checked; FETCHDEPOSITHISTORY lists the member's confirmed deposits.
 * The other deposit and e-PIN commands are read under hidden keys only and get no answer.
 */
class DepositCommands {

    /** The banks that take deposits, with the prefix of their virtual-account numbers. */
    static final String[][] BANKS = {{"BCA", "39358"}, {"BNI", "8578"}, {"BRI", "88810"}, {"MANDIRI", "89022"}};

    static void register(StandInServer server) {
        Map<String, List<JsonObject>> deposits = new HashMap<>();

        server.command("GETBANKACCOUNTS", server.forMember((member, request) -> {
            JsonArray data = new JsonArray();
            for (String[] bank : BANKS) {
                JsonObject account = new JsonObject();
                account.addProperty("bank", bank[0]);
                account.addProperty("number", bank[1] + member.phone.replaceFirst("^0", ""));
                account.addProperty("name", member.name);
                data.add(account);
            }
            JsonObject reply = StandInServer.reply(0, "OK");
            reply.add("data", data);
            return reply;
        }));

        server.command("CONFIRMDEPOSIT", server.forMember((member, request) -> {
            String bank = StandInServer.text(request, "bank").trim().toUpperCase(Locale.ROOT);
            String amount = StandInServer.text(request, "amount").trim();
            if (!isBank(bank)) {
                return StandInServer.reply(1, "Bank tujuan tidak dikenal");
            }
            if (!amount.matches("[0-9]{1,12}") || Long.parseLong(amount) == 0) {
                return StandInServer.reply(1, "Nominal tidak valid");
            }
            if (StandInServer.text(request, "date").trim().isEmpty() || StandInServer.text(request, "fromaccount").trim().isEmpty()
                    || StandInServer.text(request, "accountname").trim().isEmpty()) {
                return StandInServer.reply(1, "Data konfirmasi tidak lengkap");
            }
            JsonObject deposit = new JsonObject();
            deposit.addProperty("date", StandInServer.text(request, "date").trim());
            deposit.addProperty("type", "transaksi");
            deposit.addProperty("status", "MENUNGGU");
            deposit.addProperty("amount", Long.toString(Long.parseLong(amount)));
            deposit.addProperty("bank", bank);
            deposits.computeIfAbsent(member.id, id -> new ArrayList<>()).add(deposit);
            return StandInServer.reply(0, "Konfirmasi deposit diterima dan akan diperiksa");
        }));

        // The member's confirmed deposits, newest first; a date or keyword (bank or status) narrows them.
        server.command("FETCHDEPOSITHISTORY", server.forMember((member, request) -> {
            String date = StandInServer.text(request, "date").trim();
            String keyword = StandInServer.text(request, "keyword").trim().toUpperCase(Locale.ROOT);
            JsonArray data = new JsonArray();
            List<JsonObject> rows = deposits.getOrDefault(member.id, new ArrayList<>());
            for (int i = rows.size() - 1; i >= 0; i--) {
                JsonObject row = rows.get(i);
                if ((date.isEmpty() || StandInServer.text(row, "date").equals(date)) && (keyword.isEmpty()
                        || StandInServer.text(row, "bank").contains(keyword) || StandInServer.text(row, "status").contains(keyword))) {
                    data.add(row);
                }
            }
            JsonObject reply = StandInServer.reply(0, "OK");
            reply.add("data", data);
            return reply;
        }));
    }

    private static boolean isBank(String name) {
        for (String[] bank : BANKS) {
            if (bank[0].equals(name)) {
                return true;
            }
        }
        return false;
    }
}
