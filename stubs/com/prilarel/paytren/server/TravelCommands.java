package com.prilarel.paytren.server;

/** The stand-in server's answers to the commands of flights and trains (Flight, Train). */
class TravelCommands {

    static void register(StandInServer server) {
    }
}
