package com.prilarel.paytren.server;

/** The stand-in server's answers to the commands of the affiliate programmes (Afiliasi, Doku, Ibuk, protren). */
class AffiliateCommands {

    static void register(StandInServer server) {
    }
}
