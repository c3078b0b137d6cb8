/*
 * Mutable per-session sync parameters: batching limits, account identity and credentials, lc
 * string, cipher key, product and client version codes, encrypt and compress flag bits, reserve
 * values, a payload array and a protocol handler. BaseSyncProcessor calls reset() and then
 * configure() on each successful init, so configure's arguments replace almost everything reset
 * restored. reset leaves useDynamicKey, productCode, clientVersion, reserveParam2 and the protocol
 * handler as they were, and configure never touches the protocol handler.
 */
package com.tencent.qqpim.sdk.sync.datasync;

import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model.SyncProgress;

public class SyncSettings {
    /**
     * Both batch limits are forced back to 500 and 32000 by reset and configure alike.
     */
    private int batchSize = 500;

    private int maxDataSize = 32000;


    private int accountType = -1;
    private String account = "";
    private String imei = "";
    private String dynamicKey = "";

    private String loginKey = "";

    private String lcString = "";

    private String cipherKey = "";

    /**
     * Left at its last value by reset; only setProductCode and configure change it.
     */
    private int productCode = 0;

    // bit 1: compress, bit 2: encrypt
    private int flags = 3;

    private boolean useDynamicKey = false;
    /**
     * Only setProtocolHandler changes it; neither reset nor configure clears it.
     */
    private SyncProgress protocolHandler = null;
    /**
     * Defaults to 0; configure narrows the build version into it.
     */
    private short clientVersion;

    /**
     * Both reserve values start at -1.
     */
    private int reserveParam1 = -1;
    private int reserveParam2 = -1;
    /**
     * Holds the caller's array reference, not a copy; reset sets it to null.
     */
    private byte[] payload;



    public SyncSettings() {
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public void setMaxDataSize(int maxDataSize) {
        this.maxDataSize = maxDataSize;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setDynamicKey(String dynamicKey) {
        this.dynamicKey = dynamicKey;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImei() {
        return imei;
    }

    public void setAccountType(int type) {
        this.accountType = type;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setLoginKey(String loginKey) {
        this.loginKey = loginKey;
    }

    public String getLoginKey() {
        return loginKey;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getFlags() {
        return flags;
    }

    public void setLcString(String lcString) {
        this.lcString = lcString;
    }

    public String getLcString() {
        return lcString;
    }

    public void setProductCode(int productCode) {
        this.productCode = productCode;
    }

    public int getProductCode() {
        return productCode;
    }

    public void setCipherKey(String cipherKey) {
        this.cipherKey = cipherKey;
    }

    public String getCipherKey() {
        return cipherKey;
    }

    public void setReserveParam1(int reserveParam1) {
        this.reserveParam1 = reserveParam1;
    }

    public int getReserveParam1() {
        return reserveParam1;
    }

    public void setReserveParam2(int reserveParam2) {
        this.reserveParam2 = reserveParam2;
    }

    public int getReserveParam2() {
        return reserveParam2;
    }

    public void reset() {
        resetToDefaults();
    }

    /**
     * dynamicKey is always cleared here, while the cipherKey argument fills the cipher key.
     * buildVersion is cast to short, so 40000 is stored as -25536.
     */
    public void configure(int accountType, String accountName, String usrLogin, byte[] payload, String appKey, String azIMEI,
                          String cipherKey, int flagBits, boolean isUseDynamicKeyRequest, int productId,
                          int buildVersion, int param1, int param2) {
        setBatchSize(500);
        setMaxDataSize(32000);
        setDynamicKey("");
        setAccountType(accountType);
        setAccount(accountName);
        setImei(azIMEI);
        setPayload(payload);
        setLoginKey(usrLogin);
        setLcString(appKey);
        setCipherKey(cipherKey);
        setFlags(flagBits);
        setUseDynamicKey(isUseDynamicKeyRequest);
        setProductCode(productId);
        setClientVersion((short) buildVersion);
        setReserveParam1(param1);
        setReserveParam2(param2);
    }

    /**
     * reserveParam1 goes back to -1 but reserveParam2 is left as it was.
     */
    private void resetToDefaults() {
        setBatchSize(500);
        setMaxDataSize(32000);
        setAccountType(-1);
        setAccount("");
        setImei("");
        setPayload(null);
        setDynamicKey("");
        setLoginKey("");
        setLcString("");
        setCipherKey("");
        setFlags(3);
        setReserveParam1(-1);
    }

    public boolean isUseDynamicKey() {
        return useDynamicKey;
    }

    public void setUseDynamicKey(boolean useDynamicKeyRequest) {
        this.useDynamicKey = useDynamicKeyRequest;
    }

    public SyncProgress getProtocolHandler() {
        return protocolHandler;
    }

    public void setProtocolHandler(SyncProgress protocolHandler) {
        this.protocolHandler = protocolHandler;
    }

    public short getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(short clientVersion) {
        this.clientVersion = clientVersion;
    }
}
