/*
 * Stand-in for the physical card reader that the card-reader SDK stand-ins (Newland ME11, Itron
 * CSwiper / BLE, BBPOS WisePad, Dynamicode P27/P84) talk to. Not part of any SDK: a test or a run
 * sets here which reader is around (serial/KSN, Bluetooth name, audio jack plugged)
 * and which card is in it; each SDK stand-in reads this state and answers through the app's own
 * listener callbacks.
 *
 * Use: reset(); setSerial/setBluetoothName as the screen expects;
 * plugAudio(context) for the audio readers (ME11, CSwiper), or leave a Bluetooth name for the
 * Bluetooth ones (WisePad, Itron BLE, P27 "L00...", P84 "P00..."); insertCard(...) before or while
 * the app waits for a card. A card serves the reader session (one SDK controller, or for the
 * WisePad one listener: one screen's payment) that reads it first; the next session waits for the
 * next insertCard, as a reader waits for the next swipe. Readers answer from their own threads; callbacks for listeners that
 * touch views are posted to the main looper, so a test alternates awaitIdle(ms) with idling the
 * main looper. With no card the reader gives its time-out after getTimeoutMillis().
 */
package standin.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.YearMonth;
import java.util.Date;
import java.util.HexFormat;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

public final class CardReaderStandIn {

    /** The card put into (or swiped through) the reader. */
    public static final class Card {
        public final String pan;
        public final String track2;
        public final String expiry;
        public final boolean icCard;
        public final String pinBlock;

        Card(String pan, String track2, String expiry, boolean icCard, String pinBlock) {
            this.pan = pan;
            this.expiry = expiry != null ? expiry : expiryOf(track2);
            this.track2 = track2 != null ? track2
                    : pan + "=" + this.expiry + (icCard ? "220" : "120") + "0000000000";
            this.icCard = icCard;
            this.pinBlock = pinBlock;
        }

        /** First 6 and last 4 digits, the rest as '*'. */
        public String maskedPan() {
            if (pan.length() <= 10) return pan;
            StringBuilder sb = new StringBuilder(pan.substring(0, 6));
            for (int i = 10; i < pan.length(); i++) sb.append('*');
            return sb.append(pan.substring(pan.length() - 4)).toString();
        }

        /** Track 2 as packed BCD hex ('=' as D, padded with F). */
        public String track2Hex() {
            String t = track2.replace('=', 'D').toUpperCase(Locale.ROOT);
            return t.length() % 2 == 0 ? t : t + "F";
        }

        public String serviceCode() {
            int sep = track2.indexOf('=') >= 0 ? track2.indexOf('=') : track2.toUpperCase(Locale.ROOT).indexOf('D');
            return sep >= 0 && track2.length() >= sep + 8 ? track2.substring(sep + 5, sep + 8) : "";
        }

        /** Expiry as YYMMDD (last day of the month). */
        public String expiryYYMMDD() {
            int yy = Integer.parseInt(expiry.substring(0, 2)), mm = Integer.parseInt(expiry.substring(2, 4));
            return expiry.substring(0, 4) + String.format(Locale.ROOT, "%02d", YearMonth.of(2000 + yy, mm).lengthOfMonth());
        }

        private static String expiryOf(String track2) {
            if (track2 == null) return "3012";
            int sep = track2.indexOf('=') >= 0 ? track2.indexOf('=') : track2.toUpperCase(Locale.ROOT).indexOf('D');
            return sep >= 0 && track2.length() >= sep + 5 ? track2.substring(sep + 1, sep + 5) : "3012";
        }
    }

    private static final String DEFAULT_SERIAL = "90400000012345";
    private static final String DEFAULT_BLUETOOTH_NAME = "MPOS-00012345";
    /** The Bluetooth readers' address. */
    private static final String BLUETOOTH_ADDRESS = "00:11:22:33:44:55";

    private static volatile String serial = DEFAULT_SERIAL;
    private static volatile String bluetoothName = DEFAULT_BLUETOOTH_NAME;
    private static volatile boolean audioPlugged;
    private static volatile Card card;
    /** The reader session that has read the card; null while no session has. */
    private static volatile Object readBy;
    private static volatile long timeoutMillis = 2000;
    private static volatile boolean bluetoothConnected;
    private static volatile int epoch;
    private static final Object LOCK = new Object();
    private static final AtomicInteger busy = new AtomicInteger();
    private static final SecureRandom RANDOM = new SecureRandom();

