/*
 * Stand-in for the Itron Bluetooth reader controller. Reads the reader from
 * standin.device.CardReaderStandIn: a search reports the reader's Bluetooth name and address (on
 * the main looper, the app fills a list adapter there), openDevice connects when the address is
 * the reader's, and the KSN command answers with one leading byte followed by the serial (hex
 * serials as their bytes, other serials as text).
 */
package com.itron.protol.android;

import android.app.Activity;

import com.itron.android.bluetooth.DeviceInfo;
import com.itron.android.bluetooth.DeviceSearchListener;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import standin.device.CardReaderStandIn;

public class BLECommandController {
    private static BLECommandController instance;

    private volatile CommunicationListener listener;
    private final AtomicInteger search = new AtomicInteger();

    public static synchronized BLECommandController GetInstance(Activity activity, CommunicationListener listener) {
        if (instance == null) instance = new BLECommandController();
        instance.listener = listener;
        return instance;
    }

    public void setConectStyle(boolean stream) {
    }

    public void searchDevices(final DeviceSearchListener l) {
        final int s = search.incrementAndGet();
        CardReaderStandIn.onDevice(() -> {
            CardReaderStandIn.sleep(200);
            final String name = CardReaderStandIn.getBluetoothName();
            final String address = CardReaderStandIn.getBluetoothAddress();
            if (search.get() != s) return;
            CardReaderStandIn.onMain(() -> {
                if (search.get() != s) return;
                if (name != null) l.discoverOneDevice(new DeviceInfo(name, address));
                l.discoverComplete();
            });
        });
    }

    public void stopSearchDevices() {
        search.incrementAndGet();
    }

    public boolean isConnected() {
        return CardReaderStandIn.isBluetoothConnected();
    }

    /** 0 when connected to the reader at this address, -1 otherwise. */
    public int openDevice(String address) {
        CardReaderStandIn.sleep(200);
        boolean connected = CardReaderStandIn.getBluetoothName() != null
                && CardReaderStandIn.getBluetoothAddress().equalsIgnoreCase(address);
        CardReaderStandIn.setBluetoothConnected(connected);
        return connected ? 0 : -1;
    }

    public CommandReturn getKsnI21() {
        if (!isConnected()) return null;
        String serial = CardReaderStandIn.getSerial();
        byte[] id = CardReaderStandIn.isHex(serial) ? CardReaderStandIn.unhex(serial) : serial.getBytes(StandardCharsets.US_ASCII);
        CommandReturn ret = new CommandReturn();
        ret.Return_Result = 0;
        ret.ksn = new byte[id.length + 1];
        ret.ksn[0] = 0x01;
        System.arraycopy(id, 0, ret.ksn, 1, id.length);
        ret.Return_TerSerialNo = serial.getBytes(StandardCharsets.US_ASCII);
        ret.Return_TerVersion = "V1.0".getBytes(StandardCharsets.US_ASCII);
        return ret;
    }

    public CommunicationListener getlistener() {
        return listener;
    }
}
