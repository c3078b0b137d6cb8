/*
 * Carries out the pairing protocol over HTTP in both directions. As sender, pair and sendUnpair
 * build a request from the local PeerInfo and stamp it with the current time in seconds. They then
 * encode it, send it to the peer's /share URL with a lazily created HTTP client, and decode the
 * reply, where a decoded reply means success. As receiver, onPairRequest and onUnpairRequest
 * update the shared DeviceManager cache, write an encoded header built from the local info back on
 * the same HTTP request, close it, and only then notify the listener. setLocalInfo must be called
 * before any of these, since every path converts localInfo into a packet.
 */
package com.tencent.belnonor.transfer.peer.pair;

import com.tencent.belnonor.transfer.peer.PeerInfo;
import com.tencent.belnonor.transfer.peer.device.DeviceManager;
import com.tencent.qqpim.transfer.services.codec.PacketCodec;
import com.tencent.belnonor.transfer.services.cache.protocol.ProtocolProcessImpl;
import com.tencent.qqpim.transfer.services.protocol.FileDescription;
import com.tencent.qqpim.transfer.services.protocol.HeaderPacket;
import com.tencent.qqpim.transfer.services.protocol.RequestInfo;
import com.tencent.qqpim.transfer.services.protocol.RequestMethod;
import com.tencent.qqpim.transfer.services.protocol.RequestPacket;
import com.tencent.qqpim.transfer.services.protocol.TransferHeader;
import com.tencent.qqpim.transfer.services.net.http.client.HttpClient2;
import com.tencent.qqpim.transfer.services.net.http.client.HttpSender;
import com.tencent.qqpim.transfer.services.request.PendingRequest;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * 配对功能的逻辑
 *
 */
public class PairLogic {

    /**
     * 配对监听器
     */
    private PairListener listener;

    /**
     * 本机信息
     */
    private PeerInfo localInfo;

    /**
     * 编解码类
     */
    private final PacketCodec packetCodec = new ProtocolProcessImpl();

    /**
     * HTTP连接的发送端
     */
    private HttpSender httpClient;

    public void setListener(PairListener listener) {
        this.listener = listener;
    }

    public void setLocalInfo(PeerInfo localInfo) {
        this.localInfo = localInfo;
    }

    /**
     * 根据IP地址和端口号，发送配对请求
     */
    public PairRecord pair(String ip, int port) {

        // 配对所用的信息生成
        RequestInfo requestInfo = RequestInfo.fromTransferInfo(localInfo);
        // The request carries the current Unix time in whole seconds: for example, 1700000000123
        // ms becomes 1700000000, narrowed to int.
        requestInfo.offset = (int) (System.currentTimeMillis() / 1000L);
        // The log reads the local ip, port and IMEI from the filePath, flags and sessionId fields
        // of the request info.
        Logger.i("PairLogic", "local ip = "
                + requestInfo.filePath
                + " local port = "
                + requestInfo.flags
                + " local Imei = "
                + requestInfo.sessionId
                + " remote ip = "
                + ip
                + " remote port = "
                + port);
        String url = ShareUrlBuilder.buildUrl(ip, port);
        // 编码
        byte[] controlPacket =
                packetCodec
                        .encodeRequest(
                                RequestMethod.METHOD_PAIR, requestInfo, null);
        // 发送。
        if (null == httpClient) {
            // The client is created once and then reused by both pair and sendUnpair.
            httpClient = new HttpClient2();
        }

        // 发送请求，并得到响应
        byte[] resp = httpClient.send(url, controlPacket);
        // Stays null when the reply cannot be decoded, so a null return tells the caller that
        // pairing failed and nothing was cached.
        PairRecord pairRecord = null;
        HeaderPacket headerPacket =
                packetCodec
                        .decodeResponse(resp, RequestMethod.METHOD_PAIR);

        // 如果解码成功
        if (headerPacket != null) {
            // 记录配对成功的设备信息
            pairRecord = new PairRecord();
            pairRecord.ip = ip;
            pairRecord.port = port;
            // The peer's details come from the reply header's file fields: fileMd5 becomes its
            // name, fileName its IMEI, and chunkSize its platform.
            pairRecord.deviceName = headerPacket.header.fileMd5;
            pairRecord.imei = headerPacket.header.fileName;
            pairRecord.platform = headerPacket.header.chunkSize;

            // 添加设备信息到缓存中
            DeviceManager.getInstance().addDevice(pairRecord);
            Logger.i("PairLogic", "send pair succ remote ip = "
                    + pairRecord.ip
                    + " remote port = "
                    + pairRecord.port
                    + " remote imei = "
                    + pairRecord.imei);
        }

        return pairRecord;
    }