    private CardReaderStandIn() {
    }

    // ---- what a test or run calls ----

    /** Puts a card in. track2 and expiry (YYMM) may be null: they are then built from each other / the PAN. */
    public static void insertCard(String pan, String track2, String expiry, boolean icCard, String pinBlock) {
        synchronized (LOCK) {
            card = new Card(pan, track2, expiry, icCard, pinBlock);
            readBy = null;
            LOCK.notifyAll();
        }
    }

    /** The card that this reader session has read, or null. */
    public static Card currentCard(Object session) {
        return readBy == session ? card : null;
    }

    /** Serial number / KSN the reader reports (the Newland CSN and the WisePad KSN are cut to 14 characters by the app). */
    public static void setSerial(String ksn) {
        serial = ksn;
    }

    public static String getSerial() {
        return serial;
    }

    /** Name the Bluetooth readers advertise; null means no Bluetooth reader is around. */
    public static void setBluetoothName(String name) {
        bluetoothName = name;
    }

    public static String getBluetoothName() {
        return bluetoothName;
    }

    public static String getBluetoothAddress() {
        return BLUETOOTH_ADDRESS;
    }

    /** Plugs the audio reader into the jack: a sticky ACTION_HEADSET_PLUG (state 1, microphone 1). */
    public static void plugAudio(Context context) {
        audioPlugged = true;
        sendHeadsetPlug(context, 1);
    }

    /** Pulls the audio reader out of the jack: a sticky ACTION_HEADSET_PLUG with state 0. */
    public static void unplugAudio(Context context) {
        audioPlugged = false;
        sendHeadsetPlug(context, 0);
    }

    public static boolean isAudioPlugged() {
        return audioPlugged;
    }

    /** How long a reader waits for a card (or a scan for a device) before it reports its time-out. */
    public static void setTimeoutMillis(long millis) {
        timeoutMillis = millis;
    }

    public static long getTimeoutMillis() {
        return timeoutMillis;
    }

    /**
     * Back to defaults: no card, jack empty, no Bluetooth connection, default serial and Bluetooth
     * name. Callbacks still pending from before are dropped.
     */
    public static void reset() {
        epoch++;
        card = null;
        bluetoothConnected = false;
        audioPlugged = false;
        serial = DEFAULT_SERIAL;
        bluetoothName = DEFAULT_BLUETOOTH_NAME;
        timeoutMillis = 2000;
    }

    /** Waits (up to maxMillis) until no reader work is running; callbacks may then wait on the main looper. */
    public static boolean awaitIdle(long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        while (busy.get() > 0) {
            if (System.currentTimeMillis() > end) return false;
            sleep(10);
        }
        return true;
    }

    // ---- what the SDK stand-ins use ----

    /** Counts reset() calls: work begun before a reset ends without calling back. */
    public static int epoch() {
        return epoch;
    }

    /** Whether an app holds the Bluetooth reader's connection. */
    public static boolean isBluetoothConnected() {
        return bluetoothConnected && bluetoothName != null;
    }

    public static void setBluetoothConnected(boolean connected) {
        bluetoothConnected = connected;
    }

