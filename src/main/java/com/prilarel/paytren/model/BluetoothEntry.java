/*
 * Pairs a Bluetooth device with a display name, its address and a selection flag. The device
 * reference is transient, so after a JSON round trip only the address is left. getDevice then
 * rebuilds the device from the address through the default adapter.
 */
package com.prilarel.paytren.model;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

public class BluetoothEntry {
    String name;
    /** Left out of the JSON the screens keep and hand on: the address stands for it. */
    transient BluetoothDevice device;
    String address;
    boolean selected;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BluetoothEntry(String name, BluetoothDevice device) {
        this.name = name;
        this.device = device;
        // The address is read here, so the constructor needs a non-null device, and it is this
        // address that survives serialization.
        this.address = device.getAddress();
        this.selected = false;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public BluetoothDevice getDevice() {
        // Returns the held device when present. With neither device nor address it returns null.
        // Otherwise it asks the default adapter for a device on every call, because the result is
        // not stored back into the field.
        return device != null || address == null ? device : BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    public boolean getSelected() {
        return this.selected;
    }

    // Alternates two XOR keys, counting from the last character.
    public static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if ((chars.length - 1 - i) % 2 == 0) {
                chars[i] = (char) (chars[i] ^ 0x2B);
            } else {
                chars[i] = (char) (chars[i] ^ 0x0F);
            }
        }
        return new String(chars);
    }

    public boolean isSelected() {
        return selected;
    }
}
