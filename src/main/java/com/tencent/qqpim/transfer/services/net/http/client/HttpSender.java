package com.tencent.qqpim.transfer.services.net.http.client;

// 发送
public interface HttpSender {
    /**
     * 发送数据
     *
     * @param sendInfo 发送信息内容,这个可以用来区分业务/服务器地址等信息
     * @param data     发送的数据内容
     * @return 返回得到的数据
     */
    byte[] send(String sendInfo, byte[] data);

    /**
     * 发送数据,可以获取进度信息
     *
     * @param sendInfo 发送信息内容,这个可以用来区分业务/服务器地址等信息
     * @param data     发送的数据内容
     * @return 返回得到的数据
     */
    byte[] send(String sendInfo, byte[] data, HttpProgressListener listener);
}
