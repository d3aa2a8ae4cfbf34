/*
 * Stand-in for the Bluetooth receipt-printer library's printer connection (the receipt screen names
 * it by its obfuscated name com.a.b; this readable name says what it does), which no registry
 * serves: only the members the app calls. It connects to any device and accepts the bytes: every
 * command and text is kept in a field, and nothing is sent anywhere.
 */
package com.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

public class BluetoothPrinter {

    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    /** True when there is a device to print on. */
    public boolean connect(BluetoothDevice device) {
        return device != null;
    }

    /** Starts a print job with the printer's reset command. */
    public void init() throws IOException {
        write(PrinterCommands.INIT);
    }

    public void write(byte[] command) throws IOException {
        received.write(command);
    }

    public void print(String text) throws IOException {
        write(text.getBytes(Charset.forName("UTF-8")));
        write(PrinterCommands.LINE_FEED);
    }

    public void flush() throws IOException {
        received.flush();
    }

    public void disconnect() {
    }
}
