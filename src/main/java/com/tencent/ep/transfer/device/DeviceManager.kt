package com.tencent.ep.transfer.device

import android.content.Context
import android.net.wifi.WifiManager
import com.tencent.ep.transfer.https.HttpsUploadManager
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.signaling.DeviceInfo
import com.tencent.ep.transfer.transport.impl.NetworkProbe
import com.tencent.wscl.wslib.platform.PlatformInfo
import netinfo.NetworkInfoUtil
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Manages device list (from signaling server)
 *
 * Sessions of binded devices are kept in [DeviceSessionRegistry].
 */
class DeviceManager(
    private val context: Context,
    private val scope: CoroutineScope
) {

    companion object {
        private const val TAG = "DeviceManager"

        /** 入站探测触发的"出向复探"最小间隔 */
        private const val INBOUND_REPROBE_MIN_INTERVAL_MS = 5_000L
    }

    interface ReachabilityListener {
        fun onDeviceReachabilityChanged(deviceId: String, reachableIp: String?)
    }

    private var reachabilityListener: ReachabilityListener? = null

    private val bindedDevices = ConcurrentHashMap<String, DeviceInfo>()

    /** 各 deviceId 上一次触发出向复探的时间戳（ms），用于入站探测节流 */
    private val lastInboundReprobeAtMs = ConcurrentHashMap<String, Long>()

    /**
     * 入站探测回调：有对端通过 PROBE_REQ 找到我这台设备，参数为对端的 sourceIp。
     */
    private val inboundProbeCallback: (String) -> Unit = { sourceIp -> onInboundProbe(sourceIp) }

    /** 本机设备信息 */
    private var localDevice: DeviceInfo = createLocalDeviceInfo()

    /**
     * The listener is invoked on Dispatchers.Main, once per changed probe result.
     */
    fun setReachabilityListener(listener: ReachabilityListener?) {
        reachabilityListener = listener
    }

    fun refreshLocalDevice() {
        localDevice = createLocalDeviceInfo()
        TransferLog.d(TAG, "LocalDevice refreshed: ${localDevice.deviceId}")
    }

    /**
     * This runs during construction as well, so network interfaces and Wi-Fi are queried when the
     * manager is created.
     */
    private fun createLocalDeviceInfo(): DeviceInfo = DeviceInfo(
        deviceId = getDeviceId(),
        deviceName = getDeviceName(),
        deviceType = "mobile",
        platform = "android",
        ipList = getLocalIpAddresses(),
        bssid = getWifiBssid()
    )

    fun getLocalDevice(): DeviceInfo = localDevice

    /**
     * Get all binded devices (public API)
     * Returns a snapshot copy to avoid concurrent modification issues.
     */
    fun getBindedDevices(): List<DeviceInfo> = bindedDevices.values.toList()

    fun getDevice(deviceId: String): DeviceInfo? = bindedDevices[deviceId]

    fun updateDeviceList(devices: List<DeviceInfo>) {
        synchronized(bindedDevices) {
        // This snapshot is taken before the map is updated. It supplies old probe results and the
        // old ids used for session cleanup below.
        val oldDevices = HashMap(bindedDevices)

        for (device in devices) {
            // Preserve probe results from old list if available
            val existing = oldDevices[device.deviceId]
            if (existing?.reachabilityProbed == true) {
                device.reachabilityProbed = true
                device.reachableIp = existing.reachableIp
                preserveKnownReachableIp(device, existing)
            }
            bindedDevices[device.deviceId] = device
            // Create session for the device
            DeviceSessionRegistry.getOrCreate(device.deviceId)
        }

        // Clean up sessions for devices that are no longer bound
        val newIds = devices.map { it.deviceId }.toSet()
        // Only ids missing from the new list lose their session. Ids present in both keep theirs,
        // because getOrCreate reuses existing sessions.
        for (oldId in oldDevices.keys) {
            if (oldId !in newIds) {
                bindedDevices.remove(oldId)
                DeviceSessionRegistry.remove(oldId)
            }
        }
        TransferLog.w(
            TAG,
            "📋 [updateDeviceList] updated: ${devices.size} devices (was ${oldDevices.size}), " +
                "devices=[${devices.joinToString { "${it.deviceName}(${it.deviceId.take(8)},online=${it.isOnline},reachable=${it.isReachable})" }}]"
        )
        }
    }

    fun addDevice(device: DeviceInfo) {
        // Preserve probe results if device already exists
        val existing = bindedDevices[device.deviceId]
        if (existing?.reachabilityProbed == true) {
            device.reachabilityProbed = true
            device.reachableIp = existing.reachableIp
            preserveKnownReachableIp(device, existing)
        }
        bindedDevices[device.deviceId] = device
        // Create session for the device
        DeviceSessionRegistry.getOrCreate(device.deviceId)
        TransferLog.w(
            TAG,
            "🟢 [addDevice] added: ${device.deviceName} (${device.deviceId.take(8)}...), " +
                "online=${device.isOnline}, ipList=${device.ipList}, totalDevices=${bindedDevices.size}"
        )
    }

    /**
     * Keep a locally known reachable IP.
     *
     * If the old non-blank reachableIp is absent from the incoming IP list,
     * it is put in front of that list.
     */
    private fun preserveKnownReachableIp(incoming: DeviceInfo, existing: DeviceInfo) {
        // A null or blank old reachableIp leaves the incoming ipList untouched.
        val reachableIp = existing.reachableIp?.takeIf { it.isNotBlank() } ?: return
        if (incoming.ipList.contains(reachableIp)) return

        // The IP is not in the list at this point, so distinct only drops duplicates already
        // present in the incoming list.
        incoming.ipList = (listOf(reachableIp) + incoming.ipList).distinct()
        TransferLog.w(
            TAG,
            "preserveKnownReachableIp: device=${incoming.deviceId.take(8)} " +
                "kept=$reachableIp incoming=${incoming.ipList}"
        )
    }

    fun removeDevice(deviceId: String): DeviceInfo? {
        val removed = bindedDevices.remove(deviceId)
        if (removed != null) {
            DeviceSessionRegistry.remove(deviceId)
            TransferLog.w(
                TAG,
                "🔴 [removeDevice] removed: ${removed.deviceName} (${deviceId.take(8)}...), totalDevices=${bindedDevices.size}"
            )
        }
        return removed
    }

    fun updateDeviceOnlineStatus(deviceId: String, isOnline: Boolean) {
        val device = bindedDevices[deviceId]
        if (device != null) {
            val oldOnline = device.isOnline
            device.isOnline = isOnline
            TransferLog.w(
                TAG,
                "📱 [updateDeviceOnlineStatus] ${deviceId.take(8)}...: $oldOnline -> $isOnline, deviceName=${device.deviceName}"
            )
        }
    }

    fun clear() {
        bindedDevices.clear()
        DeviceSessionRegistry.clear()
        TransferLog.i(TAG, "All devices cleared")
    }

    // ========== Reachability Probing ==========

    /**
     * Probe reachability of a device asynchronously (non-blocking)
     *
     * 探测结果写入 bindedDevices 中的设备和 [DeviceSessionRegistry]，结果有变化时通知 [ReachabilityListener]。
     * - force=true：探测结果（包括 null）总是覆盖原 reachableIp。
     * - force=false（默认）：探测结果为 null 但对端已有 reachableIp 且已探测过时，保留旧值。
     *
     * @param device 目标设备
     * @param force 强制更新（忽略"保留旧值"判定）
     */
    fun probeDeviceReachabilityAsync(device: DeviceInfo, force: Boolean = false) {
        val deviceId = device.deviceId
        val ipList = device.ipList
        TransferLog.i(
            TAG, "🔍 [probeReachability] START: deviceId=${deviceId.take(8)}..., " +
            "ipList=$ipList"
        )
        // The result is written to the entry looked up after the probe, not to the passed
        // instance, because updateDeviceList or addDevice may have replaced that object meanwhile.
        // If the device was removed, the result is dropped.
        scope.launch(Dispatchers.IO) {
            val reachableIp = probeReachability(device)

            synchronized(bindedDevices) {
            // 只更新仍在 bindedDevices 中的设备
            val current = bindedDevices[deviceId]
            if (current == null) {
                TransferLog.w(
                    TAG, "🔍 [probeReachability] Device ${deviceId.take(8)}... " +
                    "not found in bindedDevices, skip update"
                )
                return@launch
            }

            val oldReachableIp = current.reachableIp
            val wasProbed = current.reachabilityProbed
            TransferLog.i(
                TAG, "🔍 [probeReachability] result: deviceId=${deviceId.take(8)}..., " +
                "probedIp=$reachableIp, oldReachableIp=$oldReachableIp, wasProbed=$wasProbed"
            )

            // "保留已知可达 IP" 策略：
            // - force=false（默认）：新探测失败但之前已可达 → 保留旧值
            // - force=true：强制覆盖（null → ip、ip → null、ipA → ipB 全部接受）
            if (!force && reachableIp == null && oldReachableIp != null && wasProbed) {
                TransferLog.d(
                    TAG, "🔍 [probeReachability] Device ${deviceId.take(8)}... " +
                    "already reachable at $oldReachableIp, ignore null result"
                )
                return@launch
            }

            current.reachableIp = reachableIp
            current.reachabilityProbed = true
            // Propagate probe result to session
            DeviceSessionRegistry.update(deviceId) { it.copy(reachableIp = reachableIp) }

            // A device's first probe always counts as a change, even with a null result, so
            // listeners hear about every device once after it is first probed.
            val changed = !wasProbed || oldReachableIp != reachableIp
            if (changed) {
                TransferLog.w(
                    TAG, "🔍 [probeReachability] CHANGED: deviceId=${deviceId.take(8)}..., " +
                    "${oldReachableIp} -> $reachableIp"
                )
                // (null->ip)、(ip->null) 或 (ipA->ipB) 任一方向的变化都通知监听者
                scope.launch(Dispatchers.Main) {
                    // The listener is read when the Main task runs, so a listener cleared before
                    // then is not called.
                    reachabilityListener?.onDeviceReachabilityChanged(deviceId, reachableIp)
                }
            }
            }
        }
    }

    /**
     * Probe reachability of a device
     *
     * 双层探测：
     *   1. HTTPS /health 探测（主路径）—— 设备已有 HTTPS 配置时通过 HttpsUploadManager 探测，
     *      成功即返回命中的 host。
     *
     *   2. UDP PROBE 探测（兜底）—— 无 HTTPS 配置或 HTTPS 探测失败时通过 NetworkProbe 探测。
     */
    internal suspend fun probeReachability(info: DeviceInfo): String? {
        // 层 1：HTTPS 探测。同时持有 client 的引用，用来后续 hintPreferredHost。
        val httpManager = runCatching { HttpsUploadManager.getInstance(context) }
            .onFailure { TransferLog.w(TAG, "probeReachability: HttpsUploadManager 不可用: ${it.message}") }
            .getOrNull()
        // httpReady is computed once and reused for the UDP hint below. It is false when
        // HttpsUploadManager could not be obtained.
        val httpReady = httpManager?.isHttpBackupReady(info.deviceId) == true

        if (httpManager != null && httpReady) {
            // 把当前 reachableIp 作为首选 host
            httpManager.hintPreferredHost(info.deviceId, info.reachableIp)
            // The isActive check stops a callback that arrives after cancellation, or a second
            // callback, from resuming an already finished continuation.
            val health = suspendCancellableCoroutine<HttpsUploadManager.HealthResult> { cont ->
                httpManager.checkHealth(info.deviceId, null, "same_subnet_check") { result ->
                    if (cont.isActive) cont.resume(result)
                }
            }
            if (health.success) {
                val host = health.host
                TransferLog.i(
                    TAG, "🔍 [probeReachability] HTTPS /health OK via $host " +
                        "—— 判定同一网络 device=${info.deviceId.take(8)}"
                )
                return host
            }
            TransferLog.w(
                TAG, "🔍 [probeReachability] HTTPS 全部失败: ${health.error} " +
                    "—— 兜底 UDP PROBE device=${info.deviceId.take(8)}"
            )
        } else {
            TransferLog.d(
                TAG, "probeReachability: ${info.deviceId.take(8)}... " +
                    "无 HTTPS 配置，回退 UDP"
            )
        }

        // 层 2：UDP PROBE 兜底
        val udpHit = NetworkProbe.probeReachableIp(info.ipList)
        // UDP 命中后，把命中 IP 也 hint 给 HTTPS preferredHost
        if (udpHit != null && httpReady) {
            // A UDP hit is hinted to HTTPS only when HTTPS is configured for this device.
            httpManager?.hintPreferredHost(info.deviceId, udpHit)
            TransferLog.i(
                TAG, "🔍 [probeReachability] UDP OK via $udpHit，已 hint 给 HTTPS preferredHost"
            )
        }
        return udpHit
    }

    /**
     * Update device's IP list and re-probe reachability
     *
     * @return Updated device, or null if device not found
     */
    fun updateDeviceIpList(deviceId: String, newIpList: List<String>): DeviceInfo? {
        val device = bindedDevices[deviceId]
        if (device == null) {
            TransferLog.w(TAG, "updateDeviceIpList: device $deviceId not found")
            return null
        }

        val oldIpList = device.ipList
        // An unchanged list keeps reachableIp and the probed flag, so a failed re-probe keeps the
        // old reachable IP.
        if (oldIpList == newIpList) {
            TransferLog.d(TAG, "updateDeviceIpList: $deviceId ipList unchanged, re-probe reachability")
            // Re-probe reachability asynchronously
            probeDeviceReachabilityAsync(device)
            return device
        }

        TransferLog.i(
            TAG, "updateDeviceIpList: $deviceId ipList $oldIpList -> $newIpList"
        )

        // Update ipList
        device.ipList = newIpList

        // Clear old reachableIp if it's no longer in the list
        val oldReachableIp = device.reachableIp
        // A reachableIp that is still in the new list is kept and used as the HTTPS preferred host
        // on the next probe.
        if (oldReachableIp != null && oldReachableIp !in newIpList) {
            TransferLog.i(
                TAG, "updateDeviceIpList: $deviceId old reachableIp=$oldReachableIp not in new list, reset"
            )
            device.reachableIp = null
        }

        // Reset probe state to force re-probe
        device.reachabilityProbed = false

        // Re-probe reachability asynchronously
        probeDeviceReachabilityAsync(device)

        return device
    }

    /**
     * Refresh reachability for a specific device by id
     *
     * @param force 为 true 时探测结果（包括 null）总是覆盖已有 reachableIp
     */
    fun refreshDeviceReachability(deviceId: String, force: Boolean = false) {
        val device = bindedDevices[deviceId]
            ?: return
        probeDeviceReachabilityAsync(device, force = force)
    }

    /**
     * Refresh reachability for all devices
     */
    fun refreshAllDevicesReachability(force: Boolean = false) {
        for (device in bindedDevices.values) {
            probeDeviceReachabilityAsync(device, force = force)
        }
    }

    // ========== Probe Service Control ==========

    /**
     * Start UDP probe responder.
     *
     * 同时注册入站探测监听：收到 PROBE_REQ 时知道对端能从 sourceIp 触达本机，
     * 如果该设备当前 reachableIp ≠ sourceIp，则对其重新发起出向探测。
     */
    fun startProbeResponder() {
        // The callback is stored in a field so that the exact instance registered here is the one
        // passed to clearInboundProbeListener.
        NetworkProbe.setInboundProbeListener(inboundProbeCallback)
        NetworkProbe.startResponder()
        TransferLog.i(TAG, "Probe responder started")
    }

    /**
     * Stop UDP probe responder and detach inbound listener
     */
    fun stopProbeResponder() {
        NetworkProbe.clearInboundProbeListener(inboundProbeCallback)
        NetworkProbe.stopResponder()
        // Timestamps are cleared so that the first inbound probe after a restart is never
        // throttled.
        lastInboundReprobeAtMs.clear()
        TransferLog.i(TAG, "Probe responder stopped")
    }

    /**
     * 处理入站 PROBE_REQ 事件，触发"出向复探"。
     *
     * - 只在"对端当前 reachableIp ≠ 入站 sourceIp"时才出向复探。
     * - 同一设备按 [INBOUND_REPROBE_MIN_INTERVAL_MS] 节流。
     * - 出向复探走 [probeDeviceReachabilityAsync]，由它统一更新 reachableIp 并通知变化。
     */
    private fun onInboundProbe(sourceIp: String) {
        // The first bound device whose ipList holds sourceIp wins. Probes from IPs that no bound
        // device lists are ignored.
        val match = bindedDevices.values.firstOrNull { sourceIp in it.ipList } ?: return

        // 对端已经从 sourceIp 可达：无需出向探测
        if (match.reachableIp == sourceIp) return

        val now = System.currentTimeMillis()
        val lastTs = lastInboundReprobeAtMs[match.deviceId]
        // Throttling is per device. With a last trigger at 10_000 ms, a probe at 13_000 ms (3_000
        // < 5_000) is skipped and one at 15_000 ms proceeds.
        if (lastTs != null && now - lastTs < INBOUND_REPROBE_MIN_INTERVAL_MS) {
            return
        }
        // The timestamp is recorded before the probe runs, so the throttle limits attempts
        // whatever their outcome.
        lastInboundReprobeAtMs[match.deviceId] = now

        TransferLog.i(
            TAG, "🔍 [inboundProbe] ${match.deviceId.take(8)}... 从 $sourceIp 探测本机，" +
                "当前 reachableIp=${match.reachableIp}，触发出向复探"
        )
        // force=false：若出向探测再次失败但上次已成功，保留旧值；仅新 non-null 才写入
        probeDeviceReachabilityAsync(match, force = false)
    }

    /**
     * Get local IP addresses
     */
    fun getLocalIpAddresses(): List<String> {
        val result = mutableListOf<String>()
        try {
            val interfaces = java.net.NetworkInterface.getNetworkInterfaces()
            if (interfaces != null) {
                for (intf in java.util.Collections.list(interfaces)) {
                    // Only IPv4 addresses on interfaces that are up and not loopback are
                    // collected.
                    if (intf.isLoopback || !intf.isUp) continue
                    val addrs = java.util.Collections.list(intf.inetAddresses)
                    for (addr in addrs) {
                        if (addr is java.net.Inet4Address && !addr.isLoopbackAddress) {
                            addr.hostAddress?.let { result.add(it) }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            TransferLog.e(TAG, "Failed to get local IP addresses: ${e.message}")
        }
        // Prioritize private network ranges: 192.168.x.x > 10.x.x.x > 172.16-31.x.x
        val sortedIps = result.sortedBy { ip ->
            when {
                ip.startsWith("192.168.") -> 0
                ip.startsWith("10.") -> 1
                ip.startsWith("172.") && isPrivate172(ip) -> 2
                else -> 3
            }
        }
        return sortedIps
    }

    /**
     * Check if IP is in 172.16.0.0/12 private range
     */
    private fun isPrivate172(ip: String): Boolean {
        try {
            val parts = ip.split(".")
            if (parts.size != 4) return false
            val second = parts[1].toInt()
            return second in 16..31
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Get device unique ID
     */
    private fun getDeviceId(): String {
        // Without an android_id, every call produces a new random id, so refreshLocalDevice can
        // change the local deviceId.
        return PlatformInfo.getAndroidId()
            ?: UUID.randomUUID().toString()
    }

    /**
     * Get device name
     */
    private fun getDeviceName(): String {
        return PlatformInfo.getModel() ?: "Android Device"
    }

    /**
     * Get WiFi BSSID (MAC address of the connected AP)
     * Used to detect if two devices are on the same network
     */
    private fun getWifiBssid(): String? {
        return try {
            // With no connection info, the BSSID is empty.
            val bssid = NetworkInfoUtil.getBssid()
            // 空值或系统占位地址都视为不可用
            if (bssid.isNullOrEmpty() || bssid == "02:00:00:00:00:00") null else bssid
        } catch (e: Exception) {
            TransferLog.w(TAG, "Failed to get WiFi BSSID: ${e.message}")
            null
        }
    }
}
