/*
 * Adapts the engine's TransferListener callbacks for RemoteTransferImpl and its registered
 * RemoteTransferEventListener instances. Almost every callback first asks isOwnerListenerCurrent
 * and returns early when this listener no longer belongs to the current owner, so a replaced
 * listener becomes inert. Otherwise the callback updates state held on rtManager (connecting and
 * failed device maps, backoff, cached PC IP lists, HTTPS per-device config, funnel flags),
 * refreshes the foreground notification, reports funnel events, and only then fans the event out
 * through notifyListeners, so listeners see the updated state. File progress callbacks only log,
 * and backup callbacks do nothing.
 */
package com.tencent.ep.transferui

import android.net.Uri

import com.tencent.ep.transfer.TransferListener
import com.tencent.ep.transfer.TransferManager
import com.tencent.ep.transfer.device.DeviceSession
import com.tencent.ep.transfer.device.DeviceSessionRegistry
import com.tencent.ep.transfer.https.HttpsUploadManager
import com.tencent.ep.transfer.https.PerDeviceTransferConfigStore
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.protocol.model.DeleteResult
import com.tencent.ep.transfer.protocol.model.FileInfo
import com.tencent.ep.transfer.protocol.model.FileMeta
import com.tencent.ep.transfer.protocol.model.FileStateInfo
import com.tencent.ep.transfer.report.TransferReport
import com.tencent.ep.transfer.signaling.BindingConfig
import com.tencent.ep.transfer.signaling.BindingInfo
import com.tencent.ep.transfer.signaling.DeviceInfo
import com.tencent.ep.transfer.transport.CapabilityAwareTransport
import com.tencent.ep.transferui.media.BackupHistoryStore
import com.tencent.ep.transferui.service.TransferForegroundService

/**
 * 描述：TransferListener 事件回调适配器
 *
 * - 作用：仅在当前 owner 有效时，转发底层引擎的事件给 RemoteTransfer 的监听者
 * - 参数：rtManager - RemoteTransferImpl 实例引用
 * - 参数：isOwnerListenerCurrent - 判断本监听器是否仍属于当前 owner
 * - 参数：ownerTransferManager - 注册本监听器的 TransferManager
 */
