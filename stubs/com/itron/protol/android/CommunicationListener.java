/* Stand-in for the Itron protocol SDK's CommunicationListener: the Bluetooth reader's status callbacks. */
package com.itron.protol.android;

public interface CommunicationListener {
    void onShowMessage(String message);

    void onTimeout();

    void onError(int code, String message);

    void onWaitingOper();

    void onICWaitingOper();

    void onWaitingcard();

    void onWaitingPin();
}
