/*
 * Adapts a transfer-center connector's heartbeat events to the application-level listener, and
 * forwards outgoing heartbeat requests to that connector. start must run before sendDeviceInfo,
 * because start creates the connector and registers the internal listener. stop does nothing if
 * start was never called. The internal listener reads the current application listener on each
 * event, so setListener may be called before or after start.
 */
package com.tencent.belnonor.transfer.peer.device;

import com.tencent.belnonor.transfer.heartbeat.HeartbeatListener;
import com.tencent.belnonor.transfer.control.TransferCenter;
import com.tencent.belnonor.transfer.control.TransferCenterClient;
import com.tencent.belnonor.transfer.peer.PeerInfo;
import com.tencent.belnonor.transfer.peer.pair.PairRecord;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * 心跳包的功能逻辑
 *
 */
public class HeartBeatLogic implements HeartBeatApi {
    /**
     * 业务层监听器
     */
    private HeartBeatListener listener;

    /**
     * connector层，负责数据的串接
     */
    private TransferCenter connector;

    /**
     * connector层监听器的实现
     * 接口实现即判断是否空，不空则回调listener。
     */
    private final HeartbeatListener connectorListener =
            new HeartbeatListener() {
                @Override
                public void onHeartbeat(PairRecord record) {
                    // Heartbeats that arrive while no listener is set are dropped, not queued.
                    if (null != HeartBeatLogic.this.listener) {
                        HeartBeatLogic.this.listener.onDeviceInfo(record);
                    }
                }
            };

    @Override
    public void start(int port, int mode, PeerInfo info) {
        connector = new TransferCenterClient();
        connector.registerHeartbeatListener(connectorListener);
    }

    /**
     * 设置业务层监听器
     */
    @Override
    public void setListener(HeartBeatListener listener) {
        this.listener = listener;
    }

    /**
     * 发送心跳包的逻辑
     */
    @Override
    public void sendDeviceInfo(PairRecord dInfo) {
        Logger.i("HeartBeatLogic","dInfo remote ip = " + dInfo.ip + " port = " + dInfo.port + " imei = " + dInfo.imei);
        connector.startHeartbeat(dInfo);
    }

    @Override
    public void stop() {
        if (null != connector) {
            connector.stopHeartbeat();
        }
    }
}