internal class RemoteTransferListenerImpl(
    private val rtManager: RemoteTransferImpl,
    private val isOwnerListenerCurrent: () -> Boolean,
    private val ownerTransferManager: TransferManager,
) : TransferListener {

    companion object {
        /**
         * Shared log tag for routine lines; the lifecycle lines tagged "[RT-...]" use
         * rtManager.RT_LOG_TAG instead.
         */
        private const val TAG = "RemoteTransferImpl"
    }

    /** 取监听器快照后逐个通知，单个监听器异常不影响其他监听器 */
    private inline fun notifyListeners(action: (RemoteTransferEventListener) -> Unit) {
        // Copies the list while holding the lock on that same list, then calls listeners outside
        // the lock, so a listener that registers or unregisters during its callback cannot disturb
        // the iteration.
        val listeners = synchronized(rtManager.eventListeners) { rtManager.eventListeners.toList() }
        for (listener in listeners) {
            try {
                action(listener)
            } catch (e: Exception) {
                TransferLog.e(TAG, "通知监听器时发生异常: ${e.message}", e)
            }
        }
    }

    override fun onServerConnected() {
        // Ownership guard used by the callbacks below: a listener whose owner has been replaced
        // does nothing.
        if (!isOwnerListenerCurrent()) return
        // The Throwable is never thrown; it is passed only so the log records the call stack of
        // this callback.
        TransferLog.w(rtManager.RT_LOG_TAG, "✅ [RT-onServerConnected] instance=${rtManager.rtInstanceId}, isRepoReady=${rtManager.isRepoReady()}, connectingDevices=${rtManager.connectingDevices.size}, aesKeyB64Ready=${!rtManager.aesKeyB64.isNullOrEmpty()}", Throwable("onServerConnected stacktrace"))
        // The local IP check runs before bindings are queried, so a changed IP is handled before
        // the new bindings arrive.
        rtManager.checkLocalIpChangeAndReconnect("server_connected")
        val tm = rtManager.transferManager
        // Uses rtManager.transferManager, not ownerTransferManager; when it is null the bindings
        // query is simply skipped.
        tm?.queryBindings()
        TransferForegroundService.start(
            rtManager.context,
            "文件传输服务",
            "已连接到信令服务器",
            NotificationLandingConfig.idleLandingActivity
        )
        TransferReport.report("tf_server_connected", mapOf("dimension" to "trigger=auto"))
        notifyListeners { it.onServerConnected() }
        // Any scan posted by an earlier connect is cancelled first. Two connects within 1500 ms
        // therefore leave only one pending scan, built with the same ownership predicate this
        // listener uses.
        rtManager.serverConnectedScanRunnable?.let { rtManager.autoReconnectHandler.removeCallbacks(it) }
        val scan = rtManager.serverConnectedScan(isOwnerListenerCurrent)
        rtManager.serverConnectedScanRunnable = scan
        rtManager.autoReconnectHandler.postDelayed(scan, 1500L)
    }

    override fun onServerDisconnected() {
        if (!isOwnerListenerCurrent()) return
        TransferLog.w(rtManager.RT_LOG_TAG, "❌ [RT-onServerDisconnected] instance=${rtManager.rtInstanceId}, isRepoReady=${rtManager.isRepoReady()}, connectingDevices=${rtManager.connectingDevices.size}", Throwable("onServerDisconnected stacktrace"))
        // Called with null rather than a device id, unlike the per-device callbacks, because the
        // loss here is of the signalling server itself.
        rtManager.resetDeviceState(null, "信令服务器断开")
        TransferForegroundService.updateNotification(rtManager.context, "文件传输服务", "连接已断开，正在重连...")
        TransferReport.report("tf_server_disconnected", mapOf("dimension" to "trigger=auto"))
        notifyListeners { it.onServerDisconnected() }
    }

    override fun onWaitingForNetwork() {
        if (!isOwnerListenerCurrent()) return
        TransferLog.w(TAG, "⚠️ 网络不可用，等待网络恢复后自动重连")
        // Same state reset as a server disconnect, but with no funnel report; only the
        // notification text and the reason differ.
        rtManager.resetDeviceState(null, "网络不可用")
        TransferForegroundService.updateNotification(rtManager.context, "文件传输服务", "网络不可用，等待恢复...")
        notifyListeners { it.onWaitingForNetwork() }
    }

    override fun onReconnectFailed() {
        if (!isOwnerListenerCurrent()) return
        TransferLog.w(TAG, "⚠️ 多次重连失败，等待网络变化后再尝试")
        // Resets state the same way; any further retry is driven outside this class.
        rtManager.resetDeviceState(null, "多次重连失败")
        TransferForegroundService.updateNotification(rtManager.context, "文件传输服务", "暂时无法连接，等待网络恢复...")
        notifyListeners { it.onReconnectFailed() }
    }

    override fun onDeviceListUpdated(devices: List<DeviceInfo>) {
        if (!isOwnerListenerCurrent()) return
        TransferLog.d(TAG, "📱 设备列表更新: ${devices.size} 个在线设备")
        for (device in devices) {
            // Device ids are cut to their first 8 characters in every log line here.
            TransferLog.d(TAG, "  - ${device.deviceName} (${device.deviceId.take(8)}...) [${device.platform}]")
        }
        notifyListeners { it.onDeviceListUpdated(devices) }
    }

    override fun onDeviceOnline(device: DeviceInfo) {
        if (!isOwnerListenerCurrent()) return
        TransferLog.d(TAG, "🟢 设备上线: ${device.deviceName} (${device.deviceId.take(8)}...)")
        // The auto-connect attempt comes first. The WebRTC control plane is healed only when
        // mobile auto-connect is disabled, so only one of the two paths is the main one for a
        // newly online device.
        rtManager.maybeAutoConnect(device.deviceId, "device_online")
        if (!rtManager.mobileAutoConnectEnabled) {
            rtManager.healWebRtcControlPlane("device_online")
        }
        notifyListeners { it.onDeviceOnline(device) }
    }

    override fun onDeviceOffline(deviceId: String, leftReason: String) {
        if (!isOwnerListenerCurrent()) return
        TransferLog.d(TAG, "🔴 设备下线: ${deviceId.take(8)}... leftReason=$leftReason")
        // Every offline clears device state and backoff. Only leftReason "unbind" also drops the
        // pending HTTPS scan target and the per-device HTTPS state, so a plain offline keeps the
        // HTTPS config for a later reconnect.
        rtManager.resetDeviceState(deviceId, "设备下线")
        rtManager.clearBackoff(deviceId)
        if (leftReason == "unbind") {
            rtManager.clearPendingHttpsScanTarget(deviceId)
            HttpsUploadManager.getInstance(rtManager.context).resetDevice(deviceId)
            TransferLog.i(TAG, "peer_left unbind → resetDevice HTTPS ${deviceId.take(8)}")
        }
        // 漏斗：下线归因
        TransferReport.report(
            "tf_device_offline",
            mapOf(
                "device_id" to deviceId.take(8),
                "reason" to leftReason,
                "dimension" to "trigger=${rtManager.lastConnectTrigger.dim}"
            )
        )
        // 清除 device_connected 漏斗上报标记
        rtManager.funnelDeviceConnectedReported.remove(deviceId)
        notifyListeners { it.onDeviceOffline(deviceId, leftReason) }
    }

    override fun onDeviceReachabilityChanged(deviceId: String, reachableIp: String?) {
        if (!isOwnerListenerCurrent()) return
        TransferLog.d(TAG, "🌐 设备可达性变化: ${deviceId.take(8)}... -> $reachableIp")
        // A null reachableIp means the device is not reachable. The preferred-host hint and
        // clearing the failed mark also require that HTTP backup is ready for the device.
        if (reachableIp != null && rtManager.isHttpBackupReady(deviceId)) {
            HttpsUploadManager.getInstance(rtManager.context).hintPreferredHost(deviceId, reachableIp)
            rtManager.connectFailedDevices.remove(deviceId)
        }
        // 漏斗 device_connected（可达性通道）
        if (reachableIp != null) {
            // A non-null IP always reports the funnel event, whether or not HTTPS is ready.
            rtManager.reportFunnelDeviceConnected(deviceId, "https_reachable")
        }
        if (reachableIp != null) {
            // The reason string is "reachable_" followed by the IP, so logs show which address
            // triggered the interrupt-and-connect.
            rtManager.interruptAndConnect(deviceId, "reachable_$reachableIp")
        }
        notifyListeners { it.onDeviceReachabilityChanged(deviceId, reachableIp) }
    }

    override fun onConnectionRequest(from: DeviceInfo, onResult: (Boolean) -> Unit) {
        // A stale owner answers false instead of leaving the caller's callback unanswered.
        if (!isOwnerListenerCurrent()) {
            onResult(false)
            return
        }
        TransferLog.d(TAG, "📞 收到连接请求: ${from.deviceName} (${from.deviceId.take(8)}...)")
        // Unlike notifyListeners, this passes the same onResult to every listener and leaves the
        // answer to them; it is decided automatically only when the list is empty.
        val listeners = synchronized(rtManager.eventListeners) { rtManager.eventListeners.toList() }
        if (listeners.isEmpty()) {
            TransferLog.d(TAG, "  ✅ 自动接受连接（无监听器）")
            onResult(true)
        } else {
            listeners.forEach { it.onConnectionRequest(from, onResult) }
        }
    }

    override fun onDeviceConnected(deviceId: String, isSuccess: Boolean) {
        if (!isOwnerListenerCurrent()) return
        TransferLog.w(rtManager.RT_LOG_TAG, "✅ [RT-onDeviceConnected] deviceId=${deviceId.take(8)}..., isSuccess=$isSuccess, connectingDevicesSize=${rtManager.connectingDevices.size}, openingPCDevices=${rtManager.isOpeningPC(deviceId)}, connectFailedDevices=${rtManager.connectFailedDevices.containsKey(deviceId)}, isRepoReady=${rtManager.isRepoReady()}, isServerConnected=${ownerTransferManager.isServerConnected()}, instance=${rtManager.rtInstanceId}", Throwable("onDeviceConnected stacktrace"))
        // 连接失败时查本地可达性，决定是否跳过 connectFailedDevices 标记
        val isHttpsReachable = run {
            // Any Throwable from the lookup counts as not reachable, so a failed lookup leads to
            // the connect-failed branch.
            try { rtManager.getDevice(deviceId)?.isReachable == true } catch (e: Throwable) { false }
        }
        // Three outcomes: success clears the failed mark and backoff and marks the session
        // CONNECTED with no error. Failure while HTTPS is reachable only clears the failed mark.
        // Failure otherwise sets connectFailedDevices[deviceId] = true.
        if (isSuccess) {
            rtManager.connectFailedDevices.remove(deviceId)
            rtManager.clearBackoff(deviceId)
            DeviceSessionRegistry.update(deviceId) {
                it.copy(connectionState = DeviceSession.ConnectionState.CONNECTED, lastError = null)
            }
        } else if (isHttpsReachable) {
            // HTTPS 可达时不标记为连接失败
            rtManager.connectFailedDevices.remove(deviceId)
            TransferLog.w(TAG, "[onDeviceConnected] WebRTC connect FAILED but HTTPS reachable, skip connectFailedDevices: ${deviceId.take(8)}")
        } else {
            rtManager.connectFailedDevices[deviceId] = true
        }
        // Runs for success and failure alike: the attempt is over either way, so the in-flight
        // marker and its timeout are removed.
        rtManager.connectingDevices.remove(deviceId)
        rtManager.cancelConnectTimeout(deviceId)
        if (isSuccess) {
            val deviceInfo = ownerTransferManager.getDevice(deviceId)
            val deviceName = deviceInfo?.deviceName ?: deviceId.take(8)
            TransferForegroundService.updateNotification(rtManager.context, "文件传输服务", "已连接到 $deviceName")
            TransferLog.i(TAG, "[onDeviceConnected] WebRTC connected: deviceId=${deviceId.take(8)}..., cleared connectFailedDevices, cleared backoff. isRepoReady=${rtManager.isRepoReady()}")
            // A failing sendUpdateToken is only logged, so the funnel report and the listener
            // notification still happen.
            try { rtManager.sendUpdateToken(deviceId) } catch (e: Exception) { TransferLog.w(TAG, "onDeviceConnected: sendUpdateToken 失败: ${e.message}") }
            // 漏斗 device_connected（WebRTC 通道）
            rtManager.reportFunnelDeviceConnected(deviceId, "webrtc")
        } else {
            // 连接失败时，先查设备在线状态再决定是否 backoff
            TransferLog.w(TAG, "[onDeviceConnected] WebRTC connect FAILED: deviceId=${deviceId.take(8)}..., set connectFailedDevices, will check device online status for backoff")
            // An exception from getDevice is treated like an offline device: no backoff reconnect
            // is scheduled.
            val onlineInfo = try {
                ownerTransferManager.getDevice(deviceId)
            } catch (e: Exception) {
                null
            }
            // Backoff is scheduled only when the engine still lists the device as online, so
            // retries do not continue against a peer that has left.
            if (onlineInfo != null && onlineInfo.isOnline) {
                rtManager.scheduleBackoffReconnect(deviceId, "connect_failed")
            } else {
                TransferLog.w(TAG, "[onDeviceConnected] device NOT online (online=${onlineInfo?.isOnline}), skip backoff for ${deviceId.take(8)}...")
            }
            // 漏斗 webrtc_fail
            rtManager.reportFunnelWebrtcFailIfNeeded(deviceId, isHttpsReachable)
        }
        notifyListeners { it.onDeviceConnected(deviceId, isSuccess) }
    }

    override fun onDeviceDisconnected(deviceId: String) {
        if (!isOwnerListenerCurrent()) return
        // Read before resetDeviceState and used only to choose the branch below.
        val controlOperationDone = ownerTransferManager.consumeControlOperationDisconnect(deviceId)
        TransferLog.w(rtManager.RT_LOG_TAG, "❌ [RT-onDeviceDisconnected] deviceId=${deviceId.take(8)}..., " +
            "controlOperationDone=$controlOperationDone, " +
            "isRepoReady=${rtManager.isRepoReady()}, " +
            "openingPCDevices=${rtManager.isOpeningPC(deviceId)}, " +
            "instance=${rtManager.rtInstanceId}", Throwable("onDeviceDisconnected stacktrace"))
        // The notification falls back to the server-connected text, since only the peer link was
        // lost.
        rtManager.resetDeviceState(deviceId, "设备断开连接")
        TransferForegroundService.updateNotification(rtManager.context, "文件传输服务", "已连接到信令服务器")
        // Three branches. After a finished control operation, backoff is cleared and no reconnect
        // follows. A device in suppressAutoReconnectDevices keeps its backoff state but gets no
        // new retry. In all other cases the device's online status decides.
        if (controlOperationDone) {
            rtManager.clearBackoff(deviceId)
            TransferLog.i(
                TAG,
                "[onDeviceDisconnected] 还原/删除已完成，主动释放 WebRTC，跳过自动重连: ${deviceId.take(8)}"
            )
        } else if (rtManager.suppressAutoReconnectDevices.containsKey(deviceId)) {
            TransferLog.i(
                TAG,
                "[onDeviceDisconnected] skip backoff: intentional switch away from ${deviceId.take(8)}..."
            )
        } else {
            val deviceInfo = try {
                ownerTransferManager.getDevice(deviceId)
            } catch (e: Exception) {
                null
            }
            if (deviceInfo != null && deviceInfo.isOnline) {
                // 设备仍在线：重新探测可达性并安排重连
                TransferLog.i(
                    TAG,
                    "[onDeviceDisconnected] WebRTC 断开，保留可达性并重探: ${deviceId.take(8)}..., httpReady=${rtManager.isHttpBackupReady(deviceId)}, reachable=${deviceInfo.isReachable}"
                )
                // Reachability is probed again before the backoff reconnect is scheduled, so the
                // HTTPS path can recover on its own schedule.
                ownerTransferManager.refreshDeviceReachability(deviceId, true)
                rtManager.scheduleBackoffReconnect(deviceId, "rtc_disconnected")
            } else {
                TransferLog.w(TAG, "[onDeviceDisconnected] device NOT online (online=${deviceInfo?.isOnline}), skip backoff for ${deviceId.take(8)}...")
            }
        }
        // Log only: a WebRTC disconnect is deliberately not counted as a funnel event.
        TransferLog.d(TAG, "[onDeviceDisconnected] WebRTC 断开，不进漏斗 1303: ${deviceId.take(8)}..., trigger=${rtManager.lastConnectTrigger.dim}")
        notifyListeners { it.onDeviceDisconnected(deviceId) }
    }

    override fun receiveAesResult(key: String, value: String) {
        if (!isOwnerListenerCurrent()) return
        TransferLog.d(TAG, "🔑 AES 密钥: $key -> ***")
        // The key is stored on rtManager before listeners are called. Only the key name is logged;
        // the value is masked.
        rtManager.aesKeyB64 = value
        notifyListeners { it.onAesKeyReceived(key, value) }
    }

    override fun onBindingConfirmed(binding: BindingInfo) {
        if (!isOwnerListenerCurrent()) return
        TransferLog.w(rtManager.RT_LOG_TAG, "✅ [RT-onBindingConfirmed] pcPeerID=${binding.pcPeerID.take(8)}..., bindingId=${binding.bindingId}, deviceName=${binding.pcDeviceInfo?.deviceName}, isOnline=${binding.isOnline}, webrtcConnected=${ownerTransferManager.isDeviceConnected(binding.pcPeerID)}, instance=${rtManager.rtInstanceId}")
        // The alias is resynced before HTTPS setup, and that runs whether or not the binding
        // carries HTTPS config.
        rtManager.resyncDeviceAliasOnBinding(binding)

        // HTTPS is configured only when the binding carries HTTPS config, but the pending scan
        // target is cleared in both cases.
        if (binding.config.hasHttpsConfig()) {
            rtManager.configureHttpsFromBinding(binding.config, binding.pcPeerID, binding.pcDeviceInfo?.ipList)
        }
        rtManager.clearPendingHttpsScanTarget(binding.pcPeerID)
        // 用该设备当前的 reachableIp 提示 HTTPS 优先 host
        try {
            // reachableIp may be null and is passed through as is. Any Throwable is swallowed so
            // the listeners below are still notified.
            val deviceInfoForHint = ownerTransferManager.getDevice(binding.pcPeerID)
            val reachableIp = deviceInfoForHint?.reachableIp
            HttpsUploadManager.getInstance(rtManager.context).hintPreferredHost(binding.pcPeerID, reachableIp)
        } catch (t: Throwable) { /* 容错 */ }

        notifyListeners { it.onBindingConfirmed(binding) }
    }

    override fun onBindingFailed(pcPeerID: String, message: String) {
        if (!isOwnerListenerCurrent()) return
        TransferLog.e(TAG, "❌ 绑定失败: PC=$pcPeerID, 原因=$message")
        // A failed bind also ends any pending HTTPS scan for that PC.
        rtManager.clearPendingHttpsScanTarget(pcPeerID)
        notifyListeners { it.onBindingFailed(pcPeerID, message) }
    }

    override fun onBindingsUpdated(bindings: List<BindingInfo>) {
        if (!isOwnerListenerCurrent()) return
        TransferLog.d(TAG, "📋 绑定列表更新: ${bindings.size} 个绑定")

        // Hash set of bound peer ids for the membership tests below.
        val boundPeerIds = bindings.map { it.pcPeerID }.toHashSet()

        // A connected WebRTC peer missing from the bindings snapshot is treated as unbound. For
        // bindings {A,B} and connected {A,C}, only C is cleaned up: backoff, cached IPs, state and
        // the link itself. Listeners get onDeviceDisconnected for C from here. If reading the
        // connected ids fails, the list is empty and nothing is cleaned.
        val webrtcOnlyPeers = runCatching {
            rtManager.transferManager?.connectedDeviceIds?.filter { it !in boundPeerIds } ?: emptyList()
        }.getOrDefault(emptyList())
        webrtcOnlyPeers.forEach { peerId ->
            TransferLog.w(rtManager.RT_LOG_TAG, "📋 [RT-onBindingsUpdated] webrtc peer ${peerId.take(8)}... absent from bindings snapshot → full cleanup")
            rtManager.clearBackoff(peerId)
            rtManager.cachedPcIpLists.remove(peerId)
            rtManager.resetDeviceState(peerId, "bindings快照缺失(已解绑)")
            rtManager.transferManager?.disconnectDevice(peerId, false)
            notifyListeners { it.onDeviceDisconnected(peerId) }
        }

        // Keys are copied before removal, so the map is not changed while it is being iterated.
        val currentCachedKeys = rtManager.cachedPcIpLists.keys.toSet()
        val staleCacheKeys = currentCachedKeys.filter { it !in boundPeerIds }
        staleCacheKeys.forEach { peerId ->
            rtManager.clearBackoff(peerId)
            rtManager.cachedPcIpLists.remove(peerId)
        }

        val httpsManager = HttpsUploadManager.getInstance(rtManager.context)
        // Read once, before the loops, so the whole update uses a single value of the pending scan
        // target.
        val pendingHttpsScanTarget = rtManager.pendingHttpsScanTarget
        var httpsSyncedCount = 0
        // The count covers only bindings that were actually configured. With 3 bindings, one
        // without HTTPS config and one whose configure returns false, the log reads "synced HTTPS
        // for 1/3".
        bindings.forEach { binding ->
            if (!binding.config.hasHttpsConfig()) return@forEach
            if (binding.pcPeerID.isBlank()) return@forEach
            if (rtManager.configureHttpsFromBinding(binding.config, binding.pcPeerID, binding.pcDeviceInfo?.ipList)) {
                httpsSyncedCount++
            }
        }

        TransferLog.i(
            TAG,
            "📋 onBindingsUpdated: synced HTTPS for $httpsSyncedCount/${bindings.size} bindings"
        )

        // 清理不在 bindings 中但仍有 HTTPS 配置的设备（待扫描目标除外）
        val allStoredDeviceIds = PerDeviceTransferConfigStore.allDeviceIds()
        // Stored HTTPS config is removed for every device not in the snapshot, except the pending
        // scan target, which may not be bound yet.
        for (deviceId in allStoredDeviceIds) {
            if (deviceId in boundPeerIds) continue
            if (pendingHttpsScanTarget != null && pendingHttpsScanTarget == deviceId) {
                TransferLog.w(TAG, "📋 onBindingsUpdated: keep pending scan HTTPS target=${deviceId.take(8)}... (bindings=${bindings.size})")
                continue
            }
            TransferLog.w(TAG, "📋 onBindingsUpdated: remove HTTPS config for unbound ${deviceId.take(8)}...")
            httpsManager.resetDevice(deviceId)
        }

        // IP list changes are checked after the HTTPS config is synced and before listeners hear
        // of the new bindings.
        rtManager.checkPcIpListChangeAndReconnect(bindings)

        notifyListeners { it.onBindingsUpdated(bindings) }

        // The auto-connect scan runs last, after caches, HTTPS config and listeners reflect the
        // new bindings.
        rtManager.triggerAutoConnectScan("bindings_updated")
    }

    override fun onUnbindSuccess(pcPeerID: String) {
        if (!isOwnerListenerCurrent()) return
        TransferLog.d(TAG, "✅ 解绑成功: PC=$pcPeerID")
        // Unlike onDeviceOffline with "unbind", this does not clear the pending HTTPS scan target;
        // it resets state, backoff and the HTTPS per-device data.
        rtManager.resetDeviceState(pcPeerID, "解绑成功")
        rtManager.clearBackoff(pcPeerID)

        val httpsManager = HttpsUploadManager.getInstance(rtManager.context)
        httpsManager.resetDevice(pcPeerID)

        notifyListeners { it.onUnbindSuccess(pcPeerID) }
    }

    override fun onUnbindFailed(pcPeerID: String, message: String) {
        if (!isOwnerListenerCurrent()) return
        TransferLog.e(TAG, "❌ 解绑失败: PC=$pcPeerID, 原因=$message")

        TransferLog.w(TAG, "🔄 解绑失败回滚: 重新查询绑定列表以恢复设备 $pcPeerID")
        // No local state is undone here; the fresh bindings result arrives later through
        // onBindingsUpdated, which rebuilds caches and HTTPS config.
        ownerTransferManager.queryBindings()

        notifyListeners { it.onUnbindFailed(pcPeerID, message) }
    }

    override fun onConfigModified(bindingId: String, config: BindingConfig) {
        if (!isOwnerListenerCurrent()) return
        TransferLog.d(TAG, "✅ 配置修改成功: bindingId=$bindingId")
        notifyListeners { it.onConfigModified(bindingId, config) }
    }

    override fun onConfigModifyFailed(bindingId: String, message: String) {
        if (!isOwnerListenerCurrent()) return
        TransferLog.e(TAG, "❌ 配置修改失败: bindingId=$bindingId, 原因=$message")
        notifyListeners { it.onConfigModifyFailed(bindingId, message) }
    }

    override fun onConfigUpdated(bindingId: String, config: BindingConfig) {
        if (!isOwnerListenerCurrent()) return
        TransferLog.d(TAG, "📋 收到配置变更通知: bindingId=$bindingId")

        // 查找该 binding 对应的 pcPeerID，用于配置 HTTPS；找不到时跳过
        try {
            // The binding is looked up in the local rtManager.bindings list. When it is missing or
            // its peer id is blank, the HTTPS write is skipped but listeners are still notified.
            val binding = rtManager.bindings.find { it.bindingId == bindingId }
            val pcPeerID = binding?.pcPeerID?.takeIf { it.isNotBlank() }

            if (pcPeerID == null) {
                TransferLog.w(
                    TAG,
                    "onConfigUpdated: bindingId=$bindingId 尚未在本地 bindings 中，跳过 HTTPS 写入"
                )
            } else {
                val pcDeviceInfo = binding.pcDeviceInfo
                // With PC device info, CapabilityAwareTransport.select picks the transport.
                // Without it, the choice depends only on whether the config has HTTPS. If
                // transferManager is null, the !! throws, the catch below logs it, and the session
                // is left unchanged.
                val transport = if (pcDeviceInfo != null) {
                    CapabilityAwareTransport.select(
                        pcDeviceInfo,
                        rtManager.transferManager!!.getLocalDevice().platform,
                        config.hasHttpsConfig()
                    )
                } else {
                    if (config.hasHttpsConfig()) "https" else "webrtc"
                }

                if (transport == "https") {
                    // This uses config.ipList from the update, whereas the binding callbacks pass
                    // the PC device's ipList.
                    val configured = rtManager.configureHttpsFromBinding(
                        config,
                        pcPeerID,
                        config.ipList
                    )
                    // httpReady mirrors whether configuration succeeded, so a failed configure
                    // also marks the session not ready.
                    DeviceSessionRegistry.update(pcPeerID) {
                        it.copy(httpReady = configured)
                    }
                } else {
                    TransferLog.i(
                        TAG,
                        "onConfigUpdated: peer ${pcPeerID.take(8)} 不走 https"
                    )
                    // Any non-HTTPS transport clears httpReady, even if it was set before.
                    DeviceSessionRegistry.update(pcPeerID) {
                        it.copy(httpReady = false)
                    }
                }
            }
        } catch (e: Throwable) {
            TransferLog.w(
                TAG,
                "configureHttpsFromBinding failed: ${e.message}"
            )
        }

        // Placed outside the try, so listeners are notified even when the HTTPS handling failed.
        notifyListeners { it.onConfigUpdated(bindingId, config) }
    }

    /**
     * 描述：转发传输错误通知
     * 参数：error - 错误信息
     * 返回：无
     */
    override fun onError(error: String) {
        if (!isOwnerListenerCurrent()) return
        TransferLog.e(TAG, "❌ 传输错误: $error")
        // 释放所有仍在等待的 latch
        rtManager.releaseAllLatches("传输错误: $error")
        notifyListeners { it.onError(error) }
    }

    override fun onFileListReceived(
        fromDeviceId: String,
        batchId: String,
        files: List<FileInfo>,
        instantTransfer: List<String>,
        needTransfer: List<String>
    ) {
        // This and the two file callbacks below only log; nothing is forwarded to listeners.
        if (!isOwnerListenerCurrent()) return
        TransferLog.d(TAG, "📋 收到文件列表: batchId=$batchId, 文件数=${files.size}")
    }

    override fun onFileFinishReceived(
        fromDeviceId: String,
        batchId: String,
        fileStates: List<FileStateInfo>,
        completedCount: Int,
        failedCount: Int,
        totalSize: Long
    ) {
        if (!isOwnerListenerCurrent()) return
        TransferLog.d(TAG, "✅ 批次完成: batchId=$batchId, 成功=$completedCount, 失败=$failedCount")
    }

    override fun onFileMetaRequest(
        fromDeviceId: String,
        paths: List<String>,
        metadata: List<FileMeta>
    ) {
        if (!isOwnerListenerCurrent()) return
        TransferLog.d(TAG, "📝 元数据查询: 路径数=${paths.size}")
    }

    override fun onRestoreRequest(
        fromDeviceId: String,
        messageId: String,
        snapshotId: String,
        restoreType: String,
        categories: List<String>,
        pathList: List<String>
    ) {
        if (!isOwnerListenerCurrent()) return
        TransferLog.i(TAG, "📥 收到还原请求: fromDeviceId=$fromDeviceId, snapshotId=$snapshotId, restoreType=$restoreType, categories=$categories, pathList.size=${pathList.size}")
        if (pathList.isNotEmpty()) {
            // Logs a sample of at most 3 paths, to keep large restores out of the log.
            TransferLog.i(TAG, "📥 还原请求 pathList sample(first ${minOf(3, pathList.size)}): ${pathList.take(3)}")
        }
        // Read before replying, because the reply and the restore both depend on the same message.
        // The request is accepted unconditionally before the background restore starts.
        val isWssControlRequest = rtManager.transferManager!!.isWssControlRequest(fromDeviceId, messageId)
        // 回复已接受还原请求
        rtManager.replyRestoreRequest(fromDeviceId, messageId, true, "开始还原")
        rtManager.executeBackgroundRestore(fromDeviceId, snapshotId, pathList, isWssControlRequest)
        notifyListeners { it.onRestoreRequest(fromDeviceId, messageId, snapshotId, restoreType, categories, pathList) }
    }

    override fun onFileDeleteRequest(
        fromDeviceId: String,
        paths: List<String>,
        results: List<DeleteResult>
    ) {
        if (!isOwnerListenerCurrent()) return
        TransferLog.d(TAG, "🗑️ 删除请求: 路径数=${paths.size}")

        // 写入删除历史：按扩展名区分照片/视频，只统计删除成功的路径
        try {
            // Only successful deletions are counted. Any path isVideoPath rejects counts as a
            // photo. For results a.jpg ok, b.mp4 ok, c.png ok, d.jpg failed, and if only b.mp4
            // passes isVideoPath, this records photo=2 video=1 and logs fail=1.
            val successPaths = results.filter { it.success }.map { it.path }
            if (successPaths.isNotEmpty()) {
                var photoC = 0
                var videoC = 0
                successPaths.forEach { p ->
                    if (BackupHistoryStore.isVideoPath(p)) videoC++ else photoC++
                }
                BackupHistoryStore.getInstance(rtManager.context)
                    .recordDelete(fromDeviceId, photoC, videoC)
                TransferLog.i(TAG, "🗑️ 删除历史已记: photo=$photoC video=$videoC fail=${results.count { !it.success }} deviceId=${fromDeviceId.take(8)}")
            } else {
                TransferLog.i(TAG, "🗑️ 删除全失败，不写历史")
            }
        } catch (e: Exception) {
            // A history write failure is only logged, so listeners still receive the delete
            // request.
            TransferLog.w(TAG, "写入删除历史失败: ${e.message}")
        }

        notifyListeners { it.onFileDeleteRequest(fromDeviceId, paths, results) }
    }

    override fun onMediaDeletePermissionRequired(uris: List<out Uri>) {
        if (!isOwnerListenerCurrent()) return
        TransferLog.i(TAG, "📋 媒体删除需要用户授权: ${uris.size} 个文件")
        // Forwarded as is; the platform permission request itself is left to the listeners.
        notifyListeners { it.onMediaDeletePermissionRequired(uris) }
    }

    override fun onFileReceiveStarted(
        fromDeviceId: String,
        transferId: String,
        fileId: String,
        size: Long
    ) {
        // Log only, not forwarded to listeners.
        if (!isOwnerListenerCurrent()) return
        TransferLog.d(TAG, "📥 开始接收文件: $fileId ($size bytes)")
    }

    override fun onFileReceiveProgress(
        fromDeviceId: String,
        transferId: String,
        receivedBytes: Long,
        totalBytes: Long,
        progress: Float
    ) {
        // The owner check stays even though nothing follows, matching the other callbacks.
        if (!isOwnerListenerCurrent()) return
        // 进度消息太频繁，不打印日志
    }

    override fun onFileReceiveComplete(
        fromDeviceId: String,
        transferId: String,
        fileId: String,
        success: Boolean
    ) {
        // Log only; the success flag only changes the wording.
        if (!isOwnerListenerCurrent()) return
        TransferLog.d(TAG, "✅ 文件接收${if (success) "成功" else "失败"}: $fileId")
    }

    override fun onFileSendProgress(
        deviceId: String,
        transferId: String,
        sentBytes: Long,
        totalBytes: Long,
        progress: Float
    ) {
        // Nothing is done for send progress besides the owner check.
        if (!isOwnerListenerCurrent()) return
        // 进度消息太频繁，不打印日志
    }

    override fun onFileSendComplete(deviceId: String, transferId: String, success: Boolean) {
        if (!isOwnerListenerCurrent()) return
        // Logs the transferId, whereas the receive callbacks log the fileId.
        TransferLog.d(TAG, "✅ 文件发送${if (success) "成功" else "失败"}: $transferId")
    }

    /**
     * The backup callbacks have no owner check and do nothing at all.
     */
    override fun onBackupStart(
        fromDeviceId: String,
        backupId: String,
        totalFiles: Int,
        totalSize: Long,
        backupType: String,
        backupPhotoCount: Int,
        backupVideoCount: Int,
        timestamp: Long
    ) {
        // 备份回调在此不处理
    }

    override fun onBackupProgress(
        fromDeviceId: String,
        backupId: String,
        completedFiles: Int,
        totalFiles: Int,
        completedSize: Long,
        totalSize: Long,
        progress: Float,
        currentFile: String,
        backupType: String,
        completedPhotoCount: Int,
        completedVideoCount: Int
    ) {
        // 备份回调在此不处理
    }

    override fun onBackupComplete(
        fromDeviceId: String,
        backupId: String,
        result: Int,
        errorMessage: String,
        successFiles: Int,
        failedFiles: Int,
        totalSize: Long,
        duration: Long,
        snapshotId: String,
        backupPhotoCount: Int,
        backupVideoCount: Int,
        timestamp: Long,
        backupType: String
    ) {
        // 备份回调在此不处理
    }
}
