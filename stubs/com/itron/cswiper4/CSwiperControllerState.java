/* Stand-in for the Itron CSwiper SDK's CSwiperControllerState: what the audio reader is doing. */
package com.itron.cswiper4;

public enum CSwiperControllerState {
    STATE_IDLE, STATE_RECORDING, STATE_WAITING_FOR_DEVICE
}
