/* Stand-in for the Itron protocol SDK's TransationTime: one field of the transaction data sent to the reader. */
package com.itron.protol.android;

public class TransationTime {
    private String time;

    public void setTime(String time) {
        this.time = time;
    }
}
