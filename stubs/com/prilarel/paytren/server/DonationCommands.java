package com.prilarel.paytren.server;

/** The stand-in server's answers to the commands of donations, sedekah, aqiqah and the charity month (donation, Transaksi sedekah, BulanSedekah). */
class DonationCommands {

    static void register(StandInServer server) {
    }
}
