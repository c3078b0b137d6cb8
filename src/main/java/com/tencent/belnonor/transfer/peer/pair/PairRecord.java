/*
 * Plain record describing a paired remote device, created from pair replies or incoming pair
 * requests and stored in the DeviceManager cache.
 */
package com.tencent.belnonor.transfer.peer.pair;

import com.tencent.qqpim.transfer.services.protocol.PlatformType;

/**
 * 两个设备配对成功后的配对信息。
 *
 */
public class PairRecord {
    /**
     * 对方设备IP地址
     */
    public String ip;

    /**
     * 对方设备端口号
     */
    public int port;

    /**
     * 对方设备的IMEI
     */
    public String imei;

    /**
     * 对方的服务的平台类型
     */
    public PlatformType serviceInfo;

    /**
     * 对方设备的平台
     */
    public int platform;

    /**
     * 对方设备的名字
     */
    public String deviceName;

    /**
     * 对方设备的状态
     */
    public int state;

    /**
     * 对方的服务的类型
     */
    public int type;

    /**
     * 根据IP和端口号，返回一个数据传输url。
     */
    public String getUrl() {
        return ShareUrlBuilder.buildUrl(ip, port);
    }
}
