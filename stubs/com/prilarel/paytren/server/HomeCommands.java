package com.prilarel.paytren.server;

/** The stand-in server's answers to the commands of the home screen, login, registration and licence (MainActivity, root screens, gcm, AboutUs, Promo). */
class HomeCommands {

    static void register(StandInServer server) {
    }
}
