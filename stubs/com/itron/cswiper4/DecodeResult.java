/* Stand-in for the Itron CSwiper SDK's DecodeResult: why a card read could not be decoded. */
package com.itron.cswiper4;

public enum DecodeResult {
    DECODE_SWIPE_FAIL, DECODE_CRC_ERROR, DECODE_UNKNOWN_ERROR, DECODE_COMM_ERROR
}
