/*
 * Contract for channel services: send pushes JSON outward, onMessageBack handles an incoming
 * message and answers through reply.
 */
package com.tencent.flutter_core.service;

import io.flutter.plugin.common.BasicMessageChannel;

public interface IBaseService {
    /**
     * 发送消息
     * @param json
     */
    void send(String json);


    /**
     * 接收消息
     * @param message
     */
    void onMessageBack(String message, BasicMessageChannel.Reply<String> reply);

}
