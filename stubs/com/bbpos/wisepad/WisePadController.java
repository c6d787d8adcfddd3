/*
 * Stand-in for the BBPOS WisePad Bluetooth reader controller, with its listener and enums. Reads
 * the reader and the card from standin.device.CardReaderStandIn: a scan finds the reader when its
 * Bluetooth name starts with one of the given prefixes and ends with onScanTimeout when its time
 * is up (unless stopped or a connect begins), connect connects to it, getDeviceInfo
 * reports the serial (emvKsn = serial + a 6-digit counter), checkCard hands back the card put in
 * (MCR with the track data, or ICC for a chip card, then the EMV steps), the keypad "enters" the
 * card's PIN block, and with no card the reader gives Error.TIMEOUT. Callbacks are posted to the
 * main looper (the app's listeners change views in them).
 *
 * Data keys: "PAN" is the full card number, "maskedPAN" the masked one; "enc..." values carry the
 * data unencrypted (the stand-in holds no keys). decodeTlv turns the online-process TLV into a
 * table keyed by tag (values in hex) plus these names: C1 ksn, C2 encOnlineMessage, C4 maskedPAN,
 * C5 encTrack2Eq, C6 encTrack2EqRandomNumber (their values as text).
 */
package com.bbpos.wisepad;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import standin.device.CardReaderStandIn;

public class WisePadController {

    public enum CheckCardMode { SWIPE, INSERT, TAP, SWIPE_OR_INSERT }

    public enum CheckCardResult { NONE, ICC, NOT_ICC, BAD_SWIPE, MCR, NO_RESPONSE, TRACK2_ONLY }

    public enum ConnectionMode { NONE, AUDIO, BLUETOOTH_2, BLUETOOTH_4 }

    public enum CurrencyCharacter { A, B, C, DOLLAR, YUAN }

    public enum EmvOption { START }

    public enum TransactionType { GOODS }

    public enum PinEntryResult { ENTERED, BYPASS, CANCEL, TIMEOUT, KEY_ERROR, NO_PIN }

    public enum Error {
        UNKNOWN, CMD_NOT_AVAILABLE, TIMEOUT, DEVICE_BUSY, INPUT_OUT_OF_RANGE, INPUT_INVALID_FORMAT,
        INPUT_ZERO_VALUES, INPUT_INVALID, CASHBACK_NOT_SUPPORTED, CRC_ERROR, COMM_ERROR, FAIL_TO_START_BTV2,
        FAIL_TO_START_BTV4, FAIL_TO_START_AUDIO, INVALID_FUNCTION_IN_CURRENT_MODE, COMM_LINK_UNINITIALIZED,
        BTV2_ALREADY_STARTED, BTV4_ALREADY_STARTED, BTV4_NOT_SUPPORTED, DEVICE_RESET
    }

    // Only the constants the app or this stand-in names (the reader never reports a battery, display
    // text, phone entry, print or terminal setting).
    public enum BatteryStatus { }

    public enum DisplayText { }

    public enum PhoneEntryResult { }

    public enum PinEntrySource { KEYPAD }

    public enum PrintResult { }

    public enum StartEmvResult { SUCCESS }

    public enum TerminalSettingStatus { }

    public enum TransactionResult { APPROVED, DECLINED, TERMINATED, CANCELED }

    public interface WisePadControllerListener {
        void onWaitingForCard(CheckCardMode checkCardMode);

        void onWaitingReprintOrPrintNext();

        void onReturnScanResults(List<BluetoothDevice> foundDevices);

        void onScanTimeout();

        void onScanStopped();

        void onConnected(BluetoothDevice device);

        void onDisconnected();

        void onDevicePlugged();

        void onDeviceUnplugged();

        void onAudioDeviceNotFound();

        void onBatteryLow(BatteryStatus batteryStatus);

        void onError(Error error, String message);

        void onReturnCheckCardResult(CheckCardResult result, Hashtable<String, String> decodeData);

