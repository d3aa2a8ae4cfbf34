package com.prilarel.paytren.server;

import com.google.gson.JsonObject;

/** The stand-in server's answers to the commands of donations, sedekah, aqiqah and the charity month (donation, Transaksi sedekah, BulanSedekah). */
class DonationCommands {

    /** The donation types: id, name, fixed amount (0: the member types the amount) and the receiving agent. */
    static final String[][] TYPES = {
            {"1", "Sedekah pendidikan", "0", "YS0001"},
            {"2", "Sedekah air bersih", "25000", "YS0002"}};

    static void register(StandInServer server) {
        server.command("FETCHDONATIONTYPES", request -> StandInServer.listing(StandInServer.reply(0, "OK"), "info", TYPES, "id", "nama", "fixamount", "agenid"));
        // A donation to the agent of a type, paid from the member's balance with their PIN.
        server.command("SENDDONATION", server.forMember((member, request) -> {
            String[] type = null;
            for (String[] each : TYPES) {
                type = each[3].equals(StandInServer.text(request, "targetid")) ? each : type;
            }
            String amount = StandInServer.text(request, "amount");
            if (type == null) {
                return StandInServer.reply(1, "Tujuan sedekah tidak dikenal");
            } else if (!amount.matches("[0-9]{1,12}") || Long.parseLong(amount) == 0) {
                return StandInServer.reply(1, "Nominal tidak valid");
            }
            String refusal = server.refusal(member, StandInServer.text(request, "pin"), Long.parseLong(amount));
            if (refusal != null) {
                return StandInServer.reply(1, refusal);
            }
            String code = server.charge(member, Long.parseLong(amount), type[1], type[3]);
            return StandInServer.reply(0, type[1] + " Rp " + amount + " berhasil (" + code + "). Terima kasih.");
        }));
        // The general charity of the charity month gives from the deposit: the member's balance.
        server.command("CHECKUMUMSEDEKAH", server.forMember((member, request) -> {
            JsonObject reply = StandInServer.reply(0, "OK");
            reply.addProperty("deposit", (int) Math.min(Integer.MAX_VALUE, member.balance));
            return reply;
        }));
    }
}
