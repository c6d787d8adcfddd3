/* Stand-in for the Dynamicode P27/P84 SDK's DcBleDevice: a reader found by a Bluetooth LE scan. */
package com.dynamicode.p27.lib.bluetooth4;

public class DcBleDevice {
    private final String deviceName;
    private final String address;
    private final String rssi;

    public DcBleDevice(String deviceName, String address, String rssi) {
        this.deviceName = deviceName;
        this.address = address;
        this.rssi = rssi;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getAddress() {
        return address;
    }

    public String getmRssi() {
        return rssi;
    }
}
