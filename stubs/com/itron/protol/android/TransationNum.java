/* Stand-in for the Itron protocol SDK's TransationNum: one field of the transaction data sent to the reader. */
package com.itron.protol.android;

public class TransationNum {
    private String num;

    public void setNum(String num) {
        this.num = num;
    }
}
