/*
 * Stand-in for the Bluetooth receipt-printer library's ESC/POS command bytes (the receipt screen
 * names the class by its obfuscated name com.a.a; the readable names say what each command does),
 * which no registry serves: the commands the app sends, as standard ESC/POS bytes.
 */
package com.bluetooth;

public final class PrinterCommands {

    /** ESC @: resets the printer. */
    public static final byte[] INIT = {0x1B, 0x40};
    public static final byte[] LINE_FEED = {0x0A};
    /** GS V 66 0: feeds the paper and cuts it. */
    public static final byte[] FEED_AND_CUT = {0x1D, 0x56, 0x42, 0x00};
    /** ESC a 0. */
    public static final byte[] ALIGN_LEFT = {0x1B, 0x61, 0x00};
    /** ESC a 1. */
    public static final byte[] ALIGN_CENTER = {0x1B, 0x61, 0x01};
    /** GS ! 0: normal-size text. */
    public static final byte[] TEXT_NORMAL = {0x1D, 0x21, 0x00};
    /** GS ! 0x11: double-width, double-height text. */
    public static final byte[] TEXT_DOUBLE = {0x1D, 0x21, 0x11};

    private PrinterCommands() {
    }
}
