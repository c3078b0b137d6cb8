/*
 * Message ids exchanged between HttpServerBackClient and HttpServerBackServer, carried in
 * Message.arg1. Values below 100 are commands the client sends to the server. Values from 101 up
 * are events the server sends back to the client.
 */
package com.tencent.transfer.background.httpserver;

/**
 * @ClassName : HttpServerMessageId
 * @Description : http服务器消息类
 */
interface HttpServerMessageId {
    /**
     * Each command id must match a case in HttpServerBackServer.handleMessage, or the command is
     * ignored.
     */
    int CLIENT_TO_SERVER_BASE = 0;
    int CLIENT_TO_SERVER_INIT_HTTP = 1;
    int CLIENT_TO_SERVER_START_HTTP = 2;
    int CLIENT_TO_SERVER_STOP_HTTP = 3;
    int CLIENT_TO_SERVER_SET_DEV_NAME = 4;
    int CLIENT_TO_SERVER_SET_IS_NEED_USER_COMFIRM = 5;
    int CLIENT_TO_SERVER_SET_MAX_RECEIVER_LIMIT = 6;
    int CLIENT_TO_SERVER_SET_RECEIVER_NUM = 7;
    int CLIENT_TO_SERVER_SET_IS_TRANSFERING = 8;

    /**
     * Event ids are read by HttpServerBackClient.handleBackgroundMessage.
     */
    int SERVER_TO_CLIENT_BASE = 100;
    int SERVER_TO_CLIENT_AS_RECEIVER_INFO_REQUEST = 101;
    int SERVER_TO_CLIENT_AS_RECEIVER_INFO_REQUEST_REJECT = 102;
    int SERVER_TO_CLIENT_RECEIVER_EXIT_REQUEST = 103;
    int SERVER_TO_CLIENT_RECEIVER_IS_ACCEPT_REQUEST = 104;
    int SERVER_TO_CLIENT_SENDER_ASK_TO_SEND_REQUEST = 105;
    int SERVER_TO_CLIENT_CLOSE_AP_CONNECT_REQUEST = 106;
    int SERVER_TO_CLIENT_START_HTTP_SUCC = 107;
    int SERVER_TO_CLIENT_START_HTTP_FAIL = 108;
    int SERVER_TO_CLIENT_OPTIONAL_REQUEST = 109;
}
