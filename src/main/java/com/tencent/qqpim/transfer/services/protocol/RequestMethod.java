/*
 * Protocol request methods; RequestHandler queues only SENDLIST, GETFILE, GETTHUMBLIST and
 * GETFILE_DONE and ignores the rest.
 */
package com.tencent.qqpim.transfer.services.protocol;

/**
 * 请求方法
 *
 */
public enum  RequestMethod {

    /**
     * 协议协商请求
     */
    METHOD_HELLO,

    /**
     * 配对请求
     */
    METHOD_PAIR,

    /**
     * 取消配对请求
     */
    METHOD_UNPAIR,

    /**
     * 发送文件列表
     */
    METHOD_SENDLIST,

    /**
     * 获取文件
     */
    METHOD_GETFILE,

    /**
     * 获取文件缩略图列表
     */
    METHOD_GETTHUMBLIST,

    /**
     * 通知发送完文件
     */
    METHOD_GETFILE_DONE,

    ;

    public static RequestMethod[] copyValues() {
        return values().clone();
    }
}
