/*
 * Routes signaling callbacks into TransferManager's internal state and then on to its optional
 * user listener; nearly every handler first returns when transferManager.disconnected is set.
 * Losing the signaling link tears down connecting devices, WebRTC sessions, established
 * connections and the device cache, while regaining it calls queryBindings so the cache can be
 * rebuilt. Device list, online and offline events update deviceManager before the user listener
 * hears of them, and list and online events also start asynchronous reachability probes. Incoming
 * payloads that parse as signaling control messages are filtered by binding and handled over the
 * WSS channel; everything else is forwarded unchanged.
 */
package com.tencent.ep.transfer

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.protocol.ControlChannel
import com.tencent.ep.transfer.protocol.ControlMessage
import com.tencent.ep.transfer.signaling.BindingConfig
import com.tencent.ep.transfer.signaling.BindingInfo
import com.tencent.ep.transfer.signaling.DeviceInfo
import com.tencent.ep.transfer.signaling.SignalingListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * TransferManager 信令事件监听器
 *
 * 将 [SignalingClient] 的各类信令回调路由到 [TransferManager] 的内部逻辑和
 * [TransferListener] 用户监听器。
 *
 * 职责：
 * - 信令连接状态变化（连接/断开/重连失败）
 * - 设备列表与上下线通知，自动触发设备可达性探测
 * - 绑定关系变更（绑定确认/失败/解绑）
 * - 跨端消息接收（含 WSS 通道控制消息拦截）
 */
