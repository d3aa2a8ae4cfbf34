/*
 * Stand-in for the Bluetooth receipt-printer library's scanner (com.bluetooth.BluetoothScanner; the
 * receipt screen names it by its obfuscated name com.a.c), which no registry serves: only the
 * members the app calls. A scan reports the devices already paired with this device's Bluetooth
 * adapter (none when there is no adapter) and then finishes; it discovers nothing new.
 */
package com.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

public abstract class BluetoothScanner {

    /** pin is the pairing PIN the real library offers to printers; the stand-in pairs nothing. */
    public BluetoothScanner(Context context, String pin) {
    }

    /** Called for each device found; the return value is ignored. */
    public abstract boolean onDeviceFound(BluetoothDevice device);

    public abstract void onDeviceLost(BluetoothDevice device);

    public abstract void onScanStarted();

    public abstract void onScanFinished();

    public void start() {
    }

    public void startScan() {
        onScanStarted();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                onDeviceFound(device);
            }
        }
        onScanFinished();
    }

    public void stop() {
    }
}
