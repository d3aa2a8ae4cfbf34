package com.prilarel.paytren.server;

/** The stand-in server's answers to the commands of tickets and ferry (Tiket, Ferry). */
class TicketCommands {

    static void register(StandInServer server) {
    }
}
