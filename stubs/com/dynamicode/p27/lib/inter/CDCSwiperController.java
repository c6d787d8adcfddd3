/*
 * Stand-in for the Dynamicode P27 (card head, "L00..." names) / P84 (mPOS with keypad, "P00..."
 * names) Bluetooth reader controller. Reads the reader and the card from
 * standin.device.CardReaderStandIn: a scan lists the reader under its Bluetooth name and stops
 * (onDeviceScanStopped) when its time is up, connectDevice connects to the reader's address,
 * getDeviceInfo reports the serial, startSwiper hands back the card put in (onReturnCardInfo) or
 * onTimeout when none comes, and the P84 keypad (getPinBlock) "enters" the card's PIN block.
 * Callbacks are posted to the main looper (the app's listeners change views in them).
 *
 * Card info keys: cardType ("0" magnetic, "1" IC), cardNumber (full), maskedPAN, expiryDate (YYMM),
 * serviceCode, track2 (hex, unencrypted: the stand-in holds no keys), randomNumber, ksn, and for IC
 * cards cardSeqNum and icData (field 55 hex).
 */
package com.dynamicode.p27.lib.inter;

import android.content.Context;

import com.dynamicode.p27.lib.bluetooth4.DcBleDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import standin.device.CardReaderStandIn;

public class CDCSwiperController {
    /** onError code: the reader is not connected. */
    public static final int ERROR_NOT_CONNECTED = 1;
    /** onError code: the reader has no keypad (P27). */
    public static final int ERROR_NO_KEYPAD = 2;

    private volatile DCSwiperControllerListener listener;
    private volatile boolean connected;
    private volatile boolean scanning;
    private final AtomicInteger scan = new AtomicInteger();
    private final AtomicInteger work = new AtomicInteger();

    public CDCSwiperController(Context context, DCSwiperControllerListener listener) {
        this.listener = listener;
    }

    public boolean isConnected() {
        return connected && CardReaderStandIn.isBluetoothConnected();
    }

    /** Scans for timeoutSec; nameFilter (name prefixes) may be null for every reader. */
    public void startScan(final String[] nameFilter, final long timeoutSec) {
        final int s = scan.incrementAndGet();
        scanning = true;
        post(DCSwiperControllerListener::onDeviceScanning);
        CardReaderStandIn.onDevice(() -> {
            CardReaderStandIn.sleep(200);
            String name = CardReaderStandIn.getBluetoothName();
            boolean found = name != null;
            if (found && nameFilter != null) {
                found = false;
                for (String prefix : nameFilter) found |= name.startsWith(prefix);
            }
            if (found && scan.get() == s) {
                final List<DcBleDevice> devices = new ArrayList<>();
                devices.add(new DcBleDevice(name, CardReaderStandIn.getBluetoothAddress(), "-60"));
                post(l -> l.onDeviceListRefresh(devices));
            }
            // the scan goes on until its time is up or the app stops it
            long end = System.currentTimeMillis() + Math.min(timeoutSec * 1000L, CardReaderStandIn.getTimeoutMillis());
            while (System.currentTimeMillis() < end && scan.get() == s) CardReaderStandIn.sleep(20);
            if (scan.get() != s) return;
            scanning = false;
            post(DCSwiperControllerListener::onDeviceScanStopped);
        });
    }

    public void stopScan() {
        scan.incrementAndGet();
        if (scanning) {
            scanning = false;
            post(DCSwiperControllerListener::onDeviceScanStopped);
        }
    }

    public void connectDevice(final String address, final long timeoutSec) {
        stopScan();
        CardReaderStandIn.onDevice(() -> {
            CardReaderStandIn.sleep(200);
            connected = CardReaderStandIn.getBluetoothName() != null
                    && CardReaderStandIn.getBluetoothAddress().equalsIgnoreCase(address);
            CardReaderStandIn.setBluetoothConnected(connected);
            post(connected ? DCSwiperControllerListener::onDeviceConnected : DCSwiperControllerListener::onDeviceConnectedFailed);
        });
    }

    public void disconnectDevice() {
        work.incrementAndGet();
        if (isConnected()) {
            connected = false;
            CardReaderStandIn.setBluetoothConnected(false);
            post(DCSwiperControllerListener::onDeviceDisconnected);
        }
    }

    /** Stops what the reader is doing (scan, card wait, PIN entry). */
    public void resetSwiperController() {
        scan.incrementAndGet();
        scanning = false;
        work.incrementAndGet();
    }

    public void getDeviceInfo() {
        if (!requireConnected()) return;
        final Map<String, String> info = new HashMap<>();
        info.put("ksn", CardReaderStandIn.getSerial());
        info.put("deviceName", CardReaderStandIn.getBluetoothName());
        info.put("firmwareVersion", "1.0.0");
        post(l -> l.onReturnDeviceInfo(info));
    }

    /** Waits up to timeoutSec for a swipe or chip card. amount (yuan) is shown on a P84. */
    public void startSwiper(final String amount, final long timeoutSec) {
        if (!requireConnected()) return;
        final int w = work.incrementAndGet();
        if (amount != null) post(l -> l.onReturnMoney(amount));
        post(DCSwiperControllerListener::onWaitingForCardSwipe);
        CardReaderStandIn.onDevice(() -> {
            CardReaderStandIn.Card card = CardReaderStandIn.awaitCard(this, timeoutSec * 1000L, () -> work.get() != w);
            if (work.get() != w) return;
            if (card == null) {
                post(DCSwiperControllerListener::onTimeout);
                return;
            }
            post(DCSwiperControllerListener::onDetectedCard);
            final Map<String, String> d = new HashMap<>();
            d.put("cardType", card.icCard ? "1" : "0");
            d.put("cardNumber", card.pan);
            d.put("maskedPAN", card.maskedPan());
            d.put("expiryDate", card.expiry);
            d.put("serviceCode", card.serviceCode());
            d.put("track2", card.track2Hex());
            d.put("randomNumber", CardReaderStandIn.hex(CardReaderStandIn.random(8)));
            d.put("ksn", CardReaderStandIn.getSerial());
            if (card.icCard) {
                d.put("cardSeqNum", "01");
                d.put("icData", CardReaderStandIn.iccData(card, CardReaderStandIn.cents(amount == null ? "0" : amount)));
            }
            post(l -> l.onReturnCardInfo(d));
        });
    }

    /** PIN entry on the P84 keypad: the card's PIN block, or the cancel key when the card has none. */
    public void getPinBlock(final long timeoutSec) {
        if (!requireConnected()) return;
        String name = CardReaderStandIn.getBluetoothName();
        if (name != null && name.startsWith("L00")) {
            post(l -> l.onError(ERROR_NO_KEYPAD));
            return;
        }
        final int w = work.get();
        final CardReaderStandIn.Card card = CardReaderStandIn.currentCard(this);
        CardReaderStandIn.onDevice(() -> {
            CardReaderStandIn.sleep(100);
            if (work.get() != w) return;
            if (card == null || card.pinBlock == null) post(DCSwiperControllerListener::onPressCancleKey);
            else post(l -> l.onReturnPinBlock(card.pinBlock));
        });
    }

    private boolean requireConnected() {
        if (isConnected()) return true;
        post(l -> l.onError(ERROR_NOT_CONNECTED));
        return false;
    }

    private void post(final Consumer<DCSwiperControllerListener> call) {
        CardReaderStandIn.onMain(() -> {
            DCSwiperControllerListener l = listener;
            if (l != null) call.accept(l);
        });
    }
}
