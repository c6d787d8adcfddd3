/* Stand-in for the Newland ME11 SDK's SwipResult: what a card read returned. */
package com.newland.mtype.module.common.swiper;

import com.newland.mtype.ModuleType;

public class SwipResult {
    private final ModuleType[] readModels;
    private final byte[] extInfo;
    private final Account account;

    public SwipResult(ModuleType readModel, byte[] extInfo, String acctNo) {
        this.readModels = new ModuleType[]{readModel};
        this.extInfo = extInfo;
        this.account = new Account(acctNo);
    }

    public ModuleType[] getReadModels() {
        return readModels;
    }

    /** 8 bytes of session key followed by track 2 (BCD). */
    public byte[] getExtInfo() {
        return extInfo;
    }

    public Account getAccount() {
        return account;
    }
}
