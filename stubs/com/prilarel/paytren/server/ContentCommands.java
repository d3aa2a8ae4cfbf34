package com.prilarel.paytren.server;

/** The stand-in server's answers to the commands of favourites, news, inspiration, about, complaints and push (Education, Inspirasi, AboutUs, gcm). */
class ContentCommands {

    static void register(StandInServer server) {
    }
}
