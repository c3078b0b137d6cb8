package com.tencent.qqpim.galrodor;

import com.tencent.qqpim.cloud.push.handler.CmdHandler;

import java.util.List;

/**
 * 云命令推送服务接口
 */
public interface GalroDorService {

    /**
     * 注册云命令观察者
     * @param callback 回调接口，根据cmdId进行注册
     */
    void sendCommand(int cmdId, CmdHandler callback);

    /**
     * 请求多个命令
     * @param cmdIds 云命令id列表
     */
    void sendCommandIds(List<Integer> cmdIds);
}
