/* Stand-in for the Newland ME11 SDK's DeviceInfo: the reader's card serial number (CSN). */
package com.newland.mtype;

public class DeviceInfo {
    private final String csn;

    public DeviceInfo(String csn) {
        this.csn = csn;
    }

    public String getCSN() {
        return csn;
    }
}
