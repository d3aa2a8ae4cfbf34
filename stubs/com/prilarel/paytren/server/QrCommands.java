package com.prilarel.paytren.server;

/** The stand-in server's answers to the commands of pay by QR, Koins, movies and donations (PayByQR, Koins, Movies, donation). */
class QrCommands {

    static void register(StandInServer server) {
    }
}
