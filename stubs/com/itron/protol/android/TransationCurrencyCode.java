/* Stand-in for the Itron protocol SDK's TransationCurrencyCode: one field of the transaction data sent to the reader. */
package com.itron.protol.android;

public class TransationCurrencyCode {
    private String code;

    public void setCode(String code) {
        this.code = code;
    }
}
