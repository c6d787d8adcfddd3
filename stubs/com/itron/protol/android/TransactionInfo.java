/* Stand-in for the Itron protocol SDK's TransactionInfo: the transaction data sent to the reader with a card request. */
package com.itron.protol.android;

public class TransactionInfo {
    private TransactionDateTime dateTime;
    private TransationCurrencyCode currencyCode;
    private TransationNum num;
    private TransationTime time;
    private TransationType type;

    public void setDateTime(TransactionDateTime dateTime) {
        this.dateTime = dateTime;
    }

    public void setCurrencyCode(TransationCurrencyCode currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setNum(TransationNum num) {
        this.num = num;
    }

    public void setTime(TransationTime time) {
        this.time = time;
    }

    public void setType(TransationType type) {
        this.type = type;
    }
}
