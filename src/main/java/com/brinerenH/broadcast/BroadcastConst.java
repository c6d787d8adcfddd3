package com.brinerenH.broadcast;

/**
 * Broadcast actions of the transaction-record tab (its receiver implements this; the tab names
 * the action "com.brinerenH.transactionRecord" itself).
 */
public interface BroadcastConst {
}