    /**
     * 发送逆配对请求，发给某一个IP和端口号
     */
    public boolean sendUnpair(String ip, int port) {
        Logger.i("PairLogic", "sendUnPairPackage()");
        boolean result = false;
        // 准备好数据包
        RequestInfo requestInfo = RequestInfo.fromTransferInfo(localInfo);
        requestInfo.offset = (int) (System.currentTimeMillis() / 1000L);

        // 构造url
        String url = ShareUrlBuilder.buildUrl(ip, port);
        // 编码
        byte[] controlPacket =
                packetCodec.encodeRequest(RequestMethod.METHOD_UNPAIR,
                        requestInfo, null);

        // 发送，如果http客户端没有建立，建立
        if (null == httpClient) {
            httpClient = new HttpClient2();
        }
        byte[] resp = httpClient.send(url, controlPacket);

        // 解码，解码失败返回false
        HeaderPacket headerPacket =
                packetCodec
                        .decodeResponse(resp, RequestMethod.METHOD_UNPAIR);
        // Success means only that the reply decoded; its contents are not read.
        if (headerPacket != null) {
            Logger.i("PairLogic", "sendUnPairPackage() succ");
            result = true;
        } else {
            Logger.i("PairLogic", "sendUnPairPackage() fail");
        }

        return result;
    }

    /**
     * 处理收到的配对请求：记录对方设备信息，回应本机信息，并通知监听器
     */
    public void onPairRequest(PendingRequest request) {
        // The incoming body is cast to FileDescription, whose path, size, name and flags supply
        // the sender's ip, port, name and platform. The IMEI and the service platform come from
        // the request info instead.
        RequestPacket requestPacket = request.request;
        FileDescription remoteAddress = (FileDescription) requestPacket.body;
        PairRecord pairRecord = new PairRecord();
        pairRecord.ip = remoteAddress.path;
        pairRecord.port = remoteAddress.size;
        pairRecord.deviceName = remoteAddress.name;
        pairRecord.platform = remoteAddress.flags;
        pairRecord.imei = requestPacket.info.sessionId;
        pairRecord.serviceInfo = requestPacket.info.platform;
        // 添加设备信息到缓存中
        DeviceManager.getInstance().addDevice(pairRecord);
        Logger.i("PairLogic", "receive pair succ ip = "
                + pairRecord.ip
                + " imei = "
                + pairRecord.imei);

        TransferHeader header = TransferHeader.fromTransferInfo(localInfo);
        byte[] resp =
                packetCodec.encodeHelloBody(RequestMethod.METHOD_PAIR,
                        header, null);
        // The reply is written and the connection closed before the listener runs, so the peer
        // gets its answer whatever the listener then does.
        request.httpRequest.write(resp);
        request.httpRequest.close();

        if (null != listener) {
            listener.onPaired(pairRecord);
        }
    }

    public void onUnpairRequest(PendingRequest request) {
        String imei = request.request.info.sessionId;

        // 得到即将被解除配对的设备信息
        PairRecord pairDevice = DeviceManager.getInstance().getDevice(imei);
        DeviceManager.getInstance().removeDevice(imei);

        // 回应，表示该逆配对成功，对方可清除配对的记录
        TransferHeader header = TransferHeader.fromTransferInfo(localInfo);
        byte[] resp =
                packetCodec.encodeHelloBody(
                        RequestMethod.METHOD_UNPAIR, header, null);
        request.httpRequest.write(resp);
        request.httpRequest.close();

        if (null != listener) {
            listener.onUnpaired(pairDevice);
        }
    }

}
