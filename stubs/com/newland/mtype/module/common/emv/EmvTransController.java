/* Stand-in for the Newland ME11 SDK's EmvTransController: the running EMV transaction. */
package com.newland.mtype.module.common.emv;

public interface EmvTransController {
    void cancelEmv();

    void secondIssuance(SecondIssuanceRequest request);
}
