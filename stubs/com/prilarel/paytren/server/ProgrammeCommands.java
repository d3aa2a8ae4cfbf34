package com.prilarel.paytren.server;

/** The stand-in server's answers to the commands of Doku, ProFamily/ProCare/ProMitra, academy, e-books, driver sign-up and GMO (Doku, ProCare, PaytrenAcademy, Ibuk). */
class ProgrammeCommands {

    static void register(StandInServer server) {
    }
}
