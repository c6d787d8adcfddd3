/*
 * Stand-in for the Newland ME11 audio-jack reader driver (named "com.newland.me.ME11Driver" by the
 * app). It reads the reader's state and the card from standin.device.CardReaderStandIn: connects
 * when the reader is in the jack, reports the serial as CSN, returns the card put in, and runs the
 * EMV steps for a chip card. Connection-close events go to the listener's UI handler, or to the
 * main looper when it gives none.
 */
package com.newland.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.ModuleType;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.external.me11.ME11SwipResult;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import standin.device.CardReaderStandIn;

public class ME11Driver implements DeviceManager {
    private volatile DeviceConnState state = DeviceConnState.NOT_INIT;
    private final AtomicInteger generation = new AtomicInteger();
    private Context context;
    private DeviceEventListener<ConnectionCloseEvent> onClose;
    private BroadcastReceiver jack;
    private int epoch;

    @Override
    public synchronized void init(Context ctx, DeviceConnParams params, DeviceEventListener<ConnectionCloseEvent> listener) {
        context = ctx.getApplicationContext();
        onClose = listener;
        epoch = CardReaderStandIn.epoch();
        state = DeviceConnState.DISCONNECTED;
        jack = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (intent.getIntExtra("state", 0) == 0 && state == DeviceConnState.CONNECTED) {
                    state = DeviceConnState.DISCONNECTED;
                    generation.incrementAndGet();
                    fireClose(false);
                }
            }
        };
        context.registerReceiver(jack, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    @Override
    public void connect() {
        if (getDeviceConnState() == DeviceConnState.NOT_INIT) throw new IllegalStateException("ME11 not initialised");
        if (!CardReaderStandIn.isAudioPlugged()) throw new IllegalStateException("no ME11 in the audio jack");
        state = DeviceConnState.CONNECTED;
    }

    @Override
    public synchronized void destroy() {
        boolean wasConnected = getDeviceConnState() == DeviceConnState.CONNECTED;
        generation.incrementAndGet();
        state = DeviceConnState.NOT_INIT;
        if (jack != null) {
            try {
                context.unregisterReceiver(jack);
            } catch (RuntimeException ignored) {
            }
            jack = null;
        }
        if (wasConnected) fireClose(true);
    }

    @Override
    public void reset() {
        requireConnected();
        generation.incrementAndGet();
    }

    @Override
    public DeviceConnState getDeviceConnState() {
        return epoch == CardReaderStandIn.epoch() ? state : DeviceConnState.NOT_INIT;
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        requireConnected();
        return new DeviceInfo(CardReaderStandIn.getSerial());
    }

    @Override
    public ME11SwipResult swipCard(String extra, long timeout, TimeUnit unit) {
        requireConnected();
        final int g = generation.get();
        CardReaderStandIn.Card card = CardReaderStandIn.awaitCard(this, unit.toMillis(timeout),
                () -> generation.get() != g || state != DeviceConnState.CONNECTED);
        if (card == null) return null;
        return new ME11SwipResult(card.icCard ? ModuleType.COMMON_ICCARD : ModuleType.COMMON_SWIPER,
                CardReaderStandIn.keyAndTrack2(card), card.pan);
    }

    @Override
    public void startEmv(BigDecimal amount, final EmvControllerListener listener) {
        requireConnected();
        final String cents = CardReaderStandIn.cents(amount.toPlainString());
        final int g = generation.get();
        CardReaderStandIn.onDevice(() -> runEmv(listener, cents, g));
    }

    /**
     * Only onRequestOnline and then onEmvFinished are called here; the listener's
     * application-selection, transfer-confirm, PIN-entry and fallback steps never run in this
     * stub.
     */
    private void runEmv(EmvControllerListener listener, String cents, int g) {
        Transaction tx = new Transaction();
        CardReaderStandIn.Card card = CardReaderStandIn.currentCard(this);
        if (card == null || !card.icCard) {
            listener.onError(tx, new IllegalStateException("no chip card in the reader"));
            return;
        }
        EmvTransInfo info = new EmvTransInfo(card, cents, CardReaderStandIn.getSerial());
        try {
            listener.onRequestOnline(tx, info);
            // Approval here rests only on the host's response code being "00", with no cancel and
            // no reset in between. No card step follows, whereas under EMV the chip card makes the
            // final decision after the host's answer is handed back.
            boolean approved = !tx.cancelled && generation.get() == g && "00".equals(tx.responseCode);
            listener.onEmvFinished(approved, info);
        } catch (Exception e) {
            listener.onError(tx, e);
        }
    }

    private void requireConnected() {
        if (getDeviceConnState() != DeviceConnState.CONNECTED) throw new IllegalStateException("ME11 not connected");
    }

    private void fireClose(boolean success) {
        final DeviceEventListener<ConnectionCloseEvent> l = onClose;
        if (l == null || epoch != CardReaderStandIn.epoch()) return;
        final ConnectionCloseEvent event = new ConnectionCloseEvent(success);
        final Handler h = l.getUIHandler();
        Runnable r = () -> l.onEvent(event, h);
        if (h != null) h.post(r);
        else CardReaderStandIn.onMain(r);
    }

    private static class Transaction implements EmvTransController {
        volatile boolean cancelled;
        volatile String responseCode;

        @Override
        public void cancelEmv() {
            cancelled = true;
        }

        @Override
        public void secondIssuance(SecondIssuanceRequest request) {
            responseCode = request.getAuthorisationResponseCode();
        }
    }
}
