// Stand-in for the app's backend (loopback test server): draws the small images it hands out
// (the utility-bill check-code picture) as PNG without java.awt.
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Png {
    private Png() {
    }

    // Segments a..g of a seven-segment digit, as bits 0..6.
    private static final int[] DIGITS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    /** A picture of the digits in text, dark on light, 24 px per digit. */
    static byte[] digits(String text) {
        int cw = 24, h = 40, w = cw * text.length() + 8;
        byte[][] px = new byte[h][w];
        for (byte[] row : px) java.util.Arrays.fill(row, (byte) 0xEE);
        for (int n = 0; n < text.length(); n++) {
            char ch = text.charAt(n);
            if (!Character.isDigit(ch)) continue;
            int bits = DIGITS[ch - '0'];
            int x = 6 + n * cw, y = 6, sw = 14, sh = 13, t = 3;
            if ((bits & 1) != 0) fill(px, x, y, sw, t);
            if ((bits & 2) != 0) fill(px, x + sw - t, y, t, sh);
            if ((bits & 4) != 0) fill(px, x + sw - t, y + sh, t, sh + 1);
            if ((bits & 8) != 0) fill(px, x, y + 2 * sh - t + 1, sw, t);
            if ((bits & 16) != 0) fill(px, x, y + sh, t, sh + 1);
            if ((bits & 32) != 0) fill(px, x, y, t, sh);
            if ((bits & 64) != 0) fill(px, x, y + sh - 1, sw, t);
        }
        return gray(px, w, h);
    }

    private static void fill(byte[][] px, int x, int y, int w, int h) {
        for (int j = y; j < y + h && j < px.length; j++) {
            for (int i = x; i < x + w && i < px[j].length; i++) px[j][i] = (byte) 0x22;
        }
    }

    private static byte[] gray(byte[][] px, int w, int h) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (byte[] row : px) {
                    z.write(0);
                    z.write(row, 0, w);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            byte[] ihdr = new byte[13];
            put32(ihdr, 0, w);
            put32(ihdr, 4, h);
            ihdr[8] = 8;  // bit depth
            ihdr[9] = 0;  // grayscale
            chunk(out, "IHDR", ihdr);
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] len = new byte[4];
        put32(len, 0, data.length);
        out.write(len, 0, 4);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        byte[] c = new byte[4];
        put32(c, 0, (int) crc.getValue());
        out.write(c, 0, 4);
    }

    private static void put32(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }
}
