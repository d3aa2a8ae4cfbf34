package com.prilarel.paytren.server;

/** The stand-in server's answers to the commands of news, inspiration, SMI, settings and sign-up (Education, Inspirasi, Settings, Registrasi). */
class ContentCommands {

    static void register(StandInServer server) {
    }
}
