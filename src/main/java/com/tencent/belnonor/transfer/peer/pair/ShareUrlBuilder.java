package com.tencent.belnonor.transfer.peer.pair;

/**
 * 根据IP和端口号，构造一个做数据传输的Url
 *
 */
public class ShareUrlBuilder {
    /**
     * 构造本机数据传输server的Url
     *
     * @param ip IP地址
     * @param port 端口号
     * @return 将IP和端口号构造成一个url形式的地址字符串
     */
    public static String buildUrl(String ip, int port) {
        return "http://" + ip + ":" + port + "/share";
    }
}
