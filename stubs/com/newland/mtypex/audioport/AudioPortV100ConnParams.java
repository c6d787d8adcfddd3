/* Stand-in for the Newland ME11 SDK's AudioPortV100ConnParams: connection through the audio jack. */
package com.newland.mtypex.audioport;

import com.newland.mtype.conn.DeviceConnParams;

public class AudioPortV100ConnParams implements DeviceConnParams {
}
