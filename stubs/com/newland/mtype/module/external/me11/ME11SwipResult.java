/* Stand-in for the Newland ME11 SDK's ME11SwipResult: the ME11's card-read result. */
package com.newland.mtype.module.external.me11;

import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.swiper.SwipResult;

public class ME11SwipResult extends SwipResult {
    public ME11SwipResult(ModuleType readModel, byte[] extInfo, String acctNo) {
        super(readModel, extInfo, acctNo);
    }
}
