/*
 * Stand-in for the Itron CSwiper audio-jack reader controller. Reads the reader and the card from
 * standin.device.CardReaderStandIn: notices the reader going in and out of the jack through the
 * (sticky) ACTION_HEADSET_PLUG broadcast, reports the serial as KSN, and on statEmvSwiper hands
 * the card put in to onDecodeCompleted, or onTimeout when none comes. Callbacks are posted to the
 * main looper (the app's listeners change views in them).
 */
package com.itron.cswiper4;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.itron.protol.android.TransactionInfo;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import standin.device.CardReaderStandIn;

public class CSwiper {
    private static CSwiper instance;

    private final Context context;
    private volatile CSwiperStateChangedListener listener;
    private final BroadcastReceiver jack;
    private final AtomicInteger generation = new AtomicInteger();
    private volatile boolean reading;
    private boolean plugged;

    private CSwiper(Context context, CSwiperStateChangedListener listener) {
        this.context = context;
        this.listener = listener;
        this.jack = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                boolean in = intent.getIntExtra("state", 0) == 1 && intent.getIntExtra("microphone", 0) == 1
                        && CardReaderStandIn.isAudioPlugged();
                if (in == plugged) return;
                plugged = in;
                if (!in) stopCSwiper();
                post(in ? CSwiperStateChangedListener::onDevicePlugged : CSwiperStateChangedListener::onDeviceUnplugged);
            }
        };
        context.registerReceiver(jack, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    public static synchronized CSwiper GetInstance(Context context, CSwiperStateChangedListener listener) {
        if (instance != null) instance.deleteCSwiper();
        instance = new CSwiper(context, listener);
        return instance;
    }

    public boolean isDevicePresent() {
        return CardReaderStandIn.isAudioPlugged();
    }

    public String getKSN() {
        return isDevicePresent() ? CardReaderStandIn.getSerial() : null;
    }

    public CSwiperControllerState getCSwiperState() {
        if (!isDevicePresent()) return CSwiperControllerState.STATE_WAITING_FOR_DEVICE;
        return reading ? CSwiperControllerState.STATE_RECORDING : CSwiperControllerState.STATE_IDLE;
    }

    public void stopCSwiper() {
        generation.incrementAndGet();
        reading = false;
    }

    public void deleteCSwiper() {
        stopCSwiper();
        listener = null;
        try {
            context.unregisterReceiver(jack);
        } catch (RuntimeException ignored) {
        }
        synchronized (CSwiper.class) {
            if (instance == this) instance = null;
        }
    }

    /** Starts a card read (swipe or chip) that waits at most timeoutSec for a card. */
    public void statEmvSwiper(byte mode, byte[] flags, byte[] random, String amount, byte[] extra,
                              int timeoutSec, TransactionInfo info) {
        if (!isDevicePresent()) {
            post(CSwiperStateChangedListener::onNoDeviceDetected);
            return;
        }
        final int g = generation.incrementAndGet();
        reading = true;
        final String cents = amount != null && amount.matches("[0-9]+") ? amount : "0";
        CardReaderStandIn.onDevice(() -> {
            post(CSwiperStateChangedListener::onWaitingForCardSwipe);
            final CardReaderStandIn.Card card = CardReaderStandIn.awaitCard(this, timeoutSec * 1000L, () -> generation.get() != g);
            if (generation.get() != g) return;
            reading = false;
            if (card == null) {
                post(CSwiperStateChangedListener::onTimeout);
                return;
            }
            post(CSwiperStateChangedListener::onCardSwipeDetected);
            post(CSwiperStateChangedListener::onDecodingStart);
            if (card.icCard) post(CSwiperStateChangedListener::EmvOperationWaitiing);
            final String randomNumber = CardReaderStandIn.hex(CardReaderStandIn.random(8));
            // The MAC here is four random bytes and does not depend on the card data, whereas a
            // real MAC is computed over the data it protects.
            final String mac = CardReaderStandIn.hex(CardReaderStandIn.random(4));
            final byte[] seqNo = card.icCard ? new byte[]{0x01} : null;
            final byte[] ic55 = card.icCard ? CardReaderStandIn.unhex(CardReaderStandIn.iccData(card, cents)) : null;
            post(l -> l.onDecodeCompleted("01", CardReaderStandIn.getSerial(), card.track2Hex(), 0, card.track2.length(), 0,
                    randomNumber, card.maskedPan(), card.pan, card.expiry, "", mac, card.icCard ? 1 : 0, seqNo, ic55));
        });
    }

    private void post(final Consumer<CSwiperStateChangedListener> call) {
        CardReaderStandIn.onMain(() -> {
            CSwiperStateChangedListener l = listener;
            if (l != null) call.accept(l);
        });
    }
}
