package com.prilarel.paytren.server;

/** The stand-in server's answers to the commands of deposit, purchases, bills and ePIN (Transaksi, Epin, deposit). */
class TransactionCommands {

    static void register(StandInServer server) {
    }
}