internal class TransferManagerSignalingListener(
    private val transferManager: TransferManager
) : SignalingListener {

    // ==================== 连接状态 ====================

    override fun onConnected() {
        // Callbacks that arrive after the manager has been disconnected are ignored, so stale
        // signaling events cannot touch torn-down state.
        if (transferManager.disconnected.get()) return
        // The Throwable is only passed to the logger to record the calling stack; it is never
        // thrown.
        TransferLog.w(transferManager.LOG_TAG, "📡 [Signaling] onConnected: instance=${transferManager.instanceId}, alive=${TransferManager.INSTANCE_LIVE.get()}, connectingDevices=${transferManager.connectingDevices.size}, webrtcConnected=${transferManager.transportManager.getConnectedWebRTCDevices().size}", Throwable("onConnected stacktrace"))
        // Bindings are queried before the listener is told, so the resync of the device cache
        // cleared in onDisconnected starts on every connect or reconnect.
        transferManager.signalingClient.queryBindings()
        transferManager.listener?.onServerConnected()
    }

    override fun onDisconnected() {
        if (transferManager.disconnected.get()) return
        TransferLog.w(transferManager.LOG_TAG, "📡 [Signaling] onDisconnected: instance=${transferManager.instanceId}, alive=${TransferManager.INSTANCE_LIVE.get()}, connectingDevices=${transferManager.connectingDevices.size}, webrtcConnected=${transferManager.transportManager.getConnectedWebRTCDevices().size}", Throwable("onDisconnected stacktrace"))
        // 清理所有连接中状态和 WebRTC 会话（加锁）
        synchronized(transferManager.connectionStateLock) {
            // Clearing the connecting set and the WebRTC sessions under connectionStateLock keeps
            // the two consistent with any other code that holds the same lock.
            transferManager.connectingDevices.clear()
            transferManager.webRTCFactory.cleanupAllSessions()
        }
        // 断开所有已建立的 WebRTC 连接
        transferManager.transportManager.getConnectedWebRTCDevices().forEach { transferManager.disconnectDevice(it) }
        // 清理传输层 WebRTC 状态
        transferManager.transportManager.clearWebRTCConnections()
        // 清空设备缓存，重连后通过 queryBindings 重新同步
        transferManager.deviceManager.clear()
        // The listener is notified only after all local teardown, so by then the connection state
        // and the device cache have already been cleared.
        transferManager.listener?.onServerDisconnected()
    }

    override fun onWaitingForNetwork() {
        if (transferManager.disconnected.get()) return
        // Unlike the connect and disconnect handlers, this one only logs and forwards; no local
        // state changes.
        TransferLog.w("TransferManager", "Signaling: waiting for network to recover")
        transferManager.listener?.onWaitingForNetwork()
    }

    override fun onReconnectFailed() {
        if (transferManager.disconnected.get()) return
        TransferLog.w("TransferManager", "Signaling: reconnect failed, waiting for network change")
        transferManager.listener?.onReconnectFailed()
    }

    override fun onLocalNetworkChanged() {
        if (transferManager.disconnected.get()) return
        // 去重：3 秒内的重复回调直接忽略
        val now = System.currentTimeMillis()
        // Lock-free dedup: read the last timestamp, drop the event if it is less than 3000 ms old,
        // then claim the slot with compareAndSet.
        val prev = transferManager.lastLocalNetworkChangeAtMs.get()
        if (now - prev < 3000) return
        // Example: prev=10000. An event at now=12000 gives 2000 < 3000 and is dropped. An event at
        // 13500 passes and sets the timestamp to 13500. A concurrent event that read the same prev
        // then fails compareAndSet and returns, so only one re-probe runs.
        if (!transferManager.lastLocalNetworkChangeAtMs.compareAndSet(prev, now)) return

        TransferLog.i("TransferManager",
            "[network] 本机网络变化，重新探测所有设备可达性")
        // Probing runs on the IO dispatcher in the manager's scope so the signaling callback
        // thread is not blocked.
        transferManager.scope.launch(Dispatchers.IO) {
            LocalNetworkChangedAction(transferManager).run()
        }
    }

    // ==================== 设备管理 ====================

    override fun onDeviceListUpdated(devices: List<DeviceInfo>) {
        if (transferManager.disconnected.get()) return
        TransferLog.i(
            "TransferManager",
            "📱 [Signaling] onDeviceListUpdated: ${devices.size} devices, devices=[${devices.joinToString { "${it.deviceName}(${it.deviceId.take(8)}...)" }}]"
        )
        // The cache is updated before the listener is notified and before probing, so both see the
        // new devices. Each device in the list is probed, including ones that were already known.
        transferManager.deviceManager.updateDeviceList(devices)
        transferManager.listener?.onDeviceListUpdated(devices)

        // 对列表中的所有设备主动探测可达性
        devices.forEach { device ->
            transferManager.deviceManager.probeDeviceReachabilityAsync(device)
        }
    }

    override fun onDeviceOnline(device: DeviceInfo) {
        if (transferManager.disconnected.get()) return
        TransferLog.w("TransferManager", "🟢 [Signaling] onDeviceOnline: deviceId=${device.deviceId.take(8)}..., name=${device.deviceName}, ipList=${device.ipList}, platform=${device.platform}, webrtcConnected=${transferManager.transportManager.isWebRTCConnected(device.deviceId)}, inConnectingDevices=${transferManager.connectingDevices.isConnecting(device.deviceId)}")
        // Online devices are added to the cache, notified and then probed, in the same order as
        // list updates.
        transferManager.deviceManager.addDevice(device)
        transferManager.listener?.onDeviceOnline(device)

        // 新设备上线 → 主动探测可达性
        transferManager.deviceManager.probeDeviceReachabilityAsync(device)
    }

    override fun onDeviceOffline(deviceId: String, leftReason: String) {
        if (transferManager.disconnected.get()) return
        TransferLog.w("TransferManager", "🔴 [Signaling] onDeviceOffline: deviceId=${deviceId.take(8)}..., reason=$leftReason, webrtcConnected=${transferManager.transportManager.isWebRTCConnected(deviceId)}, inConnectingDevices=${transferManager.connectingDevices.isConnecting(deviceId)}")
        // unbind：绑定关系已解除，从设备列表中移除；
        // 其他原因：设备仅下线，只标记离线并保留在设备列表中。
        if (leftReason == "unbind") {
            // The exact string "unbind" is the only reason that deletes the device; any other
            // reason only marks it offline.
            transferManager.deviceManager.removeDevice(deviceId)
        } else {
            transferManager.deviceManager.updateDeviceOnlineStatus(deviceId, false)
        }
        // The listener hears of the offline event before the connection to that device is torn
        // down.
        transferManager.listener?.onDeviceOffline(deviceId, leftReason)
        // 设备下线 → 断开与该设备的连接
        transferManager.disconnectDevice(deviceId)
    }

    // ==================== 绑定管理 ====================

    override fun onBindingConfirmed(binding: BindingInfo) {
        if (transferManager.disconnected.get()) return
        TransferLog.w("TransferManager", "✅ [Signaling] onBindingConfirmed: pcPeerID=${binding.pcPeerID.take(8)}..., bindingId=${binding.bindingId}, isOnline=${binding.isOnline}, pcDeviceName=${binding.pcDeviceInfo?.deviceName}, pcDeviceIpList=${binding.pcDeviceInfo?.ipList}, webrtcConnected=${transferManager.transportManager.isWebRTCConnected(binding.pcPeerID)}, instance=${transferManager.instanceId}")
        // When the binding carries no pcDeviceInfo, nothing is cached and only the listener is
        // notified.
        binding.pcDeviceInfo?.let { device ->
            transferManager.deviceManager.addDevice(device)
        }
        transferManager.listener?.onBindingConfirmed(binding)
    }

    override fun onBindingFailed(pcPeerID: String, message: String) {
        if (transferManager.disconnected.get()) return
        TransferLog.w("TransferManager", "❌ [Signaling] onBindingFailed: pcPeerID=${pcPeerID.take(8)}... - $message")
        transferManager.listener?.onBindingFailed(pcPeerID, message)
    }

    override fun onBindingsUpdated(bindings: List<BindingInfo>) {
        if (transferManager.disconnected.get()) return
        TransferLog.w("TransferManager", "📋 [Signaling] onBindingsUpdated: ${bindings.size} bindings, bindings=[${bindings.joinToString { "pcPeerID=${it.pcPeerID.take(8)}... name=${it.pcDeviceInfo?.deviceName} ips=[${it.pcDeviceInfo?.ipList?.joinToString()}] online=${it.isOnline}" }}], instance=${transferManager.instanceId}")
        // bindings 是权威快照：本地缓存中存在、快照中不存在的设备已被解绑，需要移除
        val beforeIds = transferManager.deviceManager.getBindedDevices().map { it.deviceId }.toSet()
        // The two id sets are diffed after the adds below. Example: before={A,B,C}, after={B,C,D}
        // gives A removed and disconnected, while D is added from its pcDeviceInfo. A binding
        // without pcDeviceInfo still counts in afterIds, so its device is kept but not refreshed.
        val afterIds = bindings.map { it.pcPeerID }.toSet()

        // 先添加/更新所有绑定设备
        bindings.forEach { binding ->
            binding.pcDeviceInfo?.let { device ->
                // 确保 deviceId 和在线状态与绑定信息一致
                device.deviceId = binding.pcPeerID
                // The received DeviceInfo is mutated in place so its deviceId and online flag
                // match the binding, overriding whatever the payload's device fields said.
                device.isOnline = binding.isOnline
                transferManager.deviceManager.addDevice(device)
            }
        }

        // 解绑收敛：仅对 before 中存在、after 中不存在的 deviceId 执行 removeDevice。
        (beforeIds - afterIds).forEach { removedId ->
            TransferLog.w("TransferManager", "📋 [Signaling] onBindingsUpdated: remove stale device ${removedId.take(8)}... (absent from authoritative bindings snapshot)")
            // Only ids present before and absent from the snapshot reach here, so an empty
            // snapshot removes every previously bound device.
            transferManager.deviceManager.removeDevice(removedId)
            // 解绑时同步断开与该设备的连接
            transferManager.disconnectDevice(removedId, true)
        }

        transferManager.listener?.onBindingsUpdated(bindings)
    }

    override fun onUnbindSuccess(pcPeerID: String) {
        if (transferManager.disconnected.get()) return
        TransferLog.i("TransferManager", "Unbind success: $pcPeerID")
        // The device is dropped from the cache before the listener is told. Unlike the
        // stale-binding path above, no disconnectDevice call is made here.
        transferManager.deviceManager.removeDevice(pcPeerID)
        transferManager.listener?.onUnbindSuccess(pcPeerID)
    }

    override fun onUnbindFailed(pcPeerID: String, message: String) {
        if (transferManager.disconnected.get()) return
        TransferLog.w("TransferManager", "Unbind failed: $pcPeerID - $message")
        transferManager.listener?.onUnbindFailed(pcPeerID, message)
    }

    // ==================== 配置变更 ====================

    override fun onConfigModified(bindingId: String, config: BindingConfig) {
        if (transferManager.disconnected.get()) return
        // Config modification results and remote config updates are only logged and forwarded; no
        // local state is changed.
        TransferLog.i("TransferManager", "Config modified: bindingId=$bindingId")
        transferManager.listener?.onConfigModified(bindingId, config)
    }

    override fun onConfigModifyFailed(bindingId: String, message: String) {
        if (transferManager.disconnected.get()) return
        TransferLog.w("TransferManager", "Config modify failed: bindingId=$bindingId - $message")
        transferManager.listener?.onConfigModifyFailed(bindingId, message)
    }

    override fun onConfigUpdated(bindingId: String, config: BindingConfig) {
        if (transferManager.disconnected.get()) return
        TransferLog.i("TransferManager", "Config updated from remote: bindingId=$bindingId")
        transferManager.listener?.onConfigUpdated(bindingId, config)
    }

    override fun onPcIpListUpdated(pcPeerID: String, ips: List<String>) {
        if (transferManager.disconnected.get()) return
        TransferLog.i("TransferManager", "[config_update] PC ipList 更新: pcPeerID=${pcPeerID.take(8)}..., ips=$ips")
        // A null result means the peer is not among the bound devices, so the new IP list is
        // discarded and only logged.
        if (transferManager.deviceManager.updateDeviceIpList(pcPeerID, ips) == null) {
            TransferLog.w("TransferManager", "[config_update] PC ${pcPeerID.take(8)}... not in bindedDevices, skip ipList update")
        }
    }

    // ==================== 消息接收 ====================

    override fun onMessageReceived(from: String, payload: JSONObject) {
        if (transferManager.disconnected.get()) return
        TransferLog.d("TransferManager", "Message received from: $from")
        // 检查是否为通道控制消息（WSS 通道）
        val msg = ControlMessage.fromJson(payload.toString())
        if (msg != null) {
            // Only signaling control messages are intercepted; other parsed ControlMessages are
            // forwarded to the listener like ordinary payloads.
            if (transferManager.isSignalingControlMessage(msg)) {
                // 安全阻断：仅允许来自已绑定设备的 WSS 控制消息
                val device = transferManager.deviceManager.getDevice(from)
                // A control message from a peer missing from the device cache is rejected with a
                // reply and never reaches the listener.
                if (device == null) {
                    TransferLog.w("TransferManager", "Rejecting WSS control from unbound peer: ${from.take(8)}")
                    transferManager.rejectSignalingControl(from, msg, "设备未绑定")
                    return
                }
                // 收到 WSS 控制消息说明对端支持信令控制：自修复设备的能力标记
                if (!device.supportsSignalingControl) {
                    // The flag is set on the cached device object, so later sends to this peer see
                    // the updated capability.
                    device.supportsSignalingControl = true
                    TransferLog.w("TransferManager", "[capability] inbound WSS control from ${from.take(8)}, signalingControl self-healed to true")
                }
                // Bound-peer control messages are handled as arriving over the WSS channel, and
                // the early return keeps them from the user listener.
                transferManager.handleIncomingMigratedControl(from, msg, ControlChannel.WSS)
                return
            }
        }
        // 非通道控制消息，透传给 Listener
        transferManager.listener?.onMessageReceived(from, payload)
    }

    // ==================== 连接请求回调 ====================

    override fun onConnectionRequest(from: DeviceInfo) {
    }

    override fun onConnectionAccepted(fromDeviceId: String) {
        if (transferManager.disconnected.get()) return
        // Acceptance is only logged; the listener is not notified.
        TransferLog.i("TransferManager", "[Signaling] Connection accepted by: ${fromDeviceId.take(8)}...")
    }

    override fun onConnectionRejected(fromDeviceId: String, reason: String?) {
        if (transferManager.disconnected.get()) return
        TransferLog.w("TransferManager", "[Signaling] Connection rejected by: ${fromDeviceId.take(8)}..., reason=$reason")
        // A rejection is reported through onError, using a fixed fallback text when the peer gave
        // no reason.
        transferManager.listener?.onError("连接被拒绝: ${reason ?: "对方拒绝了连接"}")
    }

    // ==================== AES 密钥 ====================

    override fun onAesKeyReceived(key: String, keyB64: String) {
        if (transferManager.disconnected.get()) return
        // Both forms of the key are forwarded unchanged; nothing is stored here.
        transferManager.listener?.receiveAesResult(key, keyB64)
    }

    // ==================== 错误 ====================

    override fun onError(error: String) {
        if (transferManager.disconnected.get()) return
        TransferLog.e("TransferManager", "Signaling error: $error")
        // Signaling errors are logged at error level and passed straight to the listener.
        transferManager.listener?.onError(error)
    }

    // ==================== WebRTC 信令（此处不处理） ====================

    override fun onOffer(from: String, sdp: String) {}
    /**
     * The offer, answer and ICE candidate overrides are empty and have no disconnected check, so
     * SDP and candidates delivered to this listener are dropped.
     */
    override fun onAnswer(from: String, sdp: String) {}
    override fun onIceCandidate(from: String, candidate: String, sdpMid: String?, sdpMLineIndex: Int) {}
}
