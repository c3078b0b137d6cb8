package com.tencent.transferwscl.wslib.platform;

//线程名称
public interface ITransferThreadName {
    //socket连接线程名称
    static final String SOCKET_CLIENT_CONNECT = "SOCKET_CLIENT_CONNECT";
    //传输数据线程名称
    static final String TRANSFER_DATA = "TRANSFER_DATA";
}
