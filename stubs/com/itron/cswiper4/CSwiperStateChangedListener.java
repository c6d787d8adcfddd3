/* Stand-in for the Itron CSwiper SDK's CSwiperStateChangedListener: the audio reader's callbacks. */
package com.itron.cswiper4;

public interface CSwiperStateChangedListener {
    void onDevicePlugged();

    void onDeviceUnplugged();

    void onWaitingForDevice();

    void onNoDeviceDetected();

    void onWaitingForCardSwipe();

    void onCardSwipeDetected();

    void onDecodingStart();

    void onError(int errorCode, String message);

    void onInterrupted();

    void onTimeout();

    /** cardType 0/2 magnetic stripe, 1 IC card (ic55Data set). */
    void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length, int track2Length,
                           int track3Length, String randomNumber, String maskedPAN, String pan, String expiryDate,
                           String cardHolderName, String mac, int cardType, byte[] cardSeriNo, byte[] ic55Data);

    void onICResponse(int result, byte[] responseData, byte[] tlvData);

    void EmvOperationWaitiing();

    void onDecodeError(DecodeResult result);
}
