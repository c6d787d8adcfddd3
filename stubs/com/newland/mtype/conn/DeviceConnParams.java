/* Stand-in for the Newland ME11 SDK's DeviceConnParams: how the reader is connected. */
package com.newland.mtype.conn;

public interface DeviceConnParams {
}
