/* Stand-in for the Itron protocol SDK's CommandReturn: the answer to one reader command (0 = OK). */
package com.itron.protol.android;

public class CommandReturn {
    public byte Return_Result;
    public byte[] ksn;
    public byte[] Return_TerSerialNo;
    public byte[] Return_TerVersion;
    public byte[] Return_RecvData;
}
