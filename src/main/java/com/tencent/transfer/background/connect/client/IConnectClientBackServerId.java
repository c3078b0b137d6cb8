package com.tencent.transfer.background.connect.client;

/**
 * Codes placed in Message.arg1 for replies from ConnectClientBackServer. Its switch repeats these
 * numbers as literal cases, so changing a value here means changing it there too.
 */
public interface IConnectClientBackServerId {

    /** 连接成功 */
    public static final int CONN_SUCC = 1;

    /** 连接失败 */
    public static final int CONN_FAIL = 3;

    /** 连接中断 */
    public static final int CONN_CLOSE = 4;

    /** 消息数据错误 */
    public static final int MSG_DATA_ERR = 6;

    /** 消息数据正确接收到 */
    public static final int MSG_DATA_RECEIVED = 7;

}
