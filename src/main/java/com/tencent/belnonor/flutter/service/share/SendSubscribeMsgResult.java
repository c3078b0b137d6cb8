/*
 * The constructor stores its second argument, authInfo, in hasAuth; success is set as given.
 */
package com.tencent.belnonor.flutter.service.share;

/**
 * 发送订阅消息的结果
 */
public class SendSubscribeMsgResult {

    boolean success;

    boolean hasAuth;

    public SendSubscribeMsgResult(boolean success, boolean authInfo){
        this.success = success ;
        this.hasAuth = authInfo;
    }
}
