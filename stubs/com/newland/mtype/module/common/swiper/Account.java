/* Stand-in for the Newland ME11 SDK's swiper Account: the card's account number. */
package com.newland.mtype.module.common.swiper;

public class Account {
    private final String acctNo;

    public Account(String acctNo) {
        this.acctNo = acctNo;
    }

    public String getAcctNo() {
        return acctNo;
    }
}
