/* Stand-in for the Itron protocol SDK's TransactionDateTime: one field of the transaction data sent to the reader. */
package com.itron.protol.android;

public class TransactionDateTime {
    private String dateTime;

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
