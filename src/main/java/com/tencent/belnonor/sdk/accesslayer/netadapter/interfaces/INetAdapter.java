package com.tencent.belnonor.sdk.accesslayer.netadapter.interfaces;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 网络接入层接口-接口
 */
public interface INetAdapter {

    /**
     * 初始化
     */
    public void init(LinkedBlockingQueue<PMessage> queueToDhw, LinkedBlockingQueue<PMessage> queueToCall);

    /**
     * 建立起TCP连接
     */
    public boolean connect();

    /**
     * 发送数据
     */
    public boolean sendData(byte[] b);

    /**
     * 接收数据返回
     */
    public void receivePackageResult(boolean b);

    /**
     * 退出
     */
    public void stop();

    /**
     * 是否网络可用
     */
    public boolean isNetAvailable();

    /**
     * 返回网络类型
     */
    public int getNetType();

    /**
     * 获取此次网络下载总大小
     */
    public long getDownloadSize();

    /**
     * 获取此次网络上传大小
     */
    public long getUploadSize();
}
