package com.prilarel.paytren.server;

/** The stand-in server's answers to the commands of deposit, e-PIN and top-up (Transaksi deposit/Epin screens). */
class DepositCommands {

    static void register(StandInServer server) {
    }
}
