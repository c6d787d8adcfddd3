/*
 * Serializable bean that carries one card read: the masked card number, the encrypted second- and
 * third-track data with their lengths, the encrypted PIN, key serial number, working key, IC data,
 * expiry, sequence number, a Base64 picture and an SDK type. It is filled through setters and read
 * through getters, with no validation or conversion, and the integer id is marked as the key for
 * the kjframe database layer.
 */
package com.brineren.beans;

import java.io.Serializable;

import org.kymjs.kjframe.database.annotate.Id;

public
class BankCardInfo implements Serializable {
    /**
     * Primary key for the kjframe database; it is 0 until set or assigned on save.
     */
    @Id
    private int id;
    /**
     * Only cardSeqNo and icdata start as empty strings; every other String field is null until
     * set, so callers must handle null.
     */
    private String cardSeqNo = "";//序列号
    private String icdata = "";//ic卡数据域
    private String password;
    private String maskedPAN;//卡号
    private String encWorkingKey;//工作密钥
    /**
     * Track lengths are kept as strings, not numbers, so no parsing happens here.
     */
    private String track2Length;//二磁道长度
    private String track3Length;//三磁道长度
    private String encTrack2;//加密的二磁道数据
    private String encTrack3;//加密的三磁道数据
    private String expiryDate;
    private String encPin;
    private String ksn;
    private String base64Pic;
    /**
     * Defaults to 0 when never set.
     */
    private int sdkType;

    /**
     * The empty constructor lets the database layer and callers create a blank instance and fill
     * it with setters.
     */
    public BankCardInfo() {
    }

    public String getMaskedPAN() {
        return maskedPAN;
    }

    public void setMaskedPAN(String maskedPAN) {
        this.maskedPAN = maskedPAN;
    }

    public String getEncWorkingKey() {
        return encWorkingKey;
    }

    public void setEncWorkingKey(String encWorkingKey) {
        this.encWorkingKey = encWorkingKey;
    }

    public String getTrack2Length() {
        return track2Length;
    }

    public void setTrack2Length(String track2Length) {
        this.track2Length = track2Length;
    }

    public String getTrack3Length() {
        return track3Length;
    }

    public void setTrack3Length(String track3Length) {
        this.track3Length = track3Length;
    }

    public String getEncTrack2() {
        return encTrack2;
    }

    public void setEncTrack2(String encTrack2) {
        this.encTrack2 = encTrack2;
    }

    public String getEncTrack3() {
        return encTrack3;
    }

    public void setEncTrack3(String encTrack3) {
        this.encTrack3 = encTrack3;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getEncPin() {
        return encPin;
    }

    public void setEncPin(String encPin) {
        this.encPin = encPin;
    }

    public String getKsn() {
        return ksn;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public String getBase64Pic() {
        return base64Pic;
    }

    public void setBase64Pic(String base64Pic) {
        this.base64Pic = base64Pic;
    }

    public int getSdkType() {
        return sdkType;
    }

    public void setSdkType(int sdkType) {
        this.sdkType = sdkType;
    }

    public String getCardSeqNo() {
        return cardSeqNo;
    }

    public void setCardSeqNo(String cardSeqNo) {
        this.cardSeqNo = cardSeqNo;
    }

    public String getIcdata() {
        return icdata;
    }

    public void setIcdata(String icdata) {
        this.icdata = icdata;
    }

    /**
     * Returns the value exactly as stored, with no masking or encoding.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
