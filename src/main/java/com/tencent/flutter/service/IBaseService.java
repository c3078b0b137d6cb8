/*
 * Contract for services: send pushes JSON toward Flutter, and onMessageBack handles incoming JSON
 * and answers through the given reply.
 */
package com.tencent.flutter.service;

import io.flutter.plugin.common.BasicMessageChannel;

public interface IBaseService {
    /**
     * 发送数据到Flutter层
     *
     */
    public void send(String json);

    /**
     * 处理Flutter回来的消息
     *
     */
    public void onMessageBack(String json, BasicMessageChannel.Reply<String> reply);
}