    /**
     * Waits for a card for this reader session for at most min(maxMillis, the time-out): the one it
     * has read, or one no session has read yet. Null when none came or when cancelled.
     */
    public static Card awaitCard(Object session, long maxMillis, BooleanSupplier cancelled) {
        long end = System.currentTimeMillis() + Math.min(maxMillis, timeoutMillis);
        final int since = epoch;
        BooleanSupplier stop = () -> since != epoch || (cancelled != null && cancelled.getAsBoolean());
        synchronized (LOCK) {
            while ((card == null || readBy != null && readBy != session) && !stop.getAsBoolean()) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) break;
                try {
                    LOCK.wait(Math.min(left, 50));
                } catch (InterruptedException e) {
                    return null;
                }
            }
            if (stop.getAsBoolean() || card == null || readBy != null && readBy != session) return null;
            readBy = session;
            return card;
        }
    }

    /** Runs device work on its own thread, as a reader's SDK does. */
    public static void onDevice(final Runnable work) {
        busy.incrementAndGet();
        Thread t = new Thread(() -> {
            try {
                work.run();
            } finally {
                busy.decrementAndGet();
            }
        }, "card-reader-standin");
        t.setDaemon(true);
        t.start();
    }

    /** Hands a callback to the main looper (for listeners that touch views). */
    public static void onMain(final Runnable callback) {
        final int e = epoch;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (e == epoch) callback.run();
        });
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The Bluetooth reader as an android BluetoothDevice (its name is set where the host allows it). */
    public static BluetoothDevice bluetoothDevice() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BLUETOOTH_ADDRESS);
        try { // under Robolectric the device's name lives in its shadow
            Object shadow = Class.forName("org.robolectric.shadow.api.Shadow")
                    .getMethod("extract", Object.class).invoke(null, device);
            shadow.getClass().getMethod("setName", String.class).invoke(shadow, bluetoothName);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
        return device;
    }

    public static byte[] random(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    public static String hex(byte[] b) {
        return HexFormat.of().withUpperCase().formatHex(b);
    }

    public static byte[] unhex(String s) {
        return HexFormat.of().parseHex(s);
    }

    public static boolean isHex(String s) {
        return s != null && s.length() % 2 == 0 && s.matches("[0-9A-Fa-f]*");
    }

    /** 8 random bytes (the reader's session key / random number) followed by track 2 in BCD. */
    public static byte[] keyAndTrack2(Card c) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(random(8));
        out.writeBytes(unhex(c.track2Hex()));
        return out.toByteArray();
    }

    /** Amount in cents as a plain number string, e.g. "12.50" -> "1250". */
    public static String cents(String amount) {
        try {
            return new java.math.BigDecimal(amount).movePointRight(2).setScale(0, java.math.RoundingMode.HALF_UP).toPlainString();
        } catch (RuntimeException e) {
            return "0";
        }
    }

    /** One BER-TLV item, tag and value in hex. */
    public static String tlv(String tag, String valueHex) {
        int len = valueHex.length() / 2;
        String l = len < 0x80 ? String.format("%02X", len)
                : len < 0x100 ? String.format("81%02X", len) : String.format("82%04X", len);
        return tag + l + valueHex;
    }

    /** The chip data (field 55) an IC card returns for an online request. */
    public static String iccData(Card c, String amountCents) {
        String date = new SimpleDateFormat("yyMMdd", Locale.ROOT).format(new Date());
        String amt = String.format(Locale.ROOT, "%012d", Long.parseLong(amountCents));
        StringBuilder sb = new StringBuilder();
        sb.append(tlv("9F26", hex(random(8))));
        sb.append(tlv("9F27", "80"));
        sb.append(tlv("9F10", "07010103A0A802010A010000000000" + hex(random(17))));
        sb.append(tlv("9F37", hex(random(4))));
        sb.append(tlv("9F36", "0001"));
        sb.append(tlv("95", "0000000000"));
        sb.append(tlv("9A", date));
        sb.append(tlv("9C", "00"));
        sb.append(tlv("9F02", amt));
        sb.append(tlv("5F2A", "0156"));
        sb.append(tlv("82", "7C00"));
        sb.append(tlv("9F1A", "0156"));
        sb.append(tlv("9F03", "000000000000"));
        sb.append(tlv("9F33", "E0E1C8"));
        sb.append(tlv("9F34", c.pinBlock != null ? "420300" : "1F0300"));
        sb.append(tlv("9F35", "22"));
        sb.append(tlv("9F1E", "3030303030303031"));
        sb.append(tlv("84", "A000000333010101"));
        sb.append(tlv("9F09", "0030"));
        sb.append(tlv("9F41", "00000001"));
        return sb.toString();
    }

    private static void sendHeadsetPlug(Context context, int state) {
        Intent intent = new Intent(Intent.ACTION_HEADSET_PLUG);
        intent.putExtra("state", state);
        intent.putExtra("microphone", state);
        intent.putExtra("name", "card-reader");
        context.sendStickyBroadcast(intent);
    }
}
