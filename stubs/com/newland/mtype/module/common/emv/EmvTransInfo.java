/* Stand-in for the Newland ME11 SDK's EmvTransInfo: the chip card's EMV data for one transaction. */
package com.newland.mtype.module.common.emv;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import standin.device.CardReaderStandIn;

public class EmvTransInfo {
    private final CardReaderStandIn.Card card;
    private final String amountCents;
    private final String serial;
    private final String date = new SimpleDateFormat("yyMMdd", Locale.ROOT).format(new Date());
    private final byte[] cryptogram = CardReaderStandIn.random(8);
    private final byte[] unpredictable = CardReaderStandIn.random(4);
    private final byte[] issuerData = CardReaderStandIn.unhex("07010103A0A802010A010000000000" + CardReaderStandIn.hex(CardReaderStandIn.random(17)));
    private final byte[] track2Data;

    public EmvTransInfo(CardReaderStandIn.Card card, String amountCents, String serial) {
        this.card = card;
        this.amountCents = amountCents;
        this.serial = serial;
        this.track2Data = CardReaderStandIn.keyAndTrack2(card);
    }

    public byte[] getAppCryptogram() { return cryptogram; }

    /**
     * Every EMV value here is fixed or random, whatever the card: the CID is always 0x80, the ATC
     * 0001, the TVR all zero, currency and country 156, and the cryptogram random; the SDK's
     * EmvTransInfo carries what the chip and kernel produced.
     */
    public byte getCryptogramInformationData() { return (byte) 0x80; }

    public byte[] getIssuerApplicationData() { return issuerData; }

    public byte[] getUnpredictableNumber() { return unpredictable; }

    public byte[] getAppTransactionCounter() { return new byte[]{0x00, 0x01}; }

    public byte[] getTerminalVerificationResults() { return new byte[5]; }

    public String getTransactionDate() { return date; }

    public int getTransactionType() { return 0; }

    public String getAmountAuthorisedNumeric() { return amountCents; }

    public String getTransactionCurrencyCode() { return "156"; }

    public byte[] getApplicationInterchangeProfile() { return new byte[]{0x7C, 0x00}; }

    public String getTerminalCountryCode() { return "156"; }

    public String getAmountOtherNumeric() { return "0"; }

    public byte[] getTerminal_capabilities() { return new byte[]{(byte) 0xE0, (byte) 0xE1, (byte) 0xC8}; }

    public byte[] getCvmRslt() { return new byte[]{0x1F, 0x03, 0x00}; }

    public String getTerminalType() { return "22"; }

    public String getInterface_device_serial_number() { return serial; }

    public byte[] getDedicatedFileName() { return CardReaderStandIn.unhex("A000000333010101"); }

    public byte[] getAppVersionNumberTerminal() { return new byte[]{0x00, 0x30}; }

    public byte[] getTransactionSequenceCounter() { return new byte[]{0x00, 0x00, 0x00, 0x01}; }

    public String getCardNo() { return card.pan; }

    public String getCardSequenceNumber() { return "01"; }

    public String getCardExpirationDate() { return card.expiryYYMMDD(); }

    /** 8 bytes of session key followed by the track-2 equivalent data (BCD). */
    public byte[] getTrack_2_eqv_data() { return track2Data; }
}
