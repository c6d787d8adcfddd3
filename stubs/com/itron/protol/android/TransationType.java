/* Stand-in for the Itron protocol SDK's TransationType: one field of the transaction data sent to the reader. */
package com.itron.protol.android;

public class TransationType {
    private String type;

    public void setType(String type) {
        this.type = type;
    }
}
