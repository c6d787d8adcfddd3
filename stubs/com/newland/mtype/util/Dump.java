/* Stand-in for the Newland ME11 SDK's Dump: bytes as space-separated upper-case hex. */
package com.newland.mtype.util;

public class Dump {
    public static String getHexDump(byte[] data) {
        if (data == null) return "";
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
