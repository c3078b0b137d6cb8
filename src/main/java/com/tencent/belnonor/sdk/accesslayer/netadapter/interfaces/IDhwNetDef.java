/*
 * Integer constants shared by the network layer: error codes, socket timeouts, message codes,
 * network and carrier types, priorities and task kinds. Several groups are offsets from a base,
 * MSG_NET_ERR (4096) and NETERR_TCP_CANCLE (512), so changing a base shifts its whole group.
 */
package com.tencent.belnonor.sdk.accesslayer.netadapter.interfaces;

/**
 * 连接参数定义
 */
public interface IDhwNetDef {

    public static final int ERR_NONE = 0;
    public static final int ERR_FAILED = 8193;

    // for connect
    public static final int SOCKET_CONN_TIMEOUT = 15;
    /**
     * The silent timeout of 45 is three times the connect timeout; no unit is stated here.
     */
    public static final int SOCKET_SILENT_TIMEOUT = 45;
    public static final int TIMEOUT_BLOCKING_TASK_SEND = 60;
    /**
     * Zero is reserved by name for an infinite connect timeout.
     */
    public static final int SOCKET_CONN_TIMEOUT_INFINITE = 0;
    /** 成功 */
    public static final int NETERR_TCP_CONNECT_ERRNONE = 0;

    /** 网络错误 */
    public static final int MSG_NET_ERR = 4096;
    // for comm message
    public static final int MSG_NET_TCP_CONNECT_SUCC = MSG_NET_ERR + 1;
    /**
     * Offsets from 4096 give 4097 for connect success up to 4101 for socket error.
     */
    public static final int MSG_NET_TCP_CONNECT_FIALED = MSG_NET_ERR + 2;
    public static final int MSG_NET_TCP_RECVED_PAKAGE = MSG_NET_ERR + 3;
    public static final int MSG_NET_TCP_SOCKET_TIMEOUT = MSG_NET_ERR + 4;
    public static final int MSG_NET_TCP_SOCKET_ERR = MSG_NET_ERR + 5;

    /** 网络类型未知 */
    public static final int NET_TYPE_UNKNOW = 0;

    /** 当前网络为WiFi */
    public static final int NET_TYPE_WIFI = 1;

    /** 当前网络为2G */
    public static final int NET_TYPE_2G = 2;

    /** 当前网络为3G */
    public static final int NET_TYPE_3G = 3;

    /** 当前网络为4G */
    public static final int NET_TYPE_4G = 4;

    /**
     * Carrier codes run 0 to 3 with unknown at 0, as the network types do.
     */
    public static final int TELE_OPERATOR_UNKNOW = 0;

    public static final int TELE_OPERATOR_TELECOM = 1;

    public static final int TELE_OPERATOR_UNICOM = 2;

    public static final int TELE_OPERATOR_CHINAMOBILE = 3;


    public static final int NET_PRIORITY_MAX = 10;
    /**
     * Integer division gives 10 / 2 = 5; an odd maximum such as 11 would also give 5.
     */
    public static final int NET_PRIORITY_NORMAL = NET_PRIORITY_MAX / 2;

    public static final int NET_TASK_TYPE_NONE = 0;
    public static final int NET_TASK_TYPE_HTTP = 1;
    public static final int NET_TASK_TYPE_TCP = 2;
    public static final int NET_TASK_TYPE_UDP = 3;
    /**
     * TCP error bands: 257 to 265 for connect-time failures, 512 to 515 for cancel, timer and loop
     * exits, and 768 to 769 for read failures after connecting.
     */
    public static final int NETERR_TCP_UNKONW = 264;
    /** 网络连接出现IO异常 */
    public static final int NETERR_TCP_CONNECT_IOEXCEPTION = 260;
    /** 网络连接出现 socket 异常 */
    public static final int NETERR_TCP_CONNECT_SOCKETEXCEPTION = 259;
    /** 网络连接出现未知异常 */
    public static final int NETERR_TCP_CONNECT_ERR_UNKNOW = 261;
    /** 网络连接失败, 这个地址从探测服务器查询不到 */
    public static final int NETERR_TCP_CONNECT_UNKNOWHOST = 257;
    /** 网络连接限流 , 地址列表为空 */
    public static final int NETERR_TCP_GET_ADDR_LIST_NULL = 262;
    /** 网络连接物理异常, 断网等 */
    public static final int NETERR_PHYSICS_EXCEPTION = 263;
    /** 网络连接非法参数异常 */
    public static final int NETERR_TCP_CONNECT_ILLEGALARGUMENT = 258;
    /** 网络连接成功, 读取或接收时超时 */
    public static final int NETERR_TCP_WAITING_TIMEOUT = 768;
    /** 网络连接成功, 读取或接收收到非法包 */
    public static final int NETERR_TCP_ILLEGAL_PACKAGE = 769;
    /** 网络取消 */
    public static final int NETERR_TCP_CANCLE = 512;
    /** 流量异常，产生收缩策略 */
    public static final int NETERR_FLOW = 265;
    /** timeTask 导致超时 */
    public static final int NETERR_TCP_TIMERTASK_TIMEOUT = NETERR_TCP_CANCLE + 1;
    /** sendLoop 退出 */
    public static final int NETERR_TCP_SENDLOOP_END = NETERR_TCP_CANCLE + 2;
    /** receiveLoop 退出 */
    public static final int NETERR_TCP_RECEIVELOOP_END = NETERR_TCP_CANCLE + 3;

}
