package com.prilarel.paytren.server;

/** The stand-in server's answers to the commands of flight, train, ferry and movie tickets (Transaksi/Tiket, Flight, Train, Ferry, Movies). */
class TicketCommands {

    static void register(StandInServer server) {
    }
}
