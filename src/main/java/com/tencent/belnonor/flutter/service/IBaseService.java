package com.tencent.belnonor.flutter.service;

import io.flutter.plugin.common.BasicMessageChannel;

/**
 * Contract for every service in GlobalServiceConfig.serviceMap: send pushes data to Dart, and
 * onMessageBack answers Dart requests.
 */
public interface IBaseService {
    /**
     *  服务发送数据接口
     * @param : jsonStr
     */
    void send(String jsonStr);
    /**
     *  服务数据处理接口
     * @param : json
     * @param : reply: 消息发送给dart侧，其本质为flutter提供的MessageReply
     */
    void onMessageBack(final String json , final BasicMessageChannel.Reply<String> reply);
}
