/*
 * Declares the callbacks for signaling connection lifecycle, peer device presence, WebRTC
 * negotiation, QR binding, binding configuration, local network and AES key events. Every method
 * has an empty default body, so an implementer overrides only the events it cares about. In
 * SignalingWebSocket, onConnected and onError are posted to the owner's handler and are delivered
 * only while the socket that raised them is still current.
 */
package com.tencent.ep.transfer.signaling

import org.json.JSONObject

/**
 * 信令事件监听器
 */
interface SignalingListener {
    /**
     * Invoked after the device info has been sent and the registration timeout armed, and only if
     * the opening socket is still current when the posted task runs.
     */
    fun onConnected() {}
    fun onDisconnected() {}
    /**
     * 重连失败回调
     */
    fun onReconnectFailed() {}
    /**
     * 进入"等待网络恢复"状态
     */
    fun onWaitingForNetwork() {}

    /** 错误回调 */
    fun onError(error: String) {}

    /**
     * 设备上线
     */
    fun onDeviceOnline(device: DeviceInfo) {}

    /**
     * leftReason defaults to "offline" when the caller leaves it out; in Kotlin an override cannot
     * redeclare this default and inherits it.
     */
    fun onDeviceOffline(deviceId: String, leftReason: String = "offline") {}
    /**
     * 设备列表更新
     */
    fun onDeviceListUpdated(devices: List<DeviceInfo>) {}

    /**
     * PC IP 列表更新
     */
    fun onPcIpListUpdated(pcPeerID: String, ips: List<String>) {}

    /**
     * 收到连接请求
     */
    fun onConnectionRequest(from: DeviceInfo) {}

    /**
     * 对方已同意连接请求
     */
    fun onConnectionAccepted(fromDeviceId: String) {}

    /**
     * 对方拒绝了连接请求
     */
    fun onConnectionRejected(fromDeviceId: String, reason: String?) {}

    /**
     * 收到其他消息
     */
    fun onMessageReceived(from: String, payload: JSONObject) {}

    /**
     * 收到 ICE 候选
     */
    fun onIceCandidate(from: String, candidate: String, sdpMid: String?, sdpMLineIndex: Int) {}

    /**
     * 收到 WebRTC Offer
     */
    fun onOffer(from: String, sdp: String) {}

    /**
     * 收到 WebRTC Answer
     */
    fun onAnswer(from: String, sdp: String) {}

    /**
     * 收到配置更新通知
     */
    fun onConfigUpdated(bindingId: String, config: BindingConfig) {}

    // ==================== 扫码绑定回调 ====================

    /**
     * 扫码绑定成功
     */
    fun onBindingConfirmed(binding: BindingInfo) {}

    /**
     * 扫码绑定失败
     */
    fun onBindingFailed(pcPeerID: String, message: String) {}

    /**
     * 解绑成功
     */
    fun onUnbindSuccess(pcPeerID: String) {}

    /**
     * 解绑失败
     */
    fun onUnbindFailed(pcPeerID: String, message: String) {}

    /**
     * 收到绑定关系更新
     */
    fun onBindingsUpdated(bindings: List<BindingInfo>) {}

    // ==================== 绑定配置通知 ====================

    /**
     * 配置修改成功
     */
    fun onConfigModified(bindingId: String, config: BindingConfig) {}

    /**
     * 配置修改失败
     */
    fun onConfigModifyFailed(bindingId: String, message: String) {}

    // ==================== 本地网络状态通知 ====================

    /**
     * 本地网络发生变化的通知
     */
    fun onLocalNetworkChanged() {}

    // ==================== AES 密钥 ====================

    /**
     * 收到 AES 密钥
     */
    fun onAesKeyReceived(key: String, keyB64: String) {}
}
