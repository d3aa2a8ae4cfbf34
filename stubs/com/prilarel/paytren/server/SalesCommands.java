package com.prilarel.paytren.server;

/** The stand-in server's answers to the commands of prepaid, bills, transaction history and receipts (Transaksi screens, CetakStrukActivity). */
class SalesCommands {

    static void register(StandInServer server) {
    }
}