        void onReturnCancelCheckCardResult(boolean cancelled);

        void onReturnStartEmvResult(StartEmvResult result, String message);

        void onReturnDeviceInfo(Hashtable<String, String> deviceInfo);

        void onReturnEmvTransactionLog(String[] log);

        void onReturnEmvLoadLog(String[] log);

        void onReturnTransactionResult(TransactionResult result);

        void onReturnTransactionResult(TransactionResult result, Hashtable<String, String> data);

        void onReturnBatchData(String tlv);

        void onReturnTransactionLog(String tlv);

        void onReturnReversalData(String tlv);

        void onReturnAmountConfirmResult(boolean confirmed);

        void onReturnPinEntryResult(PinEntryResult result, Hashtable<String, String> data);

        void onReturnPrintResult(PrintResult result);

        void onReturnAmount(Hashtable<String, String> data);

        void onReturnUpdateTerminalSettingResult(TerminalSettingStatus status);

        void onReturnReadTerminalSettingResult(TerminalSettingStatus status, String setting);

        void onReturnEnableInputAmountResult(boolean ok);

        void onReturnDisableInputAmountResult(boolean ok);

        void onReturnPhoneNumber(PhoneEntryResult result, String phoneNumber);

        void onReturnEmvCardBalance(boolean ok, String balance);

        void onReturnEmvCardDataResult(boolean ok, String data);

        void onReturnEmvCardNumber(String cardNumber);

        void onReturnMagStripeCardNumber(CheckCardResult result, String cardNumber);

        void onReturnEncryptPinResult(Hashtable<String, String> data);

        void onReturnEncryptDataResult(boolean ok, Hashtable<String, String> data);

        void onReturnInjectSessionKeyResult(boolean ok, Hashtable<String, String> data);

        void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> data);

        void onReturnViposExchangeApduResult(String apdu);

        void onReturnPowerOnIccResult(boolean ok, String ksn, String atr, int atrLength);

        void onReturnPowerOffIccResult(boolean ok);

        void onReturnApduResult(boolean ok, String apdu, int apduLength);

        void onReturnApduResultWithPkcs7Padding(boolean ok, String apdu);

        void onRequestSelectApplication(ArrayList<String> applications);

        void onRequestSetAmount();

        void onRequestPinEntry(PinEntrySource source);

        void onRequestCheckServerConnectivity();

        void onRequestOnlineProcess(String tlv);

        void onRequestTerminalTime();

        void onRequestDisplayText(DisplayText text);

        void onRequestClearDisplay();

        void onRequestReferProcess(String pan);

        void onRequestAdviceProcess(String tlv);

        void onRequestFinalConfirm();

        void onRequestVerifyID(String tlv);

        void onRequestInsertCard();

        void onRequestPrintData(int index, boolean reprint);

        void onPrintDataCancelled();

