/* Stand-in for the Itron SDK's Util: hex and bit-string conversions. */
package com.itron.android.ftf;

public class Util {
    public static String BinToHex(byte[] data, int offset, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + len; i++) {
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }

    /** "10101000" -> 168 */
    public static int binaryStr2Byte(String bits) {
        return Integer.parseInt(bits, 2);
    }
}
