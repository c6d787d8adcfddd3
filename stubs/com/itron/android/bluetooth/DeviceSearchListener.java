/* Stand-in for the Itron Bluetooth SDK's DeviceSearchListener: results of a Bluetooth search. */
package com.itron.android.bluetooth;

public interface DeviceSearchListener {
    void discoverComplete();

    void discoverOneDevice(DeviceInfo device);
}
