package com.tencent.belnonor.service.background.protocol;

import BELNONOR.ProductVer;

/**
 * Client identity a push-rule or cloud-command request carries (RequestPushRule, GalroDorProtocolProcessor):
 * account and login keys, device and build, and the serial and time of the last push the client
 * received. The builders copy every field into BELNONOR.ClientInfo / ConchItem.
 */
public class PushRuleArgs {
    public String account = "";
    public String loginKey = "";
    public int apiLevel;
    public int buildNo;
    public String channelId = "";
    public String imei = "";
    public String imsi = "";
    public String lc = "";
    public String model = "";
    public int platform;
    public int versionCode;
    public String openId = "";
    public String loginKeyForOpenId = "";
    public ProductVer productVer;
    // 请求类型（只写入日志）
    public int reqType;

    // 上次收到的推送序号与时间
    public String lastPushSeqNo = "";
    public int lastPushTime;
}
