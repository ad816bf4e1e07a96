/*
 * Holds one reader the app can offer for connection: its Bluetooth handle, name, address, serial,
 * model, stored password and connection flag. Identity rests on the address alone, so equals and
 * hashCode agree, and two entries for the same address are one entry in hash-based collections.
 * Serial and model start out null and are filled in through their setters; isSet tells when both
 * have arrived.
 */
package com.fendatro.android.smartretail.devices;

import android.bluetooth.BluetoothDevice;

/**
 * A reader the app can connect to, as listed in Application.AVAILABLE_DEVICES. Two entries are
 * the same reader when their addresses match.
 */
public class ConnectableDevice {
    private BluetoothDevice bluetoothDevice;
    private String name;
    private String address;
    private String serial;
    private String model;
    private String password;
    private boolean connected;

    /**
     * Leaves every field null or false, so isSet stays false until setSerial and setModel have
     * both been called.
     */
    public ConnectableDevice() {
    }

    /**
     * The password is not a parameter here and stays null until setPassword is called.
     */
    public ConnectableDevice(BluetoothDevice bluetoothDevice, String name, String address, String serial, String model, boolean connected) {
        this.bluetoothDevice = bluetoothDevice;
        this.name = name;
        this.address = address;
        this.serial = serial;
        this.model = model;
        this.connected = connected;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * True once the reader has reported both its serial number and its model.
     */
    public boolean isSet() {
        // Both values are needed: serial "X" with a null model still gives false.
        return serial != null && model != null;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof ConnectableDevice)) {
            return false;
        }

        String otherAddress = ((ConnectableDevice) other).address;
        // Null-safe: two entries with null addresses are equal, and name, serial, model and
        // connection state are ignored, so entries that differ only in name compare equal.
        return address == null ? otherAddress == null : address.equals(otherAddress);
    }

    @Override
    public int hashCode() {
        // Built from the address only, matching equals, with 0 for a null address; changing the
        // address with setAddress while the entry sits in a HashSet or HashMap leaves it under its
        // old hash.
        return address == null ? 0 : address.hashCode();
    }
}