        void onPrintDataEnd();
    }

    private static WisePadController instance;

    private volatile WisePadControllerListener listener;
    private final AtomicInteger scan = new AtomicInteger();
    private final AtomicInteger work = new AtomicInteger();
    private volatile boolean scanning;
    private int counter;
    // EMV transaction in progress
    private volatile CardReaderStandIn.Card emvCard;
    private volatile String emvAmount = "0";

    public static synchronized WisePadController getInstance(Context context, WisePadControllerListener listener) {
        if (instance == null) instance = new WisePadController();
        instance.listener = listener;
        return instance;
    }

    public boolean isDevicePresent() {
        return CardReaderStandIn.isBluetoothConnected();
    }

    public ConnectionMode getConnectionMode() {
        return isDevicePresent() ? ConnectionMode.BLUETOOTH_2 : ConnectionMode.NONE;
    }

    public void startScan(final String[] deviceNames, final int timeoutSec) {
        final int s = scan.incrementAndGet();
        scanning = true;
        CardReaderStandIn.onDevice(() -> {
            CardReaderStandIn.sleep(200);
            String name = CardReaderStandIn.getBluetoothName();
            boolean found = false;
            if (name != null) {
                for (String prefix : deviceNames) found |= name.startsWith(prefix);
            }
            if (found) {
                if (scan.get() != s) return;
                final List<BluetoothDevice> devices = new ArrayList<>(Collections.singletonList(CardReaderStandIn.bluetoothDevice()));
                post(l -> {
                    if (scan.get() == s) l.onReturnScanResults(devices);
                });
            }
            // the scan goes on until its time is up or the app stops it
            long end = System.currentTimeMillis() + Math.min(timeoutSec * 1000L, CardReaderStandIn.getTimeoutMillis());
            while (System.currentTimeMillis() < end && scan.get() == s) CardReaderStandIn.sleep(20);
            if (scan.get() != s) return;
            scanning = false;
            post(WisePadControllerListener::onScanTimeout);
        });
    }

    public void stopScan() {
        scan.incrementAndGet();
        if (scanning) {
            scanning = false;
            post(WisePadControllerListener::onScanStopped);
        }
    }

    public void connect(final BluetoothDevice device) {
        scan.incrementAndGet();
        scanning = false;
        CardReaderStandIn.onDevice(() -> {
            CardReaderStandIn.sleep(200);
            boolean connected = CardReaderStandIn.getBluetoothName() != null
                    && CardReaderStandIn.getBluetoothAddress().equalsIgnoreCase(device.getAddress());
            CardReaderStandIn.setBluetoothConnected(connected);
            if (connected) post(l -> l.onConnected(device));
            else post(WisePadControllerListener::onDisconnected);
        });
    }

    public void disconnect() {
        work.incrementAndGet();
        if (isDevicePresent()) {
            CardReaderStandIn.setBluetoothConnected(false);
            post(WisePadControllerListener::onDisconnected);
        }
    }

    /**
     * Empty body here, so nothing is stopped and no callback follows, while the SDK's stopAudio
     * ends the reader's audio-jack link.
     */
    public void stopAudio() {
    }

    public void getDeviceInfo() {
        if (!requireConnected()) return;
        final Hashtable<String, String> info = new Hashtable<>();
        info.put("emvKsn", ksn());
        info.put("trackKsn", ksn());
        info.put("pinKsn", ksn());
        info.put("serialNumber", CardReaderStandIn.getSerial());
        // Firmware version and battery level are fixed values in this stub, whereas the SDK
        // reports what the connected reader sends back.
        info.put("firmwareVersion", "1.0.0");
        info.put("batteryLevel", "4.0");
        post(l -> l.onReturnDeviceInfo(info));
    }

    public void checkCard(Hashtable<String, Object> data) {
        if (!requireConnected()) return;
        final CheckCardMode mode = data != null && data.get("checkCardMode") instanceof CheckCardMode
                ? (CheckCardMode) data.get("checkCardMode") : CheckCardMode.SWIPE_OR_INSERT;
        final int w = work.incrementAndGet();
        CardReaderStandIn.onDevice(() -> {
            post(l -> l.onWaitingForCard(mode));
            CardReaderStandIn.Card card = CardReaderStandIn.awaitCard(listener, 60000, () -> work.get() != w);
            if (work.get() != w) return;
            if (card == null) {
                post(l -> l.onError(Error.TIMEOUT, "no card"));
                return;
            }
            if (card.icCard && mode != CheckCardMode.SWIPE) {
                emvCard = card;
                post(l -> l.onReturnCheckCardResult(CheckCardResult.ICC, new Hashtable<String, String>()));
                return;
            }
            final Hashtable<String, String> d = new Hashtable<>();
            d.put("formatID", "38");
            d.put("PAN", card.pan);
            d.put("maskedPAN", card.maskedPan());
            d.put("expiryDate", card.expiry);
            d.put("cardholderName", "");
            d.put("serviceCode", card.serviceCode());
            d.put("ksn", ksn());
            d.put("encTrack1", "");
            d.put("encTrack2", card.track2Hex());
            d.put("encTrack3", "");
            d.put("track1Length", "0");
            d.put("track2Length", String.valueOf(card.track2.length()));
            d.put("track3Length", "0");
            d.put("randomNumber", CardReaderStandIn.hex(CardReaderStandIn.random(8)));
            post(l -> l.onReturnCheckCardResult(CheckCardResult.MCR, d));
        });
    }

    public void getEmvCardNumber() {
        if (!requireConnected()) return;
        final CardReaderStandIn.Card card = CardReaderStandIn.currentCard(listener);
        if (card == null || !card.icCard) {
            post(l -> l.onError(Error.CMD_NOT_AVAILABLE, "no chip card"));
            return;
        }
        post(l -> l.onReturnEmvCardNumber(card.pan));
    }

    /** EMV steps: set amount, PIN on the keypad, terminal time, final confirm, online process, result. */
    public void startEmv(Hashtable<String, Object> data) {
        if (!requireConnected()) return;
        emvCard = CardReaderStandIn.currentCard(listener);
        if (emvCard == null || !emvCard.icCard) {
            post(l -> l.onError(Error.CMD_NOT_AVAILABLE, "no chip card"));
            return;
        }
        post(l -> l.onReturnStartEmvResult(StartEmvResult.SUCCESS, ""));
        post(WisePadControllerListener::onRequestSetAmount);
    }

    public boolean setAmount(String amount, String cashbackAmount, String currencyCode, TransactionType type,
                             CurrencyCharacter[] currencyCharacters) {
        // Of the arguments, only the amount is used, turned into cents for the ICC data that
        // sendFinalConfirmResult builds. The cashback amount, currency code, transaction type and
        // currency characters are ignored here, unlike the SDK, which hands them to the reader.
        if (emvCard == null) return false;
        emvAmount = CardReaderStandIn.cents(amount);
        post(l -> l.onReturnAmountConfirmResult(true));
        post(l -> l.onRequestPinEntry(PinEntrySource.KEYPAD));
        post(WisePadControllerListener::onRequestTerminalTime);
        return true;
    }

    public void sendTerminalTime(String yyMMddHHmmss) {
        // The time argument is ignored in this stub, which only moves on to the final-confirm
        // request, whereas the SDK passes the terminal time to the reader.
        if (emvCard == null) return;
        post(WisePadControllerListener::onRequestFinalConfirm);
    }

    public void sendFinalConfirmResult(boolean confirmed) {
        final CardReaderStandIn.Card card = emvCard;
        if (card == null) return;
        if (!confirmed) {
            emvCard = null;
            post(l -> l.onReturnTransactionResult(TransactionResult.CANCELED));
            return;
        }
        String icc = CardReaderStandIn.iccData(card, emvAmount);
        String random = CardReaderStandIn.hex(CardReaderStandIn.random(8));
        StringBuilder tlv = new StringBuilder(icc)
                .append(CardReaderStandIn.tlv("5A", card.pan.length() % 2 == 0 ? card.pan : card.pan + "F"))
                .append(CardReaderStandIn.tlv("57", card.track2Hex()))
                .append(CardReaderStandIn.tlv("5F24", card.expiryYYMMDD()))
                .append(CardReaderStandIn.tlv("5F34", "01"))
                .append(text("C1", ksn()))
                .append(text("C2", icc))
                .append(text("C4", card.maskedPan()))
                .append(text("C5", card.track2Hex()))
                .append(text("C6", random));
        if (card.pinBlock != null) {
            tlv.append(CardReaderStandIn.tlv("99", card.pinBlock)).append(CardReaderStandIn.tlv("CA", random));
        }
        final String online = tlv.toString();
        post(l -> l.onRequestOnlineProcess(online));
    }

    /** tlv null: the app declined to go online; "8A023030" (response code 00): approved. */
    public void sendOnlineProcessResult(String tlv) {
        if (emvCard == null) return;
        emvCard = null;
        Hashtable<String, String> reply = tlv == null ? new Hashtable<String, String>() : decodeTlv(tlv);
        final TransactionResult result = tlv == null ? TransactionResult.TERMINATED
                : "3030".equals(reply.get("8A")) ? TransactionResult.APPROVED : TransactionResult.DECLINED;
        post(l -> l.onReturnTransactionResult(result));
    }

    /** The keypad PIN entry: the card's PIN block, or CANCEL when the card has none. */
    public void startPinEntry(Hashtable<String, Object> data) {
        if (!requireConnected()) return;
        final CardReaderStandIn.Card card = CardReaderStandIn.currentCard(listener);
        CardReaderStandIn.onDevice(() -> {
            CardReaderStandIn.sleep(100);
            if (card == null || card.pinBlock == null) {
                post(l -> l.onReturnPinEntryResult(PinEntryResult.CANCEL, new Hashtable<String, String>()));
                return;
            }
            final Hashtable<String, String> d = new Hashtable<>();
            d.put("epb", card.pinBlock);
            d.put("ksn", ksn());
            d.put("randomNumber", CardReaderStandIn.hex(CardReaderStandIn.random(8)));
            d.put("encWorkingKey", CardReaderStandIn.hex(CardReaderStandIn.random(16)));
            post(l -> l.onReturnPinEntryResult(PinEntryResult.ENTERED, d));
        });
    }

    /** BER-TLV hex to a table keyed by tag (hex values); the stand-in's text tags C1..C6 by name. */
    public static Hashtable<String, String> decodeTlv(String tlv) {
        Hashtable<String, String> out = new Hashtable<>();
        if (tlv == null) return out;
        String s = tlv.toUpperCase();
        int i = 0;
        try {
            while (i + 4 <= s.length()) {
                int t = i;
                i += 2;
                if ((Integer.parseInt(s.substring(t, t + 2), 16) & 0x1F) == 0x1F) {
                    while ((Integer.parseInt(s.substring(i, i + 2), 16) & 0x80) != 0) i += 2;
                    i += 2;
                }
                String tag = s.substring(t, i);
                int len = Integer.parseInt(s.substring(i, i + 2), 16);
                i += 2;
                if ((len & 0x80) != 0) {
                    int n = len & 0x7F;
                    len = Integer.parseInt(s.substring(i, i + 2 * n), 16);
                    i += 2 * n;
                }
                String value = s.substring(i, i + 2 * len);
                i += 2 * len;
                String name = NAMES.get(tag);
                if (name != null) {
                    out.put(name, new String(CardReaderStandIn.unhex(value), StandardCharsets.US_ASCII));
                } else {
                    out.put(tag, value);
                }
            }
        } catch (RuntimeException malformed) {
            // keep what was read
        }
        return out;
    }

    private static final Hashtable<String, String> NAMES = new Hashtable<>();

    static {
        NAMES.put("C1", "ksn");
        NAMES.put("C2", "encOnlineMessage");
        NAMES.put("C4", "maskedPAN");
        NAMES.put("C5", "encTrack2Eq");
        NAMES.put("C6", "encTrack2EqRandomNumber");
    }

    private static String text(String tag, String value) {
        return CardReaderStandIn.tlv(tag, CardReaderStandIn.hex(value.getBytes(StandardCharsets.US_ASCII)));
    }

    private synchronized String ksn() {
        return CardReaderStandIn.getSerial() + String.format("%06d", ++counter);
    }

    private boolean requireConnected() {
        if (isDevicePresent()) return true;
        post(l -> l.onError(Error.COMM_LINK_UNINITIALIZED, "reader not connected"));
        return false;
    }

    private void post(final Consumer<WisePadControllerListener> call) {
        CardReaderStandIn.onMain(() -> {
            WisePadControllerListener l = listener;
            if (l != null) call.accept(l);
        });
    }
}
