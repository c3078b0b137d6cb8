/*
 * Result codes for obtaining a user identity: 0 means success, and each other value names one
 * failure cause.
 */
package com.tencent.belnonor.sdk.accesslayer.interfaces;

/**
 * The values skip 9 and 11, and 10 is declared after 12, so check codes by constant rather than by
 * numeric range.
 */
public interface IGetUserIdentityObserver {
    /**
     * 获得t3成功
     */
    int RESULT_SUCC = 0;

    /**
     * 帐号绑定数量限制
     */
    int RESULT_DEVICE_LIMIT = 1;


    /**
     * 登录态过期
     */
    int RESULT_LOGINKEY_EXPIRED = 2;

    /**
     * 后台维护 请稍后尝试
     */
    int RESULT_SERVER_MAINTANCE = 3;

    /**
     * 版本限制和SA3验证失败
     */
    int RESULT_VERSION_LIMIT = 4;

    /**
     * 网络错误
     */
    int RESULT_ERR_NET = 5;

    /**
     * 未知情况初始化失败
     */
    int RESULT_INIT_UNKNOW = 6;

    /**
     * 参数错误
     */
    int RESULT_ARGUMENT_ERROR = 7;

    /**
     * 服务器返回空
     */
    int RESULT_REPSONE_EMPTY = 8;

    /**
     * 申请T3失败
     */
    int RESULT_APPLY_T3_ERROR = 12;

    /**
     * 服务器数据错误
     */
    int RESULT_SERVER_ERROR = 10;
}
