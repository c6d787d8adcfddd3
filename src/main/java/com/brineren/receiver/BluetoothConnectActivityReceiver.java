/*
 * Empty placeholder class in the receiver package with no members.
 */
package com.brineren.receiver;

public class BluetoothConnectActivityReceiver {
}
