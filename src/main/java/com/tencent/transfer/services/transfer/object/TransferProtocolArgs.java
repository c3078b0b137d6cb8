/*
 * Holds the device, system and product parameters passed to the transfer protocol. Fields start as
 * empty strings or zero. Three grouped setters each overwrite their whole group at once, and the
 * getters read the values back. syncKey can also be replaced on its own.
 */
package com.tencent.transfer.services.transfer.object;

public class TransferProtocolArgs {

    /**
     * 本地语言
     */
    private String localeCode = "";

    /**
     * SIM_IMSI
     */
    private String imsi = "";

    /**
     * IMEI
     */
    private String imei = "";

    /**
     * 渠道号
     */
    private long   channelId = 0;

    /**
     * 主机厂商
     */
    private String manufactor = "";

    /**
     * 手机型号
     */
    private String model = "";

    /**
     * 手机OS版本号
     */
    private String systemVersion = "";

    /**
     * 手机语言
     */
    private short  language = 0;

    /**
     * 产品类型
     */
    private int    productType = 0;

    /**
     * 网络类型
     */
    private int    networkType = 0;

    /**
     * 同步关键字
     */
    private String syncKey = "";

    /**
     * Overwrites all four device fields together; passing null stores null in place of the empty
     * default.
     */
    public void setDeviceInfo(String imsi, String imei, String manufactor,
            String model) {
        this.imsi = imsi;
        this.imei = imei;
        this.manufactor = manufactor;
        this.model = model;
    }

    public void setSystemInfo(String systemVersion, short language,
            int networkType) {
        this.systemVersion = systemVersion;
        this.language = language;
        this.networkType = networkType;
    }

    /**
     * Besides the locale code, channel and product type, this also sets syncKey, so whichever of
     * this and setSyncKey runs last decides its value.
     */
    public void setProductInfo(String localeCode, long channelId,
            int productType, String syncKey) {
        this.localeCode = localeCode;
        this.channelId = channelId;
        this.productType = productType;
        this.syncKey = syncKey;
    }

    /**
     * Returns the locale code stored by setProductInfo, or its default if that was never called.
     */
    public String getLc() {
        return localeCode;
    }

    public String getImsi() {
        return imsi;
    }

    public String getImei() {
        return imei;
    }

    public long getChannelId() {
        return channelId;
    }

    public String getManufactor() {
        return manufactor;
    }

    public String getModel() {
        return model;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public short getLanguage() {
        return language;
    }

    public int getProductType() {
        return productType;
    }

    public int getNetworkType() {
        return networkType;
    }

    public String getSyncKey() {
        return syncKey;
    }

    /**
     * Replaces only syncKey and leaves the other product fields as they are.
     */
    public void setSyncKey(String sycKey) {
        this.syncKey = sycKey;
    }
}
