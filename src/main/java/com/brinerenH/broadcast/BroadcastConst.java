package com.brinerenH.broadcast;

/**
 * Broadcast actions of the transaction-record tab.
 */
public interface BroadcastConst {

	/** A date picked for the transaction query; extras requestCode, resultCode, date. */
	String ACTION_TRANSACTION_RECORD = "com.brinerenH.transactionRecord";
}
