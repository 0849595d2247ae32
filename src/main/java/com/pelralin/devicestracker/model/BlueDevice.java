package com.pelralin.devicestracker.model;

import android.bluetooth.BluetoothClass;

/**
 * One Bluetooth device found by a scan. distan is the distance in metres as a numeric string
 * (AppUtils.getDis); lists of devices are stored as JSON with Gson. The natural order puts the
 * nearest device first.
 */
public class BlueDevice implements Comparable<BlueDevice> {
    private String name;
    private String address;
    private String distan;
    private int type;
    private BluetoothClass bluetoothClass;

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

    public String getDistan() {
        return distan;
    }

    public void setDistan(String distan) {
        this.distan = distan;
    }

    public void setType(int type) {
        this.type = type;
    }

    public BluetoothClass getBluetoothClass() {
        return bluetoothClass;
    }

    public void setBluetoothClass(BluetoothClass bluetoothClass) {
        this.bluetoothClass = bluetoothClass;
    }

    @Override
    public int compareTo(BlueDevice other) {
        // Both distances must parse as numbers: a null distan throws NullPointerException and a
        // non-numeric one NumberFormatException. Compared as numbers, not text, so "2.00" sorts
        // before "9.00" and "10" after "9".
        return Double.compare(Double.parseDouble(distan), Double.parseDouble(other.distan));
    }
}
