/* Stand-in for the Itron Bluetooth SDK's DeviceInfo: a reader found by a Bluetooth search. */
package com.itron.android.bluetooth;

public class DeviceInfo {
    public String name;
    /** Bluetooth address. */
    public String identifier;

    public DeviceInfo(String name, String identifier) {
        this.name = name;
        this.identifier = identifier;
    }
}
