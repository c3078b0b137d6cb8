/*
 * Holds the parameters of one sync session as plain fields behind getters and setters: device
 * identity, locale, product, network and sync type, session id and sync key. The three init
 * methods each set a group of fields in one call. Fields they leave alone, such as channelId,
 * language, sessionId and synckey, keep their Java defaults (null or 0) until their own setters
 * run. Nothing is validated or copied, so each value is stored exactly as passed.
 */
package com.tencent.transfer.services.protocolsrv;

import com.tencent.wscl.common.util.LogUtil;

public class ProtocolSettingObj
{
    private static final String TAG = "ProtocolSettingObj";
    /*
     * 语言方面的国家编码
     */
    private String lc;
    /*
     * 手机的SIM卡IMSI号
     */
    private String imsi;
    /*
     * 渠道ID
     */
    private long   channelId;
    /*
     * 手机厂家
     */
    private String manufactor;
    /*
     * 手机的型号
     */
    private String model;
    /*
     * 手机的系统版本信息
     */
    private String systemVersion;
    /*
     * 手机语言
     */
    private short  language;
    /*
     * 连接的产品类型
     */
    private int    productType;
    /*
     * 同步的网络类型
     */
    private int    networkType;
    /*
     * 同步类型
     */
    private int    syncType;
    /*
     * 手机的IMEI号
     */
    private String imei;
    /*
     * 同步产生的session_id
     */
    private String sessionId;
    /*
     * 后台业务同步的key值
     */
    private int    synckey;

    
    /***
     * 初始化同步线程的一些参数值
     */
    public void initSyncInfo(int iType)
    {
        // Goes through setSyncType rather than the field so that the new sync type is logged.
        this.setSyncType(iType);
        this.setLc(lc);

    }

    /***
     * 初始化当前手机的产品版本号相关信息
     */
    public void initVersionInfo(int iProtoclVersion)
    {
        // The argument is stored as productType; no other field changes.
        this.setProductType(iProtoclVersion);

    }

    /**
     * Sets six device fields in one call; a null argument is stored as null, and networkType keeps
     * the raw local code passed in.
     */
    public void initDeviceInfo(String strIMEI, String strIMSI, String strManufactor, String strModel,
                               String strSysVersion, int iNetworkType)
    {
        this.setImei(strIMEI);
        this.setImsi(strIMSI);
        this.setManufactor(strManufactor);
        this.setModel(strModel);
        this.setSystemVersion(strSysVersion);
        this.setNetworkType(iNetworkType);
    }

    public void setLc(String lc)
    {
        this.lc = lc;
    }

    public String getLc()
    {
        return lc;
    }

    public void setImsi(String imsi)
    {
        this.imsi = imsi;
    }

    public String getImsi()
    {
        return imsi;
    }

    /**
     * channelId has no init method, so it stays 0 until this setter is called.
     */
    public void setChannelId(long channelId)
    {
        this.channelId = channelId;
    }

    public long getChannelId()
    {
        return channelId;
    }

    public void setManufactor(String manufactor)
    {
        this.manufactor = manufactor;
    }

    public String getManufactor()
    {
        return manufactor;
    }

    public void setModel(String model)
    {
        this.model = model;
    }

    public String getModel()
    {
        return model;
    }

    public void setSystemVersion(String systemVersion)
    {
        this.systemVersion = systemVersion;
    }

    public String getSystemVersion()
    {
        return systemVersion;
    }

    public void setLanguage(short language)
    {
        this.language = language;
    }

    public short getLanguage()
    {
        return language;
    }

    public void setProductType(int productType)
    {
        this.productType = productType;
    }

    public int getProductType()
    {
        return productType;
    }

    public void setNetworkType(int networkType)
    {
        this.networkType = networkType;
    }

    public int getNetworkType()
    {
        return networkType;
    }

    public void setSyncType(int syncType)
    {
        // Each call logs the value, even when it equals the current one.
        LogUtil.i(TAG, "syncType = " + syncType);
        this.syncType = syncType;
    }

    public int getSyncType()
    {
        return syncType;
    }

    public String getImei()
    {
        return imei;
    }

    public void setImei(String imei)
    {
        this.imei = imei;
    }

    public String getSessionId()
    {
        return sessionId;
    }

    public void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }

    public int getSynckey()
    {
        return synckey;
    }

    public void setSynckey(int synckey)
    {
        this.synckey = synckey;
    }

}
