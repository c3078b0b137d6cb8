/*
 * Mutable holder of the local device's address, identity and service settings, which the pairing
 * code turns into request packets, reply headers and connector setup.
 */
package com.tencent.belnonor.transfer.peer;

import com.tencent.qqpim.transfer.services.protocol.PlatformType;

/**
 * 本机相关信息类。
 *
 */
public class PeerInfo {
    public String ip = "";
    public int port;

    /**
     * 本机IMEI
     */
    public String imei = "";

    /**
     * 本机名字
     */
    public String name = "";

    /**
     * 本机型号
     */
    public String model = "";

    /**
     * 本机操作系统平台
     */
    public int platform;

    /**
     * 本机服务的平台类型
     */
    public PlatformType pairInfo;

    /**
     * 服务的模式
     */
    public int mode;
}
